package com.calsano.applock.receiver;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Device admin receiver whose enable and disable callbacks take no action.
 */
public final class DeviceAdmin extends DeviceAdminReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Passing to the base class keeps the standard admin callbacks dispatching.
        super.onReceive(context, intent);
    }
    @Override
    public void onEnabled(Context context, Intent intent) {
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
    }
}
