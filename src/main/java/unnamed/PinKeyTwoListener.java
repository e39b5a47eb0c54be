/*
 * Key handler for digit 2 on ScreenLockWithHome's keypad. It counts the key press and appends the
 * digit to the number being built. Once the count equals the password length, it passes that
 * number to verifyPassword.
 */
package unnamed;

import android.view.View;

import com.calsano.applock.ScreenLockWithHome;

public final class PinKeyTwoListener implements View.OnClickListener {
    private ScreenLockWithHome home;

    public PinKeyTwoListener(ScreenLockWithHome home) {
        this.home = home;
    }

    @Override
    public final void onClick(View v) {
        ScreenLockWithHome.incrementFailCount(this.home);
        // Appends in base 10: a built value of 1 followed by this key gives 1*10+2 = 12.
        ScreenLockWithHome.setAttempts(this.home, (ScreenLockWithHome.getAttempts(this.home) * 10) + 2);
        if (ScreenLockWithHome.getPasswordLength(this.home) == ScreenLockWithHome.getFailCount(this.home)) {
            ScreenLockWithHome.verifyPassword(this.home, ScreenLockWithHome.getAttempts(this.home));
        }
    }
}
