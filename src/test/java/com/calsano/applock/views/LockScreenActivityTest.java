/*
 * Robolectric tests for the lock screen shown over a locked package. setUp stores the password
 * "21", turns the virtual buttons on and locks one package. A test opens the screen with that
 * package as an extra and enters the password either with the on-screen buttons or with the volume
 * keys. Success means an APP_UNLOCKED broadcast naming the package is sent and the screen
 * finishes.
 */
package com.calsano.applock.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import com.calsano.applock.R;
import com.calsano.applock.data.AppPreferenceManager;
import com.calsano.applock.data.LockedAppItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class LockScreenActivityTest {
    private static final String MAIL = "com.example.mail";

    @Rule
    public final FreshPreferences freshPreferences = new FreshPreferences();

    @Before
    public void setUp() throws Exception {
        AppPreferenceManager preferences = AppPreferenceManager.Companion.getInstance(RuntimeEnvironment.getApplication());
        // "21" is up then down, since volume-up enters 2 and volume-down enters 1.
        preferences.setPassword("21");
        preferences.changeVirtualButtonStatus(true);
        preferences.setLockedAppListItem(new LockedAppItem(MAIL, true, 1));
    }

    private LockScreenActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LockScreenActivity.class)
                .putExtra("com.calsano.applock.extras.LOCKED_PACKAGE_NAME", MAIL);
        return Robolectric.buildActivity(LockScreenActivity.class, intent).setup().get();
    }

    /**
     * Scans every broadcast sent so far, and fails if an unlock broadcast names any other package.
     */
    private boolean unlockSent() {
        for (Intent sent : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.calsano.applock.action.APP_UNLOCKED".equals(sent.getAction())) {
                assertEquals(MAIL, sent.getStringExtra("com.calsano.applock.extras.LOCKED_PACKAGE_NAME"));
                return true;
            }
        }
        return false;
    }

    @Test
    public void virtualButtonsUnlockAfterABackgroundTapClearsAWrongEntry() {
        LockScreenActivity activity = open();
        // Down then up enters "12", which is wrong, so no unlock.
        activity.findViewById(R.id.btnVBKeyDownRight).performClick();
        activity.findViewById(R.id.btnVBKeyUpRight).performClick();
        assertFalse(unlockSent());

        // Tapping the background clears the wrong entry; up then down then forms "21" and unlocks.
        activity.findViewById(R.id.pwLayoutActivity).performClick();
        activity.findViewById(R.id.btnVBKeyUpRight).performClick();
        activity.findViewById(R.id.btnVBKeyDownRight).performClick();
        assertTrue(unlockSent());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void volumeKeysUnlock() {
        LockScreenActivity activity = open();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        // Volume-down is sent only as a release, so its key-up alone must register the second
        // digit.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertTrue(unlockSent());
        assertTrue(activity.isFinishing());
    }
}
