/*
 * Key handler for digit 1 on ScreenLockWithoutHome's keypad. It counts the key press and appends
 * the digit to the number being built. Once the count equals the password length, it hands that
 * number to tryPassword.
 */
package unnamed;

import android.view.View;

import com.calsano.applock.ScreenLockWithoutHome;

public final class WithoutHomePinKeyOneListener implements View.OnClickListener {
    private ScreenLockWithoutHome home;

    public WithoutHomePinKeyOneListener(ScreenLockWithoutHome home) {
        this.home = home;
    }

    @Override
    public final void onClick(View v) {
        ScreenLockWithoutHome.incrementFailedAttempts(this.home);
        // Appends in base 10: a built value of 2 followed by this key gives 2*10+1 = 21.
        ScreenLockWithoutHome.setLockAttempts(this.home, (ScreenLockWithoutHome.getLockAttempts(this.home) * 10) + 1);
        if (ScreenLockWithoutHome.getPasswordLength(this.home) == ScreenLockWithoutHome.getFailedAttempts(this.home)) {
            ScreenLockWithoutHome.tryPassword(this.home, ScreenLockWithoutHome.getLockAttempts(this.home));
        }
    }
}
