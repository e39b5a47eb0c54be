/*
 * Robolectric tests for the note screen shown at launch once setup is done. One test checks that a
 * saved note is loaded into the text field and that edits are saved when the screen pauses. The
 * other checks that entering the stored password on the volume keys opens the main screen, while a
 * wrong sequence opens nothing.
 */
package com.calsano.applock.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.calsano.applock.R;
import com.calsano.applock.data.AppPreferenceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class KNoteActivityTest {
    @Rule
    public final FreshPreferences freshPreferences = new FreshPreferences();

    @Test
    public void noteIsShownAndSavedWhenLeft() {
        AppPreferenceManager preferences = AppPreferenceManager.Companion.getInstance(RuntimeEnvironment.getApplication());
        // Clears the first-run flag so the screen shows the note instead of forwarding to setup.
        preferences.isAppRunningFirstTime(false);
        preferences.saveNote("milk");

        ActivityController<KNoteActivity> controller = Robolectric.buildActivity(KNoteActivity.class).setup();
        EditText note = controller.get().findViewById(R.id.etNote);
        assertEquals("milk", note.getText().toString());

        note.setText("milk, bread");
        // Pausing is what saves the note; no save button is used.
        controller.pause();
        assertEquals("milk, bread", preferences.getNote());
    }

    private static void press(KNoteActivity note, int keyCode) {
        note.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        note.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Test
    public void storedPasswordOnVolumeKeysOpensMainScreenAndWrongKeysDoNot() {
        AppPreferenceManager preferences = AppPreferenceManager.Companion.getInstance(RuntimeEnvironment.getApplication());
        preferences.isAppRunningFirstTime(false);
        preferences.setPassword("12");
        KNoteActivity note = Robolectric.buildActivity(KNoteActivity.class).setup().get();

        // Up, up is "22", not "12", so nothing starts.
        press(note, KeyEvent.KEYCODE_VOLUME_UP);
        press(note, KeyEvent.KEYCODE_VOLUME_UP);
        assertNull(shadowOf(note).getNextStartedActivity());

        // Down then up enters "12", and the main screen opens even after the earlier wrong pair.
        press(note, KeyEvent.KEYCODE_VOLUME_DOWN);
        press(note, KeyEvent.KEYCODE_VOLUME_UP);
        Intent started = shadowOf(note).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }
}
