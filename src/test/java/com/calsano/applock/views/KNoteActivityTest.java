package com.calsano.applock.views;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.calsano.applock.R;
import com.calsano.applock.data.AppPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class KNoteActivityTest {

    @Test
    public void noteIsShownAndSavedWhenLeft() {
        AppPreferenceManager preferences = AppPreferenceManager.Companion.getInstance(RuntimeEnvironment.getApplication());
        preferences.isAppRunningFirstTime(false);
        preferences.saveNote("milk");

        ActivityController<KNoteActivity> controller = Robolectric.buildActivity(KNoteActivity.class).setup();
        EditText note = controller.get().findViewById(R.id.etNote);
        assertEquals("milk", note.getText().toString());

        note.setText("milk, bread");
        controller.pause();
        assertEquals("milk, bread", preferences.getNote());
    }
}
