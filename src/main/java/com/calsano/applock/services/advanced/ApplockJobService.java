/*
 * Job that starts AdvancedApplockService and manages a static restart receiver shared across runs.
 * onStartJob starts the service, in the foreground on API 26 and later. It then prepares the
 * receiver and posts a ServiceRestartTask one second later. onStopJob broadcasts RESTART_SERVICE
 * and unregisters the receiver a second after that. Both methods return false, so the system
 * treats the job as done and does not reschedule it.
 */
package com.calsano.applock.services.advanced;

import app.lock.core.service.restart.ServiceIntentHolder;
import app.lock.core.service.restart.ServiceRestartTask;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

public final class ApplockJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        if (ServiceIntentHolder.serviceIntent == null)
            ServiceIntentHolder.serviceIntent = new Intent(this, AdvancedApplockService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            startForegroundService(ServiceIntentHolder.serviceIntent);
        else
            startService(ServiceIntentHolder.serviceIntent);
        // On the first run a receiver is created. On later runs the existing one is unregistered,
        // and the exception raised when it is not currently registered is ignored.
        if (restartReceiver == null) {
            restartReceiver = new RestartApplockServiceBroadcastReceiver();
        } else {
            try {
                unregisterReceiver(restartReceiver);
            } catch (Exception ignored) {}
        }
        // Delay is 1000 ms, giving the service start above time to begin before the restart task
        // runs.
        new Handler().postDelayed(new ServiceRestartTask(this), 1000);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        sendBroadcast(new Intent("com.calsano.applock.action.RESTART_SERVICE"));
        new Handler().postDelayed(new Runnable() {
            @Override
            public final void run() {
                unregisterReceiver(restartReceiver);
            }
        }, 1000);
        return false;
    }

    /**
     * Static, so the same receiver object survives between separate job instances.
     */
    public static RestartApplockServiceBroadcastReceiver restartReceiver;
}
