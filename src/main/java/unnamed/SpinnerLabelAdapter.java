/*
 * String array adapter for spinners. It always uses the layout_spinner layout and the platform
 * text1 view, ignoring the activity, resource and text-view arguments. It posts a runnable to each
 * drop-down row once the row is created.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.calsano.applock.MainActivity;
import com.calsano.applock.R;

public final class SpinnerLabelAdapter extends ArrayAdapter<String> {

   public SpinnerLabelAdapter(MainActivity activity, Context context, int resource, int textViewId, String[] items) {
      super(context, R.layout.layout_spinner, android.R.id.text1, items);
   }

   @Override
   public final View getDropDownView(int position, View convertView, ViewGroup parent) {
      // The superclass reuses convertView when one is given, so a runnable is posted on every
      // call, whether the row is recycled or new.
      View dropDownView = super.getDropDownView(position, convertView, parent);
      // let long entries wrap once the row has been laid out
      dropDownView.post(new SpinnerLabelSingleLineRunnable(this, dropDownView));
      return dropDownView;
   }
}
