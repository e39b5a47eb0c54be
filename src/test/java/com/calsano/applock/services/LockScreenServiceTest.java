/*
 * Tests LockScreenService on its own. showLock starts the service with the show-lock action for
 * MAIL, and unlocks counts the APP_UNLOCKED broadcasts it has sent. setUp sets password 21, with
 * virtual buttons on at position 3, and records MAIL as moved to the foreground. The tests enter
 * keys through the left or right virtual buttons or through volume key events, then check how many
 * unlocks were broadcast.
 */
package com.calsano.applock.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.calsano.applock.R;
import com.calsano.applock.data.AppPreferenceManager;
import com.calsano.applock.views.FreshPreferences;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class LockScreenServiceTest {
    private static final String MAIL = "com.example.mail";
    private Application app;
    @Rule
    public final FreshPreferences freshPreferences = new FreshPreferences();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppPreferenceManager preferences = AppPreferenceManager.Companion.getInstance(RuntimeEnvironment.getApplication());
        preferences.setPassword("21");
        preferences.changeVirtualButtonStatus(true);
        // The first test relies on position 3 leaving both the left and right button sets usable.
        preferences.setVirtualButtonPosition(3);
        // The locked app is in front, so the overlay's own check keeps it up.
        Shadows.shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE))
                .addEvent(MAIL, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
    }

    private LockScreenService showLock() {
        Intent show = new Intent(app, LockScreenService.class)
                .setAction("com.calsano.applock.action.SHOW_LOCK_SCREEN")
                .putExtra("com.calsano.applock.extras.LOCKED_PACKAGE_NAME", MAIL)
                .putExtra("com.calsano.applock.extras.LOCKSCREEN_BACKGROUND", 1);
        // create runs onCreate, then onStartCommand is called directly with the same intent and
        // start id 1, so the service reads the action and both extras.
        LockScreenService service = Robolectric.buildService(LockScreenService.class, show).create().get();
        service.onStartCommand(show, 0, 1);
        return service;
    }

    private int unlocks() {
        int count = 0;
        // The shadow keeps every broadcast sent since the test began, so the count accumulates
        // across showLock calls; each unlock must name MAIL.
        for (Intent sent : Shadows.shadowOf(app).getBroadcastIntents()) {
            if ("com.calsano.applock.action.APP_UNLOCKED".equals(sent.getAction())) {
                assertEquals(MAIL, sent.getStringExtra("com.calsano.applock.extras.LOCKED_PACKAGE_NAME"));
                count++;
            }
        }
        return count;
    }

    @Test
    public void leftVirtualButtonsUnlockLikeTheRightOnes() {
        LockScreenService service = showLock();
        // A parent shows the password view was attached before any button is pressed.
        assertNotNull(service.passwordView.getParent());
        // With password 21, up then down is the right order: up enters 2 and down enters 1.
        service.passwordView.findViewById(R.id.btnVBKeyUpLeft).performClick();
        service.passwordView.findViewById(R.id.btnVBKeyDownLeft).performClick();
        assertEquals(1, unlocks());

        // A second service covers the right-hand buttons; the count reaching 2 includes the
        // earlier unlock.
        LockScreenService again = showLock();
        again.passwordView.findViewById(R.id.btnVBKeyUpRight).performClick();
        again.passwordView.findViewById(R.id.btnVBKeyDownRight).performClick();
        assertEquals(2, unlocks());
    }

    @Test
    public void volumeKeysUnlockAfterATapClearsAWrongSequence() {
        LockScreenService service = showLock();
        View overlay = service.passwordView;
        // Down then up enters 12, the wrong order, so nothing is broadcast.
        overlay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        overlay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(0, unlocks());

        // A tap on the overlay clears the wrong sequence, after which up then down unlocks. The
        // volume-up key-down must be reported as handled.
        overlay.performClick();
        assertTrue(overlay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        overlay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        overlay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(1, unlocks());
    }
}
