/*
 * Key handler for digit 2 on ScreenLockWithoutHome's keypad. It counts the key press and appends
 * the digit to the number being built. Once the count equals the password length, it hands that
 * number to tryPassword.
 */
package unnamed;

import android.view.View;

import com.calsano.applock.ScreenLockWithoutHome;

public final class WithoutHomePinKeyTwoListener implements View.OnClickListener {
    private ScreenLockWithoutHome home;

    public WithoutHomePinKeyTwoListener(ScreenLockWithoutHome home) {
        this.home = home;
    }

    @Override
    public final void onClick(View v) {
        ScreenLockWithoutHome.incrementFailedAttempts(this.home);
        // Appends in base 10: a built value of 1 followed by this key gives 1*10+2 = 12.
        ScreenLockWithoutHome.setLockAttempts(this.home, (ScreenLockWithoutHome.getLockAttempts(this.home) * 10) + 2);
        if (ScreenLockWithoutHome.getPasswordLength(this.home) == ScreenLockWithoutHome.getFailedAttempts(this.home)) {
            ScreenLockWithoutHome.tryPassword(this.home, ScreenLockWithoutHome.getLockAttempts(this.home));
        }
    }
}
