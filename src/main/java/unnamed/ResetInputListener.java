package unnamed;

import android.view.View;

import com.calsano.applock.PasswordActivity;

public final class ResetInputListener implements View.OnClickListener {
    private PasswordActivity activity;

    public ResetInputListener(PasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        PasswordActivity target = this.activity;
        int pendingCount = PasswordActivity.setButtonPassword(this.activity, 0);
        PasswordActivity.setEnteredPassword(target, pendingCount);
        PasswordActivity countTarget = this.activity;
        int attempts = PasswordActivity.resetButtonCount(this.activity, 0);
        PasswordActivity.setEnteredCount(countTarget, attempts);
    }
}
