/*
 * On click, saves the current text of KNote's fake-text view into the database setting
 * "fake_text", which SettingsSaveTask later loads back into that view.
 */
package unnamed;

import android.view.View;

import com.calsano.applock.KNote;

public final class FakeTextSaveListener implements View.OnClickListener {
    private KNote note;

    public FakeTextSaveListener(KNote kNote) {
        this.note = kNote;
    }

    @Override
    public final void onClick(View view) {
        KNote.getDatabase(this.note).setSetting("fake_text", KNote.getFakeTextView(this.note).getText().toString());
    }
}
