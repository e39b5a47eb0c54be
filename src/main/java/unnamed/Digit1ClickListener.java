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
        PasswordActivity target = this.activity;
        int pending = PasswordActivity.getButtonPassword(this.activity);
        int updated = pending * 10 + 1;
        PasswordActivity.setButtonPassword(target, updated);
        int pwCount = PasswordActivity.getPwCount(this.activity);
        int attempts = PasswordActivity.getButtonCount(this.activity);
        if (pwCount == attempts) {
            PasswordActivity unlockTarget = this.activity;
            int entered = PasswordActivity.getButtonPassword(this.activity);
            PasswordActivity.checkPassword(unlockTarget, entered);
        }

    }
}
