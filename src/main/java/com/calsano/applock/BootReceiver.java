package com.calsano.applock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.AppLockDatabase;

/**
 * Starts the lock service after boot when either setting check passes and no instance is running
 * yet.
 */
public class BootReceiver extends BroadcastReceiver {
 @Override public void onReceive(Context context, Intent intent) {
  AppLockDatabase prefs = AppLockDatabase.getInstance(MyApplication.getInstance());
  // Start the service on boot only if it was enabled and isn't running yet
  if(prefs.isSettingEnabled("screenlock_enabled") ||
  prefs.isSettingEnabled("service_running")) {
   if (!AppLockService.isServiceRunning(MyApplication.getInstance()))
    AppLockService.start(MyApplication.getInstance());
  }
 }
}
