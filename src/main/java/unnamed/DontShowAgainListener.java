/*
 * Click handler that stores true under the "dontshowagain" preference and then closes its dialog.
 */
package unnamed;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;

public final class DontShowAgainListener implements View.OnClickListener {
    private Dialog dialog;
    private SharedPreferences.Editor editor;

    public DontShowAgainListener(SharedPreferences.Editor editor, Dialog dialog) {
        this.editor = editor;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // With no editor, the preference step is skipped but the dialog is still dismissed. commit
        // writes synchronously on the calling thread.
        if (this.editor != null) {
            this.editor.putBoolean("dontshowagain", true);
            this.editor.commit();
        }

        this.dialog.dismiss();
    }
}
