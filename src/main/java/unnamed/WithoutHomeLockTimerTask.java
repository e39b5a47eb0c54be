/*
 * TimerTask that calls relaunchLockScreen for ScreenLockWithoutHome; a Timer runs it on its own
 * background thread, not on the UI thread.
 */
package unnamed;

import com.calsano.applock.ScreenLockWithoutHome;

import java.util.TimerTask;

public final class WithoutHomeLockTimerTask extends TimerTask {
    private ScreenLockWithoutHome home;

    public WithoutHomeLockTimerTask(ScreenLockWithoutHome home) {
        this.home = home;
    }

    @Override
    public final void run() {
        ScreenLockWithoutHome.relaunchLockScreen(this.home);
    }
}
