package com.calsano.applock.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import com.calsano.applock.R;
import com.calsano.applock.data.AppPreferenceManager;
import com.calsano.applock.data.LockedAppItem;

import net.grandcentrix.tray.TrayPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LockScreenActivityTest {
    private static final String MAIL = "com.example.mail";

    /** A fresh process: the preference singleton may still hold an earlier test's values. */
    private static AppPreferenceManager freshPreferences() throws Exception {
        AppPreferenceManager preferences = AppPreferenceManager.Companion.getInstance(RuntimeEnvironment.getApplication());
        Field stored = TrayPreferences.class.getDeclaredField("preferences");
        stored.setAccessible(true);
        ((SharedPreferences) stored.get(preferences.getAppPreferenceManager())).edit().clear().commit();
        return preferences;
    }

    /** Later tests in this process start from what this one leaves. */
    @After
    public void tearDown() throws Exception {
        freshPreferences();
    }

    @Before
    public void setUp() throws Exception {
        AppPreferenceManager preferences = freshPreferences();
        preferences.setPassword("21");
        preferences.changeVirtualButtonStatus(true);
        preferences.setLockedAppListItem(new LockedAppItem(MAIL, true, 1));
    }

    private LockScreenActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LockScreenActivity.class)
                .putExtra("com.calsano.applock.extras.LOCKED_PACKAGE_NAME", MAIL);
        return Robolectric.buildActivity(LockScreenActivity.class, intent).setup().get();
    }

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
        activity.findViewById(R.id.btnVBKeyDownRight).performClick();
        activity.findViewById(R.id.btnVBKeyUpRight).performClick();
        assertFalse(unlockSent());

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
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertTrue(unlockSent());
        assertTrue(activity.isFinishing());
    }
}
