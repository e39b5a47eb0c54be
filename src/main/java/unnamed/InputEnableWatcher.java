/*
 * Watches a text field and enables MainActivity's positive button only when the text is not blank
 * and the other flag in the shared array is also true.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.calsano.applock.MainActivity;

public final class InputEnableWatcher implements TextWatcher {
    private MainActivity activity;
    /**
     * Index 1 holds this field's non-blank state. Index 0 is only read here and must be set by
     * whoever shares the array.
     */
    private boolean[] flags;

    public InputEnableWatcher(MainActivity activity, boolean[] flags) {
        this.activity = activity;
        this.flags = flags;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
        // Trimming means input like "   " counts as empty and keeps the button disabled.
        this.flags[1] = text.toString().trim().length() > 0;
        MainActivity.getPositiveButton(this.activity).setEnabled(this.flags[0] && this.flags[1]);
    }
}
