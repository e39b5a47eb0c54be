/*
 * Holds the telephony objects that AppLockService registers when the screen lock is on and removes
 * in onDestroy; an outgoing call broadcast stores "call_state" as "outgoing".
 */
package com.calsano.applock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import unnamed.AppLockDatabase;
import unnamed.CallStateListener;

public final class CallHelper {
    /**
     * Not final, because AppLockService assigns it after construction.
     */
    TelephonyManager telephonyManager;
    final Context context;
    final CallStateListener phoneListener;
    final OutgoingReceiver outgoingReceiver;
    /**
     * Static flag shared with AppLockService, which sets it after registering and clears it after
     * unregistering.
     */
    public static boolean listening;
    public AppLockDatabase prefs;

    public CallHelper(Context ctx) {
        this.context = ctx;
        // Each new helper starts unregistered until the service sets the flag.
        listening = false;
        prefs = AppLockDatabase.getInstance(MyApplication.getInstance());
        phoneListener = new CallStateListener(this);
        outgoingReceiver = new OutgoingReceiver(this);
    }

    public static class OutgoingReceiver extends BroadcastReceiver {
        private CallHelper helper;

        public OutgoingReceiver(CallHelper helper) {
            this.helper = helper;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Writes through the shared settings store, so anyone reading "call_state" sees the
            // outgoing call.
            helper.prefs.setSetting("call_state", "outgoing");
        }
    }
}
