/*
 * Lets a spinner row's text1 label wrap onto several lines; it must run after the row view exists.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

final class SpinnerLabelSingleLineRunnable implements Runnable {
   private View view;

   SpinnerLabelSingleLineRunnable(SpinnerLabelAdapter adapter, View view) {
      this.view = view;
   }

   @Override
   public final void run() {
      TextView textView = (TextView)this.view.findViewById(android.R.id.text1);
      textView.setSingleLine(false);
   }
}
