/*
 * Click handler that stores 0 as the "launch_count" preference, commits it synchronously and
 * dismisses its dialog. Unlike DontShowAgainListener, it does not check the editor for null.
 */
package unnamed;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;

public final class ResetLaunchCountListener implements View.OnClickListener {
   private Dialog dialog;
   private SharedPreferences.Editor editor;

   public ResetLaunchCountListener(SharedPreferences.Editor editor, Dialog dialog) {
      this.editor = editor;
      this.dialog = dialog;
   }

   @Override
   public final void onClick(View view) {
      this.editor.putLong("launch_count", 0L);
      this.editor.commit();
      this.dialog.dismiss();
   }
}
