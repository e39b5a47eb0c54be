/*
 * On click, sets both KNote counters, the entered count and the fail count, back to zero.
 */
package unnamed;

import android.view.View;

import com.calsano.applock.KNote;

public final class KNoteResetListener implements View.OnClickListener {
    private KNote note;

    public KNoteResetListener(KNote kNote) {
        this.note = kNote;
    }

    @Override
    public final void onClick(View view) {
        KNote.setEnteredCount(this.note, 0);
        KNote.setFailCount(this.note, 0);
    }
}
