/*
 * Callback for a click on a view inside a list row, given together with the row's adapter
 * position.
 */
package unnamed;

import android.view.View;

public interface OnRowClickListener {
    void onItemClick(View view, int position);
}
