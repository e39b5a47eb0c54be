/*
 * Spinner adapter over a string array that always uses layout_spinner with the standard text1
 * view. Each drop-down row posts a SingleLineRunnable, so the row's text wraps instead of being
 * cut off.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.calsano.applock.FirstTimeRecovery;
import com.calsano.applock.R;

public final class MultiLineSpinnerAdapter extends ArrayAdapter {
    public MultiLineSpinnerAdapter(FirstTimeRecovery firstTimeRecovery, Context context, int textViewResourceId, int id, String[] stringArray) {
        super(context, R.layout.layout_spinner, android.R.id.text1, stringArray);
    }

    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        // Posting defers the change until after the current UI work, once the spinner has taken
        // the returned view.
        view.post(new SingleLineRunnable(this, view));
        return view;
    }
}
