/*
 * Clear handler for ScreenLockWithHome's keypad that zeroes the built number and the key count.
 */
package unnamed;

import android.view.View;

import com.calsano.applock.ScreenLockWithHome;

public final class PinResetListener implements View.OnClickListener {
    private ScreenLockWithHome home;

    public PinResetListener(ScreenLockWithHome home) {
        this.home = home;
    }

    @Override
    public final void onClick(View v) {
        // setEnteredPassword receives whatever setAttempts(home, 0) returns; on the next line,
        // setEnteredKeyCount likewise takes resetFailCount's result.
        ScreenLockWithHome.setEnteredPassword(this.home, ScreenLockWithHome.setAttempts(this.home, 0));
        ScreenLockWithHome.setEnteredKeyCount(this.home, ScreenLockWithHome.resetFailCount(this.home, 0));
    }
}
