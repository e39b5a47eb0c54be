/*
 * Dialog button callback that dismisses whatever dialog PasswordActivity's dialog field holds at
 * click time, rather than the dialog passed to onClick.
 */
package unnamed;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.calsano.applock.PasswordActivity;

public final class DismissDialogCallback implements MaterialDialog.SingleButtonCallback {
    private PasswordActivity activity;

    public DismissDialogCallback(PasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(MaterialDialog dialog, DialogAction action) {
        this.activity.dialog.dismiss();
    }
}
