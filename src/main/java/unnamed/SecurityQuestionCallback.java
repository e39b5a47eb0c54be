/*
 * Dialog button callback that saves the selected spinner question and the answer text as settings.
 * The answer is lowercased with the default locale, so "Blue" is stored as "blue".
 */
package unnamed;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.calsano.applock.MainActivity;

public final class SecurityQuestionCallback implements MaterialDialog.SingleButtonCallback {
    private MainActivity activity;

    public SecurityQuestionCallback(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(MaterialDialog dialog, DialogAction which) {
        MainActivity.getPrefs(this.activity).setSetting("security_question", MainActivity.getQuestionSpinner(this.activity).getSelectedItem().toString());
        MainActivity.getPrefs(this.activity).setSetting("security_answer", MainActivity.getAnswerField(this.activity).getText().toString().toLowerCase());
    }
}
