/*
 * Help page fragment whose setup-key button is handled by OpenPasswordListener and is hidden once
 * "isfirst" is enabled, meaning first-run setup has finished.
 */
package com.calsano.applock;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import unnamed.AppLockDatabase;
import unnamed.OpenPasswordListener;

public class HelpFive extends Fragment {
 @Override
 public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
  View view = inflater.inflate(R.layout.help_page5, container, false);
  Button setPassword = (Button) view.findViewById(R.id.btn_setup_key);
  setPassword.setOnClickListener(new OpenPasswordListener(this));
  // Checked each time the view is created, so the button disappears on the next inflation after
  // setup.
  if(AppLockDatabase.getInstance(MyApplication.getInstance()).
  isSettingEnabled("isfirst"))
   setPassword.setVisibility(View.GONE);
  return view;
 }
 public static HelpFive newInstance() {
  return new HelpFive();
 }
}
