/*
 * Recovery dialog callback that compares the typed security answer with the stored
 * "security_answer" preference. On a match it opens PasswordSettings and finishes
 * PasswordActivity; a wrong answer does nothing.
 */
package unnamed;

import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.calsano.applock.PasswordActivity;
import com.calsano.applock.PasswordSettings;

public final class SecurityAnswerCallback implements MaterialDialog.SingleButtonCallback {
    private PasswordActivity activity;

    public SecurityAnswerCallback(PasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(MaterialDialog dialog, DialogAction action) {
        // Only the typed side is lower-cased, so a match needs the stored answer to be lower case
        // as well. Surrounding spaces are not trimmed, so "blue " does not match "blue".
        String answer = PasswordActivity.getRecoveryAnswer(this.activity).getText().toString().toLowerCase();
        String storedAnswer = PasswordActivity.getPrefs(this.activity).getString("security_answer");
        if (answer.equals(storedAnswer)) {
            Intent intent = new Intent(this.activity, PasswordSettings.class);
            this.activity.startActivity(intent);
            this.activity.finish();
        }

    }
}
