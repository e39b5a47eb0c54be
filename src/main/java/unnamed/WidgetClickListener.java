/*
 * On click, resets the widget lock screen's entered count and fail count to zero, the same reset
 * that KNoteResetListener performs for KNote.
 */
package unnamed;

import android.view.View;

import com.calsano.applock.LockScreenForWidget;

public final class WidgetClickListener implements View.OnClickListener {
    private LockScreenForWidget widget;

    public WidgetClickListener(LockScreenForWidget lockScreenForWidget) {
        this.widget = lockScreenForWidget;
    }

    @Override
    public final void onClick(View view) {
        LockScreenForWidget.setEnteredCount(this.widget, 0);
        LockScreenForWidget.setFailCount(this.widget, 0);
    }
}
