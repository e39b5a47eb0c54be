/*
 * Dialog button handler that dismisses ScreenLockWithHome's dialog, whatever dialog or action
 * triggered it.
 */
package unnamed;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.calsano.applock.ScreenLockWithHome;

public final class HomeDismissDialogCallback implements MaterialDialog.SingleButtonCallback {
    private ScreenLockWithHome home;

    public HomeDismissDialogCallback(ScreenLockWithHome home) {
        this.home = home;
    }

    @Override
    public final void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        // Reads home.dialog at click time, so that field must be non-null then.
        this.home.dialog.dismiss();
    }
}
