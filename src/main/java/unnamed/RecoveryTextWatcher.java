/*
 * Tracks whether the recovery text field holds non-blank text and writes that to slot 1 of a flag
 * array shared with SpinnerSelectionListener, which writes slot 0. The finish button is enabled
 * only when both slots are true; for example, text of only spaces trims to length 0 and keeps the
 * button disabled.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.calsano.applock.FirstTimeRecovery;

public final class RecoveryTextWatcher implements TextWatcher {
    private FirstTimeRecovery recovery;
    private boolean[] validFlags;

    public RecoveryTextWatcher(FirstTimeRecovery firstTimeRecovery, boolean[] validFlags) {
        this.recovery = firstTimeRecovery;
        this.validFlags = validFlags;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        this.validFlags[1] = s.toString().trim().length() > 0;

        FirstTimeRecovery.getFinishButton(this.recovery).setEnabled(this.validFlags[0] && this.validFlags[1]);
    }

    @Override
    public final void afterTextChanged(Editable s) {
    }
}
