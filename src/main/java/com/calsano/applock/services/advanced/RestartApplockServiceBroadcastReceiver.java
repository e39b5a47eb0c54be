package com.calsano.applock.services.advanced;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Brings the lock service back: on com.calsano.applock.action.RESTART_SERVICE (sent when the
 * service or its job goes away) and after boot it schedules ApplockJobService, which starts it.
 */
public final class RestartApplockServiceBroadcastReceiver extends BroadcastReceiver {

    private static final int JOB_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        scheduleJob(context);
    }

    public static void scheduleJob(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        ComponentName serviceComponent = new ComponentName(context, ApplockJobService.class);
        JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, serviceComponent);
        // Run as soon as the scheduler can.
        builder.setOverrideDeadline(0);
        jobScheduler.schedule(builder.build());
    }
}
