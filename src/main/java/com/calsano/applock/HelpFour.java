/*
 * Static help page that only inflates its layout; newInstance is the factory its callers use.
 */
package com.calsano.applock;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class HelpFour extends Fragment {
 @Override
 public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
  View view = inflater.inflate(R.layout.help_page4, container, false);

  return view;
 }
 public static HelpFour newInstance() {
  return new HelpFour();
 }
}
