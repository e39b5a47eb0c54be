/*
 * Sets up the first password as a sequence of volume-key presses, where down stands for digit 1
 * and up for 2. PasswordSizeListener chooses the length, the sequence must be entered twice, and a
 * match stores "password" and "pw_count" and opens FirstTimeRecovery. The static accessors let the
 * listener classes read and change this activity's state.
 */
package com.calsano.applock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import unnamed.AppLockDatabase;
import unnamed.HideViewRunnable;
import unnamed.PasswordSizeListener;
import unnamed.YouTubeLinkListener;

public class FirstTimePassword extends AppCompatActivity {
 private TextView inputText;
 private TextView displayText;
 private int enteredValue;
 private int firstEntry;
 private int enteredCount;
 private int passwordLength;
 private AppLockDatabase prefs;
 private Context appContext;

 public static int setEnteredValue(FirstTimePassword activity, int value) {
  activity.enteredValue = value;
  return value;
 }
 public static Context getAppContext(FirstTimePassword activity) {
  return activity.appContext;
 }
 public static int setFirstEntry(FirstTimePassword activity, int value) {
  activity.firstEntry = value;
  return value;
 }
 public static TextView getDisplayText(FirstTimePassword activity) {
  return activity.displayText;
 }
 public static int setEnteredCount(FirstTimePassword activity, int value) {
  activity.enteredCount = value;
  return value;
 }
 public static TextView getInputText(FirstTimePassword activity) {
  return activity.inputText;
 }
 public static int setPasswordLength(FirstTimePassword activity, int value) {
  activity.passwordLength = value;
  return value;
 }
 @Override
 protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  appContext = MyApplication.getInstance();
  setContentView(R.layout.setup_password);
  displayText = (TextView) findViewById(R.id.txt_display_ft);
  inputText = (TextView) findViewById(R.id.txt_input_ft);
  RadioGroup pkRadioGroup = (RadioGroup) findViewById(R.id.key_size_ft);
  prefs = AppLockDatabase.getInstance(appContext);
  enteredCount = 0;
  firstEntry = 0;
  enteredValue = 0;
  passwordLength = 0;
  TextView helpText = (TextView) findViewById(R.id.txt_changekey_help);
  helpText.setOnClickListener(new YouTubeLinkListener(this));
  pkRadioGroup.setOnCheckedChangeListener(new PasswordSizeListener(this));
 }
 @Override
 public boolean onKeyDown(int keyCode, KeyEvent event) {
  // Back is handled once, on key up.
  if(keyCode == KeyEvent.KEYCODE_BACK)
   return false;
  // Keys are ignored until a password length has been chosen.
  if(passwordLength == 0)
   return false;
  // After 400 ms the runnable hides the briefly shown "-" or "+" marker.
  HideViewRunnable hider = new HideViewRunnable(this);
  if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
   ++enteredCount;
   // Each press appends a digit: down, up, down gives 1, 12, 121.
   enteredValue *= 10;
   enteredValue += 1;
   inputText.setText("-");
   inputText.setVisibility(View.VISIBLE);
   displayText.setText(Integer.toString(enteredCount));
   inputText.postDelayed(hider, 400);
   // Digits are only 1 or 2, so a complete entry is never 0 and firstEntry 0 reliably marks the
   // first pass.
   if(enteredCount == passwordLength && firstEntry == 0) {
    firstEntry = enteredValue;
    enteredCount = 0;
    enteredValue = 0;
    displayText.setText(getResources().getString(R.string.txt_reenter));
   } else if(enteredCount == passwordLength &&
   firstEntry == enteredValue) {
    prefs.setSetting("password", Integer.toString(firstEntry));
    prefs.setSetting("pw_count", Integer.toString(passwordLength));
    startActivity(new Intent(this, FirstTimeRecovery.class));
    finish();
   } else if(enteredCount == passwordLength &&
   firstEntry != enteredValue) {
    showNoMatchToast();
    enteredCount = 0;
    enteredValue = 0;
   }
  } else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
   ++enteredCount;
   enteredValue *= 10;
   enteredValue += 2;
   inputText.setText("+");
   inputText.setVisibility(View.VISIBLE);
   displayText.setText(Integer.toString(enteredCount));
   inputText.postDelayed(hider, 400);
   if(enteredCount == passwordLength && firstEntry == 0) {
    firstEntry = enteredValue;
    enteredCount = 0;
    enteredValue = 0;
    displayText.setText(getResources().getString(R.string.txt_reenter));
   } else if(enteredCount == passwordLength && firstEntry == enteredValue) {
    prefs.setSetting("password", Integer.toString(firstEntry));
    prefs.setSetting("pw_count", Integer.toString(passwordLength));
    startActivity(new Intent(this, FirstTimeRecovery.class));
    finish();
   } else if(enteredCount == passwordLength && firstEntry != enteredValue) {
    showNoMatchToast();
    enteredCount = 0;
    enteredValue = 0;
   }
  } else return false;
  // Returning true consumes the volume keys, so the system volume does not change while entering.
  return true;
 }
 private void showNoMatchToast() {
  Toast.makeText(this, R.string.txt_nomatch, Toast.LENGTH_LONG).show();
 }
 @Override
 public boolean onKeyUp(int keyCode, KeyEvent event) {
  // Back is handled on key up only, matching the early return in onKeyDown.
  if(keyCode == KeyEvent.KEYCODE_BACK) {
   onBackPressed();
   return false;
  }
  if(passwordLength == 0)
   return false;
  // Before a length is chosen, volume keys pass through to the system.
  return keyCode == KeyEvent.KEYCODE_VOLUME_UP ||
  keyCode == KeyEvent.KEYCODE_VOLUME_DOWN;
 }
 @Override
 public void onBackPressed() {
  // super finishes this screen and the Welcome screen is opened in its place.
  super.onBackPressed();
  try {
   startActivity(new Intent(appContext, Welcome.class));
   finish();
  } catch(Exception ignored) {
   ignored.printStackTrace();
  }
 }
}
