/*
 * Collects a security question and its answer after the password is set, then on the first run
 * stores default settings and opens KNote. The spinner listener and the text watcher are given the
 * same two-element validity array, and they can reach the finish button through the static
 * accessor.
 */
package com.calsano.applock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import unnamed.AppLockDatabase;
import unnamed.MultiLineSpinnerAdapter;
import unnamed.RecoveryTextWatcher;
import unnamed.SpinnerSelectionListener;

public class FirstTimeRecovery extends AppCompatActivity implements View.OnClickListener {
 private EditText answerField;
 private Spinner securitySpinner;
 private AppLockDatabase prefs;
 private Context appContext;
 private Button finishButton;

 public static Context getAppContext(FirstTimeRecovery activity) {
  return activity.appContext;
 }
 public static Button getFinishButton(FirstTimeRecovery activity) {
  return activity.finishButton;
 }
 @Override
 protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  setContentView(R.layout.activity_recovery);
  appContext = getApplicationContext();
  // One shared array is handed to both listeners.
  boolean[] fieldsValid = new boolean[]{false, false};
  prefs = AppLockDatabase.getInstance(MyApplication.getInstance());
  String[] securityQuestions = getResources().getStringArray(R.array.security_question_array);
  ArrayAdapter spinnerAdapter = new MultiLineSpinnerAdapter(this, this,
  R.layout.layout_spinner, android.R.id.text1, securityQuestions);
  spinnerAdapter.setDropDownViewResource(
  android.R.layout.simple_spinner_dropdown_item);
  securitySpinner = (Spinner) findViewById(R.id.spinner_security_ft);
  securitySpinner.setAdapter(spinnerAdapter);
  finishButton = (Button) findViewById(R.id.button_finish);
  securitySpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, fieldsValid));
  answerField = (EditText) findViewById(R.id.et_answer_ft);
  answerField.addTextChangedListener(new RecoveryTextWatcher(this, fieldsValid));
  // Preloads earlier values; because the watcher was attached earlier, setting the text triggers
  // it.
  securitySpinner.setSelection(spinnerAdapter.getPosition(prefs.getSetting("security_question")));
  answerField.setText(prefs.getSetting("security_answer"));
  finishButton.setOnClickListener(this);
  // Runs after the preloaded text has already gone through the watcher, so the button starts
  // disabled whatever the watcher decided.
  finishButton.setEnabled(false);
 }

 // Called when the finish button is clicked
 @Override public void onClick(View target) {
  if(target.getId() == R.id.button_finish) {
   prefs.setSetting("security_question", securitySpinner.getSelectedItem().toString());
   // The answer is stored lower-cased.
   prefs.setSetting("security_answer", answerField.getText().toString().toLowerCase());
  }
  // Defaults are written only while "isfirst" is not enabled, and setting it to "true" makes this
  // block run once.
  if(!prefs.isSettingEnabled("isfirst")) {
   prefs.setSetting("service_running", "false");
   prefs.setSetting("service_relock", "false");
   prefs.setSetting("show_notification", "false");
   prefs.setSetting("isfirst", "true");
   prefs.setSetting("lock_count", "0");
   prefs.setSetting("version_info", "14");
   startActivity(new Intent(this, KNote.class));
  }
 }

 // Frees up resources to prevent memory leaks
 @Override
 protected void onDestroy() {
  if(answerField != null) {
   answerField = null;
  }
  super.onDestroy();
 }

 // Returns to the Welcome screen when back is pressed
 @Override public void onBackPressed() {
  // After super handles back, the Welcome screen is opened and this one is finished.
  super.onBackPressed();
  startActivity(new Intent(this, Welcome.class));
  finish();
 }
}
