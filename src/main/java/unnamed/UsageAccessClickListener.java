/*
 * Dialog button callback that opens the system usage-access settings screen. If no activity
 * handles that action, it shows a simple error dialog with an OK button instead.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.calsano.applock.MainActivity;
import com.calsano.applock.R;

public final class UsageAccessClickListener implements MaterialDialog.SingleButtonCallback {
    private MainActivity activity;

    public UsageAccessClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void onClick(MaterialDialog dialog, DialogAction action) {
        try {
            // startActivity throws ActivityNotFoundException when the device offers no screen for
            // this action, which leads to the error dialog below.
            Intent intent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
            this.activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            new MaterialDialog.Builder(this.activity).content(R.string.txt_usageacces_error).positiveText(R.string.txt_ok).show();
        }

    }
}
