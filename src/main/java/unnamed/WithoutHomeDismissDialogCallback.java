/*
 * Dialog button handler that dismisses ScreenLockWithoutHome's recoveryDialog, whatever dialog or
 * action triggered it.
 */
package unnamed;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.calsano.applock.ScreenLockWithoutHome;

public final class WithoutHomeDismissDialogCallback implements MaterialDialog.SingleButtonCallback {
    private ScreenLockWithoutHome home;

    public WithoutHomeDismissDialogCallback(ScreenLockWithoutHome home) {
        this.home = home;
    }

    @Override
    public final void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        // Reads recoveryDialog at click time, so that field must be non-null then.
        this.home.recoveryDialog.dismiss();
    }
}
