/*
 * Clear-button handler that resets the typed PIN and the press count. It copies what each reset
 * call returns into the matching entered-password and entered-count fields, so both pairs change
 * together.
 */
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
        PasswordActivity.setEnteredPassword(this.activity, PasswordActivity.setButtonPassword(this.activity, 0));
        PasswordActivity.setEnteredCount(this.activity, PasswordActivity.resetButtonCount(this.activity, 0));
    }
}
