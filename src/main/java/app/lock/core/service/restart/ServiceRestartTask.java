package app.lock.core.service.restart;

import android.content.IntentFilter;

import com.calsano.applock.services.advanced.ApplockJobService;

/**
 * Posted by ApplockJobService one second after it starts the lock service: registers the job's
 * restartReceiver for com.calsano.applock.action.RESTART_SERVICE, which onStopJob unregisters.
 */
public final class ServiceRestartTask implements Runnable {

    private final ApplockJobService jobService;

    public ServiceRestartTask(ApplockJobService jobService) {
        this.jobService = jobService;
    }

    @Override
    public void run() {
        jobService.registerReceiver(ApplockJobService.restartReceiver,
                new IntentFilter("com.calsano.applock.action.RESTART_SERVICE"));
    }
}
