/*
 * Lets the user choose a security question and answer, or prove that answer to regain access, with
 * the intent action picking the mode. During setup or change, each edit to the spinner or the
 * answer field is written straight to AppPreferenceManager once both are filled, and the button
 * only moves on. In the two recovery actions nothing is saved, and the button proceeds only when
 * the typed answer exactly matches the stored one. onCreate loads the stored pair after the
 * listeners are attached, so pre-filling the field runs through the same enable logic.
 */
package com.calsano.applock.views

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import androidx.appcompat.app.AppCompatActivity
import com.calsano.applock.R
import com.calsano.applock.data.AppPreferenceManager
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText

class SecurityQuestionActivity : AppCompatActivity() {

    /**
     * Each access runs a fresh findViewById and nothing is cached, so these work only after
     * setContentView in onCreate.
     */
    private val btnNext get() = findViewById<MaterialButton>(R.id.btnNext)
    private val spinnerSecurityQuestion get() = findViewById<Spinner>(R.id.spinnerSecurityQuestion)
    private val securityAnswer get() = findViewById<TextInputEditText>(R.id.securityAnswer)

    private lateinit var appPreferenceManager: AppPreferenceManager

    /**
     * Holds the stored answer loaded in onCreate; the recovery branch of the click handler
     * compares the typed text against it exactly, so "Rex" does not match "rex".
     */
    private var correctAnswer = ""

    /**
     * Does not call super. Only the home-screen branch finishes here; in the other two branches
     * the activity stays until onStop finishes it once the next screen covers it.
     */
    override fun onBackPressed() {

        BackPressHandler.handleBackPress()

        if (intent.action == "com.calsano.applock.action.changeRecovery") {
            val intent = Intent(this@SecurityQuestionActivity, MainActivity::class.java)
            startActivity(intent)
        } else if (intent.action == "com.calsano.applock.action.createRecovery") {
            val intent = Intent(this@SecurityQuestionActivity, VirtualButtonSettings::class.java)
            intent.action = "com.calsano.applock.action.firstTimeSetup"
            startActivity(intent)
        } else {
            val startMain = Intent(Intent.ACTION_MAIN)
            startMain.addCategory(Intent.CATEGORY_HOME)
            startActivity(startMain)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_security_question)
        appPreferenceManager = AppPreferenceManager.getInstance(applicationContext)

        if (intent.action == "com.calsano.applock.action.changeRecovery") {
            btnNext.setText(R.string.save)
        }

        if (intent.action == "com.calsano.applock.action.recoveryFromScreenLock") {
            btnNext.setText(R.string.recover)
        } else if (intent.action == "com.calsano.applock.action.recoveryFromApplock") {
            btnNext.setText(R.string.recover)
        }

        val questions = resources.getStringArray(R.array.list_question)

        // Index 0 of list_question cannot be picked from the dropdown, and updateNextButton also
        // treats position 0 as no choice.
        val adapter = object : ArrayAdapter<String>(this@SecurityQuestionActivity, R.layout.spinner_item, questions) {
            override fun isEnabled(position: Int): Boolean {
                return position != 0
            }
        }

        adapter.setDropDownViewResource(R.layout.spinner_item)

        // Apply the adapter to the spinner
        spinnerSecurityQuestion.adapter = adapter

        spinnerSecurityQuestion.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // Position 0 is ignored here, so landing on it leaves the button state unchanged.
                if (position > 0) updateNextButton()
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }

        securityAnswer.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                updateNextButton()
            }

            override fun afterTextChanged(s: Editable) {}

        })

        // Enter submits and is consumed; every other key reaches the answer field
        securityAnswer.setOnKeyListener(View.OnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    KeyEvent.KEYCODE_ENTER -> {
                        btnNext.performClick()
                    }
                }
            }
            keyCode == KeyEvent.KEYCODE_ENTER
        })

        btnNext.setOnClickListener {
            if (intent.action == "com.calsano.applock.action.changeRecovery") {
                val intent = Intent(this@SecurityQuestionActivity, MainActivity::class.java)
                // The same intent carries result 1 back to any caller and also opens MainActivity;
                // the activity is not finished here and is left to onStop.
                intent.putExtra("result", 1)
                setResult(Activity.RESULT_OK, intent)
                startActivity(intent)
            } else {
                var nextIntent: Intent

                if (intent.action == "com.calsano.applock.action.recoveryFromScreenLock" || intent.action == "com.calsano.applock.action.recoveryFromApplock") {
                    // Recovery gate: a wrong answer returns silently, with no message and no count
                    // of attempts.
                    if (correctAnswer != securityAnswer.text.toString()) return@setOnClickListener
                    nextIntent = Intent(this@SecurityQuestionActivity, PasswordCreateActivity::class.java)
                    nextIntent.action = "com.calsano.applock.action.changePassword"
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    nextIntent = Intent(this@SecurityQuestionActivity, PermissionsActivity::class.java)
                    appPreferenceManager.isAppRunningFirstTime(false)
                    nextIntent.action = "com.calsano.applock.action.permissionFirstTime"
                } else {
                    nextIntent = Intent(this@SecurityQuestionActivity, KNoteActivity::class.java)
                    appPreferenceManager.isAppRunningFirstTime(false)
                }

                startActivity(nextIntent)
                finish()
            }
        }

        // Index 1 is the question text, found in the adapter by equality, and index 2 is the
        // answer. Selecting and filling them here fires the listeners above, which call
        // updateNextButton.
        val savedQuestionAnswer = appPreferenceManager.securityQuestionAnswer

        spinnerSecurityQuestion.setSelection(adapter.getPosition(savedQuestionAnswer[1]))
        correctAnswer = savedQuestionAnswer[2]!!

        // In both recovery modes the field stays blank so the answer must be typed; otherwise the
        // saved answer is shown for editing.
        if (intent.action != "com.calsano.applock.action.recoveryFromScreenLock") {
            if (intent.action != "com.calsano.applock.action.recoveryFromApplock") {
                securityAnswer.setText(savedQuestionAnswer[2])
            }
        }
    }

    /**
     * Disables the button when no real question or answer is present, for example at position 0 or
     * with an empty field. Otherwise it enables the button and, outside recovery, saves the pair
     * on every call, so each keystroke overwrites the stored answer.
     */
    private fun updateNextButton() {
        if (spinnerSecurityQuestion.selectedItemPosition == 0 || spinnerSecurityQuestion.selectedItem == "" || securityAnswer.text == null || securityAnswer.text!!.isEmpty()) {
            btnNext.isEnabled = false
            return
        }

        val question = spinnerSecurityQuestion.selectedItem as String
        val answer = securityAnswer.text.toString()

        if (intent.action != "com.calsano.applock.action.recoveryFromScreenLock" && intent.action != "com.calsano.applock.action.recoveryFromApplock") {
            appPreferenceManager.setSecurityQuestionAnswer(question, answer)
        }
        btnNext.isEnabled = true
    }

    /**
     * Finishing on every stop means that leaving this screen, even for another app, discards it,
     * and any later visit starts again from onCreate.
     */
    override fun onStop() {
        super.onStop()
        finish()
    }

}
