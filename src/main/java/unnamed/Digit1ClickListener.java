/*
 * Keypad handler for digit 1. It counts the press and appends 1 as the lowest decimal digit of the
 * running PIN. Once the press count equals the expected PIN length, it submits the number for
 * checking.
 */
package unnamed;

import android.view.View;

import com.calsano.applock.PasswordActivity;

public final class Digit1ClickListener implements View.OnClickListener {
    private PasswordActivity activity;

    public Digit1ClickListener(PasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        PasswordActivity.incrementButtonCount(this.activity);
        // Example: a running value of 42 becomes 42 * 10 + 1 = 421.
        PasswordActivity.setButtonPassword(this.activity, PasswordActivity.getButtonPassword(this.activity) * 10 + 1);
        if (PasswordActivity.getPwCount(this.activity) == PasswordActivity.getButtonCount(this.activity)) {
            PasswordActivity.checkPassword(this.activity, PasswordActivity.getButtonPassword(this.activity));
        }

    }
}
