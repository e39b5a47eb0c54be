/*
 * Runnable that shows ScreenLockWithoutHome's recovery dialog, printing and swallowing any
 * exception so none reaches the caller of run.
 */
package unnamed;

import com.calsano.applock.ScreenLockWithoutHome;

public final class WithoutHomeLockRunner implements Runnable {
    private ScreenLockWithoutHome home;

    public WithoutHomeLockRunner(ScreenLockWithoutHome home) {
        this.home = home;
    }

    @Override
    public final void run() {
        try {
            ScreenLockWithoutHome.showRecoveryDialog(this.home);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
