/*
 * Checks that the package-replaced broadcast moves settings from the older SQLite store into the
 * preference manager. Each test builds the old ApplockDB by hand with legacyDatabase. It then
 * fires the broadcast through appUpdated and reads the results back through AppPreferenceManager.
 * The first test runs the update twice to show that the port happens only once. The second shows
 * that an update with no old database leaves the first-run state as it was.
 */
package com.calsano.applock.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.calsano.applock.data.AppPreferenceManager;
import com.calsano.applock.data.LegacyDatabaseHelper;
import com.calsano.applock.data.LockedAppItem;
import com.calsano.applock.views.FreshPreferences;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public final FreshPreferences freshPreferences = new FreshPreferences();

    /** An update starts a new process: no helper is left from an earlier one. */
    @Before
    public void noLegacyHelperYet() throws Exception {
        // Reflection reaches the private field, and null serves as the target because the field is
        // static.
        Field helper = LegacyDatabaseHelper.class.getDeclaredField("sInstance");
        helper.setAccessible(true);
        helper.set(null, null);
    }

    /** Builds the older version's ApplockDB; every value goes in as a parameter. */
    private void legacyDatabase(String[][] settings, String[][] lockedApps) {
        // Values are bound as arguments rather than spliced into the SQL, so text with slashes,
        // spaces or question marks goes in as is.
        SQLiteDatabase db = app.openOrCreateDatabase("ApplockDB", 0, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS ApplockSettings (Key TEXT, Value TEXT, DataType TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS LockedApplications (PackageName TEXT, Background TEXT)");
        for (String[] row : settings)
            db.execSQL("INSERT INTO ApplockSettings (Key, Value, DataType) VALUES (?, ?, ?)", row);
        for (String[] row : lockedApps)
            db.execSQL("INSERT INTO LockedApplications (PackageName, Background) VALUES (?, ?)", row);
        db.setVersion(1);
        // Closing releases this test's handle before the receiver opens the file and, as the
        // assertions show, deletes it.
        db.close();
    }

    private void appUpdated() {
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        // Robolectric queues broadcasts on the main looper, so idling it runs the receiver before
        // the assertions read the results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void updateCarriesOldSettingsOverOnceAndDropsTheDatabase() {
        // Ten settings rows in the old Key, Value, DataType form, plus three locked apps with one
        // background of each kind: a named colour, none, and an image path.
        legacyDatabase(new String[][]{
                {"password", "1212", "int"},
                {"security_question", "First pet?", "string"},
                {"security_answer", "Rex", "string"},
                {"vkey_enabled", "true", "boolean"},
                {"vkey_pos", "left", "string"},
                {"screen_relock", "true", "boolean"},
                {"screenlock_style", "1", "int"},
                {"show_clock", "false", "boolean"},
                {"show_action", "false", "boolean"},
                {"fake_text", "shopping list", "string"}},
                new String[][]{
                        {"com.example.mail", "black"},
                        {"com.example.photos", "none"},
                        {"com.example.chat", "/sdcard/wall.png"}});

        appUpdated();

        AppPreferenceManager preferences = AppPreferenceManager.Companion.getInstance(app);
        assertFalse(app.getDatabasePath("ApplockDB").exists());
        assertFalse(preferences.isAppRunningFirstTime());
        assertEquals("1212", preferences.getPassword());
        // Index 1 of the security list holds the question and index 2 the answer.
        assertEquals("First pet?", preferences.getSecurityQuestionAnswer().get(1));
        assertEquals("Rex", preferences.getSecurityQuestionAnswer().get(2));
        assertTrue(preferences.getVirtualButtonStatus());
        // The old string position "left" comes back as the number 1.
        assertEquals(1, preferences.getVirtualButtonPosition());
        assertTrue(preferences.getReLockOnScreenOffStatus());
        // An old screenlock_style of 1 is expected to read back as 3, so the value is converted,
        // not copied.
        assertEquals(3, preferences.getScreenLockStyle());
        assertFalse(preferences.showClock());
        assertFalse(preferences.showActionIcons());
        assertEquals("shopping list", preferences.getNote());
        // Collecting backgrounds by package makes the check independent of list order. The
        // expected mapping is black to 1, none to 2 and an image path to 3.
        Map<String, Integer> backgrounds = new HashMap<>();
        for (LockedAppItem item : preferences.getLockedApplicationList()) {
            assertTrue(item.isLocked());
            backgrounds.put(item.getPackageName(), item.getBackground());
        }
        assertEquals(3, backgrounds.size());
        assertEquals(1, (int) backgrounds.get("com.example.mail"));
        assertEquals(2, (int) backgrounds.get("com.example.photos"));
        assertEquals(3, (int) backgrounds.get("com.example.chat"));

        // A second update finds the port done: a database left again changes nothing and goes.
        legacyDatabase(new String[][]{{"password", "2222", "int"}, {"fake_text", "other", "string"}},
                new String[][]{{"com.example.maps", "black"}});
        // These rows differ from the first set (password 2222, another note, a fourth app), so any
        // re-import would show in the checks below.
        appUpdated();

        assertFalse(app.getDatabasePath("ApplockDB").exists());
        assertEquals("1212", preferences.getPassword());
        assertEquals("shopping list", preferences.getNote());
        // Three entries, not four: the maps package from the second database was not added.
        assertEquals(3, preferences.getLockedApplicationList().size());
    }

    @Test
    public void updateWithoutOldDatabaseLeavesFirstRunAhead() {
        appUpdated();

        // In the first test a completed port turns this flag off; here there was nothing to port.
        assertTrue(AppPreferenceManager.Companion.getInstance(app).isAppRunningFirstTime());
    }
}
