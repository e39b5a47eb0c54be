/*
 * Handles selection in the recovery question spinner. It colors the shown item white, sets slot 0
 * of the flag array shared with RecoveryTextWatcher to whether a real entry is chosen, and enables
 * the finish button only when slot 1 is also true.
 */
package unnamed;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.calsano.applock.FirstTimeRecovery;
import com.calsano.applock.R;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    private FirstTimeRecovery recovery;
    private boolean[] validFlags;

    public SpinnerSelectionListener(FirstTimeRecovery firstTimeRecovery, boolean[] validFlags) {
        this.recovery = firstTimeRecovery;
        this.validFlags = validFlags;
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        ((TextView) parent.getChildAt(0)).setTextColor(ContextCompat.getColor(FirstTimeRecovery.getAppContext(this.recovery), R.color.white));
        // The first spinner entry is a placeholder, not a real question
        this.validFlags[0] = position != 0;

        // For example, choosing position 2 with non-blank text enables the button, while choosing
        // position 0 disables it whatever the text.
        FirstTimeRecovery.getFinishButton(this.recovery).setEnabled(this.validFlags[0] && this.validFlags[1]);
    }
}
