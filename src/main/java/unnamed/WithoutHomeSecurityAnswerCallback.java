/*
 * Dialog button handler that checks the typed recovery answer; on a match it marks the screen lock
 * unlocked, opens PasswordSettings and finishes ScreenLockWithoutHome.
 */
package unnamed;

import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.calsano.applock.PasswordSettings;
import com.calsano.applock.ScreenLockWithoutHome;

public final class WithoutHomeSecurityAnswerCallback implements MaterialDialog.SingleButtonCallback {
    private ScreenLockWithoutHome home;

    public WithoutHomeSecurityAnswerCallback(ScreenLockWithoutHome home) {
        this.home = home;
    }

    @Override
    public final void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        // Only the typed text is lowercased, so a stored "security_answer" with capitals never
        // matches. A wrong answer does nothing, and the dialog stays as the library leaves it.
        if(ScreenLockWithoutHome.getRecoveryAnswerField(this.home).getText().toString().toLowerCase().equals(ScreenLockWithoutHome.getPreferences(this.home).getString("security_answer"))) {
            ScreenLockWithoutHome.getPreferences(this.home).putString("screenlock_unlocked", "true");
            this.home.startActivity(new Intent(ScreenLockWithoutHome.getAppContext(this.home), PasswordSettings.class));
            this.home.finish();
        }
    }
}
