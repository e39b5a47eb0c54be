package com.calsano.applock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Records an outgoing call in the call_state setting. The intent contents are not read.
 */
public class CallHelper$OutgoingReceiver extends BroadcastReceiver {
    private CallHelper helper;

    public CallHelper$OutgoingReceiver(CallHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        helper.prefs.setSetting("call_state", "outgoing");
    }
}
