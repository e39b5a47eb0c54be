/*
 * Robolectric tests that walk the setup and settings screens by following each started intent into
 * a new activity. The helpers keep one shape throughout: start opens a screen with an action,
 * follow checks the next screen's class and action and builds it from that same intent, and keys,
 * choose and type feed input. The looper is idled wherever input posts work. The shared
 * preferences singleton is reset by FreshPreferences, and grant sets usage-stats and overlay
 * access so the permissions screen can be steered. The tests read back the password, virtual
 * button and recovery values the screens store.
 */
package com.calsano.applock.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.calsano.applock.R;
import com.calsano.applock.data.AppPreferenceManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class FirstRunAndSettingsTest {
    /**
     * Each action used here is this prefix plus a suffix such as "createPassword".
     */
    private static final String ACTION = "com.calsano.applock.action.";
    /**
     * The first run selects spinner row 2 and stores this text, so row 2 is expected to be this
     * question.
     */
    private static final String CITY = "In which city were you born?";

    @Rule
    public final FreshPreferences freshPreferences = new FreshPreferences();

    private Context app;
    private AppPreferenceManager preferences;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        preferences = AppPreferenceManager.Companion.getInstance(app);
    }

    @Test
    public void firstRunFromTheLauncherEndsOnTheNote() {
        // With both permissions granted, the permissions screen is expected to finish at once and
        // hand over to help.
        grant(true, true);
        // On a first run the note screen is expected to forward to the welcome screen with no
        // action.
        Activity knote = Robolectric.buildActivity(KNoteActivity.class).setup().get();
        Activity welcome = follow(knote, FirstLaunchActivity.class, null);
        welcome.findViewById(R.id.btnNext).performClick();

        Activity password = follow(welcome, PasswordCreateActivity.class, ACTION + "createPassword");
        // Down, up, down is stored as "121", so volume-down enters 1 and volume-up enters 2.
        keys(password, KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN);
        password.findViewById(R.id.btnNext).performClick();
        // The same keys again form the confirmation; a different sequence would stop the flow
        // here.
        keys(password, KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN);
        password.findViewById(R.id.btnNext).performClick();

        Activity buttons = follow(password, VirtualButtonSettings.class, ACTION + "firstTimeSetup");
        ((RadioGroup) buttons.findViewById(R.id.rbgVirtualButtonPositions)).check(R.id.rbVirtualButtonPositionLeft);
        buttons.findViewById(R.id.btnNext).performClick();

        Activity question = follow(buttons, SecurityQuestionActivity.class, ACTION + "createRecovery");
        choose(question, 2);
        type(question, "Oslo");
        question.findViewById(R.id.btnNext).performClick();

        Activity permissions = follow(question, PermissionsActivity.class, ACTION + "permissionFirstTime");
        assertTrue(permissions.isFinishing());
        Activity help = follow(permissions, HelpActivity.class, ACTION + "helpFirstTime");
        help.findViewById(R.id.btnNext).performClick();

        // After help the flow returns to the note screen itself, not to the welcome screen again.
        Activity note = follow(help, KNoteActivity.class, null);
        assertNotNull(note.findViewById(R.id.etNote));
        // The flow must clear the first-run flag, so the next launch shows the note directly.
        assertFalse(preferences.isAppRunningFirstTime());
        assertEquals("121", preferences.getPassword());
        assertTrue(preferences.getVirtualButtonStatus());
        assertEquals(1, preferences.getVirtualButtonPosition());
        assertEquals(CITY, preferences.getSecurityQuestionAnswer().get(1));
        assertEquals("Oslo", preferences.getSecurityQuestionAnswer().get(2));
    }

    @Test
    public void passwordTakesTwoToFiveKeysAndAMatchingConfirmation() {
        Activity password = start(PasswordCreateActivity.class, "createPassword");
        Button next = password.findViewById(R.id.btnNext);
        TextView warning = password.findViewById(R.id.tvPasswordWarning);
        // One key is below the two-key minimum, so Next stays disabled.
        keys(password, KeyEvent.KEYCODE_VOLUME_UP);
        assertFalse(next.isEnabled());
        // Six keys are sent in total, but only five are kept ("22222"); the sixth, a down, is
        // refused and the maximum warning is shown.
        keys(password, KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_UP,
                KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(5, ((LinearLayout) password.findViewById(R.id.pwInputLayout)).getChildCount());
        assertEquals(app.getString(R.string.max_key_warning), warning.getText().toString());
        // Moves to the confirmation stage with "22222" as the first entry.
        next.performClick();

        // "21" does not match "22222", so the header reports the mismatch, nothing starts and
        // nothing is stored.
        keys(password, KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN);
        next.performClick();
        TextView head = password.findViewById(R.id.tvPasswordHead);
        assertEquals(app.getString(R.string.password_not_matching), head.getText().toString());
        assertNull(shadowOf(password).getNextStartedActivity());
        assertFalse(password.isFinishing());
        assertEquals("", preferences.getPassword());

        // Clear empties the entry and disables Next again, but the screen stays in the
        // confirmation stage, so five ups now match and "22222" is stored.
        password.findViewById(R.id.btnClear).performClick();
        assertFalse(next.isEnabled());
        keys(password, KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_UP,
                KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_UP);
        next.performClick();
        assertEquals("22222", preferences.getPassword());
    }

    @Test
    public void backLeavesThePasswordScreenAtFiveKeys() {
        Activity password = start(PasswordCreateActivity.class, "createPassword");
        keys(password, KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_UP,
                KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_UP);
        // Back finishes the screen even when five keys are entered, and returns to the welcome
        // screen with no action.
        keys(password, KeyEvent.KEYCODE_BACK);
        assertTrue(password.isFinishing());
        follow(password, FirstLaunchActivity.class, null);
    }

    @Test
    public void nextStaysOffWithThePromptRowOrAnEmptyAnswer() {
        Activity question = start(SecurityQuestionActivity.class, "createRecovery");
        Button next = question.findViewById(R.id.btnNext);
        // The default row acts as a prompt: an answer typed against it keeps Next off and stores
        // nothing under key 2.
        type(question, "Oslo");
        assertFalse(next.isEnabled());
        assertEquals("", preferences.getSecurityQuestionAnswer().get(2));
        ((EditText) question.findViewById(R.id.securityAnswer)).getText().clear();
        // A real question with an empty answer still keeps Next off; typing an answer then turns
        // it on.
        choose(question, 1);
        assertFalse(next.isEnabled());
        type(question, "Bergen");
        assertTrue(next.isEnabled());
    }

    @Test
    public void answerFieldTakesKeysOtherThanEnter() {
        Activity question = start(SecurityQuestionActivity.class, "createRecovery");
        type(question, "Oslo");
        // Delete removes the last character ("Oslo" becomes "Osl"), so the field does not block
        // hardware keys.
        keys(question, KeyEvent.KEYCODE_DEL);
        assertEquals("Osl", ((EditText) question.findViewById(R.id.securityAnswer)).getText().toString());
    }

    @Test
    public void permissionsMoveOnOnlyWhenBothAreGranted() {
        grant(false, false);
        ActivityController<PermissionsActivity> controller = Robolectric.buildActivity(PermissionsActivity.class,
                new Intent(app, PermissionsActivity.class).setAction(ACTION + "permissionFirstTime")).setup();
        Activity permissions = controller.get();
        permissions.findViewById(R.id.btnGrantDrawOver).performClick();
        // The overlay button is expected to open the system overlay permission settings.
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                shadowOf(permissions).getNextStartedActivity().getAction());

        grant(false, true);
        // The lifecycle round trip stands for coming back from settings; with only the overlay
        // granted, the screen stays and starts nothing.
        controller.pause().stop().restart().start().resume();
        assertFalse(permissions.isFinishing());
        assertNull(shadowOf(permissions).getNextStartedActivity());

        grant(true, true);
        // With both granted, the next resume finishes the screen and forwards to help.
        controller.pause().stop().restart().start().resume();
        assertTrue(permissions.isFinishing());
        follow(permissions, HelpActivity.class, ACTION + "helpFirstTime");
    }

    @Test
    public void recoveryTakesOnlyTheStoredAnswerThenANewPassword() {
        preferences.setPassword("12");
        preferences.setSecurityQuestionAnswer(CITY, "Oslo");
        Activity question = start(SecurityQuestionActivity.class, "recoveryFromScreenLock");
        // Recovery opens with the stored question already selected.
        assertEquals(CITY, ((Spinner) question.findViewById(R.id.spinnerSecurityQuestion)).getSelectedItem());
        // "oslo" differs from "Oslo" only in case and is still rejected: nothing starts, and the
        // stored answer and password stay as they were.
        type(question, "oslo");
        question.findViewById(R.id.btnNext).performClick();
        assertNull(shadowOf(question).getNextStartedActivity());
        assertEquals("Oslo", preferences.getSecurityQuestionAnswer().get(2));
        assertEquals("12", preferences.getPassword());

        ((EditText) question.findViewById(R.id.securityAnswer)).getText().clear();
        type(question, "Oslo");
        question.findViewById(R.id.btnNext).performClick();
        Activity password = follow(question, PasswordCreateActivity.class, ACTION + "changePassword");
        // Two downs give "11"; once confirmed, this replaces "12" and the flow goes to the main
        // screen.
        keys(password, KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
        password.findViewById(R.id.btnNext).performClick();
        keys(password, KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
        password.findViewById(R.id.btnNext).performClick();
        assertEquals("11", preferences.getPassword());
        follow(password, MainActivity.class, ACTION + "firstTimeSetup");
    }

    @Test
    public void settingsOpenedFromTheMainScreenReturnThere() {
        preferences.setPassword("12");
        // Stored position 3 is shown as the "both" option.
        preferences.setVirtualButtonPosition(3);
        Activity buttons = Robolectric.buildActivity(VirtualButtonSettings.class).setup().get();
        RadioGroup positions = buttons.findViewById(R.id.rbgVirtualButtonPositions);
        assertEquals(R.id.rbVirtualButtonPositionBoth, positions.getCheckedRadioButtonId());
        // Opened without an action, the button reads "save" instead of leading on to the next
        // setup step.
        assertEquals(app.getString(R.string.save), ((Button) buttons.findViewById(R.id.btnNext)).getText().toString());
        // Right is stored as position 2, and saving returns to the main screen.
        positions.check(R.id.rbVirtualButtonPositionRight);
        buttons.findViewById(R.id.btnNext).performClick();
        assertEquals(2, preferences.getVirtualButtonPosition());
        follow(buttons, MainActivity.class, null);

        preferences.setSecurityQuestionAnswer(CITY, "Oslo");
        Activity question = start(SecurityQuestionActivity.class, "changeRecovery");
        // In change mode the field is prefilled with "Oslo", and type appends at the end, so
        // "-Bergen" gives "Oslo-Bergen"; it is stored as typed, before Next is clicked.
        type(question, "-Bergen");
        assertEquals("Oslo-Bergen", preferences.getSecurityQuestionAnswer().get(2));
        question.findViewById(R.id.btnNext).performClick();
        follow(question, MainActivity.class, null);
    }

    private Activity start(Class<? extends Activity> screen, String action) {
        return Robolectric.buildActivity(screen, new Intent(app, screen).setAction(ACTION + action)).setup().get();
    }

    /**
     * Consumes the next started intent, checks its class and action (null means no action), then
     * builds the new screen from that intent so its action and extras carry over.
     */
    private static Activity follow(Activity from, Class<? extends Activity> screen, String action) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(action, intent.getAction());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Each code is sent as a press and a release; the looper is idled afterwards so work posted by
     * the screen runs before the asserts.
     */
    private static void keys(Activity activity, int... codes) {
        for (int code : codes) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void choose(Activity activity, int row) {
        ((Spinner) activity.findViewById(R.id.spinnerSecurityQuestion)).setSelection(row);
        // Idles so a selection callback posted to the looper runs before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Typed on the soft keyboard. */
    private static void type(Activity activity, String text) {
        EditText answer = activity.findViewById(R.id.securityAnswer);
        answer.requestFocus();
        // Puts the cursor at the end so the committed text is appended to any existing text.
        answer.setSelection(answer.length());
        // Commits through the field's input connection, the path a soft keyboard uses, rather than
        // through setText.
        answer.onCreateInputConnection(new EditorInfo()).commitText(text, 1);
    }

    /**
     * Usage access is either allowed or left at the default mode; the overlay flag is a static
     * Robolectric setting.
     */
    private void grant(boolean usage, boolean overlay) {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, app.getApplicationInfo().uid,
                app.getPackageName(), usage ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_DEFAULT);
        ShadowSettings.setCanDrawOverlays(overlay);
    }
}
