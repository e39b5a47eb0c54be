/*
 * Robolectric tests for the job service that keeps the lock service running. A boot broadcast must
 * leave exactly one pending job for ApplockJobService. Each job run must start
 * AdvancedApplockService and register the restart receiver a second later. Stopping the job must
 * broadcast the restart action, schedule the job again and drop the receiver, and repeated starts
 * must not stack registrations. The main looper only advances when a test idles it, so delayed
 * work runs at those points and nowhere else.
 */
package com.calsano.applock.services.advanced;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApplockJobServiceTest {

    /**
     * The job is expected to broadcast this action when stopped, and the restart receiver to
     * listen for it; restartListeners looks receivers up by it.
     */
    private static final String RESTART_SERVICE = "com.calsano.applock.action.RESTART_SERVICE";

    private final Application app = RuntimeEnvironment.getApplication();
    private final JobScheduler jobScheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    /**
     * One instance with job id 1 is passed to every start and stop call in a test.
     */
    private final JobParameters parameters =
            new JobParameters(null, null, 1, null, null, null, 0, false, false, false, null, null, null);

    /**
     * Passes only with exactly one pending job aimed at ApplockJobService, so scheduling the job
     * twice fails as well.
     */
    private void assertJobScheduled() {
        List<JobInfo> jobs = jobScheduler.getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertEquals(ApplockJobService.class.getName(), jobs.get(0).getService().getClassName());
    }

    /**
     * Matches by identity against the static receiver, so the same receiver registered twice
     * counts as 2, which is how stacked registrations show up.
     */
    private int restartListeners() {
        int count = 0;
        for (android.content.BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(new Intent(RESTART_SERVICE)))
            if (receiver == ApplockJobService.restartReceiver)
                count++;
        return count;
    }

    @Test
    public void bootSchedulesTheJob() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The boot broadcast is delivered through the main looper, so the looper must be idled
        // before the scheduler is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertJobScheduled();
    }

    @Test
    public void jobStartsTheLockListensForRestartAndSchedulesAgainWhenStopped() {
        ApplockJobService job = Robolectric.setupService(ApplockJobService.class);

        job.onStartJob(parameters);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AdvancedApplockService.class.getName(), started.getComponent().getClassName());
        // Registration is delayed: none right after the start, and one after a second of looper
        // time.
        assertEquals(0, restartListeners());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, restartListeners());

        job.onStopJob(parameters);
        shadowOf(Looper.getMainLooper()).idle();
        // The restart broadcast must be the first broadcast sent in this test.
        assertEquals(RESTART_SERVICE, shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertJobScheduled();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, restartListeners());

        // The next run listens again, once, even when the last one was never stopped.
        job.onStartJob(parameters);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A second start with no stop in between must still leave one registration, not two.
        job.onStartJob(parameters);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, restartListeners());
    }
}
