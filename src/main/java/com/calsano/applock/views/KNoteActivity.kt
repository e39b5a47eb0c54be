package com.calsano.applock.views

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.calsano.applock.R
import com.calsano.applock.data.AppPreferenceManager
import com.calsano.applock.widget.LinedEditText

/**
 * The launcher screen, a plain note. The first run goes to the welcome screen instead.
 */
class KNoteActivity : AppCompatActivity() {
    private lateinit var appPreferenceManager: AppPreferenceManager
    private var noteText: LinedEditText? = null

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
}
