/*
 * Dialog button handler that checks the typed recovery answer; on a match it marks the screen lock
 * unlocked, opens PasswordSettings and finishes the lock activity.
 */
package unnamed;

import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.calsano.applock.PasswordSettings;
import com.calsano.applock.ScreenLockWithHome;

public final class HomeSecurityAnswerCallback implements MaterialDialog.SingleButtonCallback {
    private ScreenLockWithHome home;

    public HomeSecurityAnswerCallback(ScreenLockWithHome home) {
        this.home = home;
    }

    @Override
    public final void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        // Only the typed text is lowercased, so a stored "security_answer" with capitals never
        // matches. A wrong answer does nothing.
        if(ScreenLockWithHome.getRecoveryAnswerInput(this.home).getText().toString().toLowerCase().equals(ScreenLockWithHome.getSettings(this.home).getString("security_answer"))) {
            ScreenLockWithHome.getSettings(this.home).putString("screenlock_unlocked", "true");
            this.home.startActivity(new Intent(ScreenLockWithHome.getAppContext(this.home), PasswordSettings.class));
            this.home.finish();
        }
    }
}
