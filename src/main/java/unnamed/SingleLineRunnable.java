/*
 * Turns off single-line mode on the row's text1 view, so a long spinner entry can wrap over
 * several lines.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

final class SingleLineRunnable implements Runnable {
    private View view;

    SingleLineRunnable(MultiLineSpinnerAdapter adapter, View view) {
        this.view = view;
    }

    @Override
    public final void run() {
        ((TextView) this.view.findViewById(android.R.id.text1)).setSingleLine(false);
    }
}
