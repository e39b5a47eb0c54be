/*
 * Spinner listener that sets index 0 of its flag array to true for any choice except the first. It
 * then enables MainActivity's positive button only if both flags are true.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.calsano.applock.MainActivity;

public final class SpinnerEnableListener implements AdapterView.OnItemSelectedListener {
    private MainActivity activity;
    private boolean[] flags;

    public SpinnerEnableListener(MainActivity activity, boolean[] flags) {
        this.activity = activity;
        this.flags = flags;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Choosing position 0 clears the flag, which disables the button whatever the text field
        // holds.
        this.flags[0] = position != 0;
        MainActivity.getPositiveButton(this.activity).setEnabled(this.flags[0] && this.flags[1]);
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
