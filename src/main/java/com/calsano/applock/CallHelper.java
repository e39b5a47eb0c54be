package com.calsano.applock;

import android.content.Context;
import android.telephony.TelephonyManager;

import unnamed.AppLockDatabase;
import unnamed.CallStateListener;

/**
 * Holds the call-state listener and outgoing-call receiver. AppLockService fills telephonyManager
 * and registers both; listening is static and shared.
 */
public final class CallHelper {
    TelephonyManager telephonyManager;
    final Context context;
    final CallStateListener phoneListener;
    final CallHelper$OutgoingReceiver outgoingReceiver;
    public static boolean listening;
    public AppLockDatabase prefs;

    public CallHelper(Context ctx) {
        this.context = ctx;
        listening = false;
        prefs = AppLockDatabase.getInstance(MyApplication.getInstance());
        phoneListener = new CallStateListener(this);
        outgoingReceiver = new CallHelper$OutgoingReceiver(this);
    }
}
