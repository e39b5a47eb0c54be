/*
 * Runnable that shows ScreenLockWithHome's recovery dialog, printing and swallowing any exception
 * so none reaches the caller of run.
 */
package unnamed;

import com.calsano.applock.ScreenLockWithHome;

public final class HomeLockRunner implements Runnable {
    private ScreenLockWithHome home;

    public HomeLockRunner(ScreenLockWithHome home) {
        this.home = home;
    }

    @Override
    public final void run() {
        try {
            ScreenLockWithHome.showRecoveryDialog(this.home);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
