/*
 * Restarts the lock service after this broadcast arrives. On API 21 and later it only schedules a
 * job through RestartApplockServiceBroadcastReceiver. On older releases it starts
 * AdvancedApplockService directly, using the intent kept in ServiceIntentHolder.
 */
package com.calsano.applock.receiver;

import app.lock.core.service.restart.ServiceIntentHolder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.calsano.applock.services.advanced.AdvancedApplockService;
import com.calsano.applock.services.advanced.RestartApplockServiceBroadcastReceiver;

public final class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Context applicationContext = context.getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            RestartApplockServiceBroadcastReceiver.scheduleJob(applicationContext);
        else {
            // The intent is created once and kept in the shared static holder, which
            // ApplockJobService fills and reuses in the same way.
            if (ServiceIntentHolder.serviceIntent == null)
                ServiceIntentHolder.serviceIntent = new Intent(applicationContext, AdvancedApplockService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                applicationContext.startForegroundService(ServiceIntentHolder.serviceIntent);
            } else {
                applicationContext.startService(ServiceIntentHolder.serviceIntent);
            }
        }
    }

}
