package com.calsano.applock.views

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import androidx.appcompat.app.AppCompatActivity
import com.calsano.applock.R
import com.calsano.applock.data.AppPreferenceManager
import com.calsano.applock.widget.LinedEditText

/**
 * The launcher screen, a plain note. The first run goes to the welcome screen instead. The lock
 * password typed with the volume keys opens the main screen.
 */
class KNoteActivity : AppCompatActivity() {
    private lateinit var appPreferenceManager: AppPreferenceManager
    private var noteText: LinedEditText? = null
    private var enteredPassword = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appPreferenceManager = AppPreferenceManager.getInstance(applicationContext)
        if (appPreferenceManager.isAppRunningFirstTime()) {
            startActivity(Intent(this, FirstLaunchActivity::class.java))
            finish()
            return
        }
        setContentView(R.layout.activity_knote)
        noteText = findViewById(R.id.etNote)
        noteText?.setText(appPreferenceManager.note)
    }

    override fun onPause() {
        super.onPause()
        noteText?.let { appPreferenceManager.saveNote(it.text.toString()) }
    }

    // Volume presses are consumed on key down so the volume does not change; the key is entered
    // on key up.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) return true
        return super.onKeyDown(keyCode, event)
    }

    // Volume down enters "1" and up "2". The note has no clear button, so the keys typed last
    // are matched: once they spell the stored password, the main screen opens.
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_DOWN -> enteredPassword += "1"
            KeyEvent.KEYCODE_VOLUME_UP -> enteredPassword += "2"
            else -> return super.onKeyUp(keyCode, event)
        }
        val password = appPreferenceManager.password
        if (!password.isNullOrEmpty() && enteredPassword.endsWith(password)) {
            enteredPassword = ""
            startActivity(Intent(this, MainActivity::class.java))
        }
        return true
    }
}
