/*
 * Clear handler for ScreenLockWithoutHome's keypad that zeroes the built number and the digit
 * count.
 */
package unnamed;

import android.view.View;

import com.calsano.applock.ScreenLockWithoutHome;

public final class WithoutHomePinResetListener implements View.OnClickListener {
    private ScreenLockWithoutHome home;

    public WithoutHomePinResetListener(ScreenLockWithoutHome home) {
        this.home = home;
    }

    @Override
    public final void onClick(View v) {
        // setEnteredPassword receives whatever setLockAttempts(home, 0) returns; on the next line,
        // setDigitCount likewise takes resetFailedAttempts' result.
        ScreenLockWithoutHome.setEnteredPassword(this.home, ScreenLockWithoutHome.setLockAttempts(this.home, 0));
        ScreenLockWithoutHome.setDigitCount(this.home, ScreenLockWithoutHome.resetFailedAttempts(this.home, 0));
    }
}
