/*
 * Robolectric tests that drive ScreenLockActivity through its lock styles, the background, clock
 * and action-icon settings, unlocking by volume keys and on-screen keys, a relaunch after leaving
 * without unlocking, and a long-press recovery path. The @Before turns the screen lock on with
 * password 1121 before any test builds an activity. Each test changes preferences first and then
 * builds a new activity through screenOn, because an activity that is already built would not show
 * the changed settings. Results are checked through view visibility and backgrounds, finishing
 * state, started intents, and the actions of every broadcast sent so far.
 */
package com.calsano.applock.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.calsano.applock.R;
import com.calsano.applock.data.AppPreferenceManager;
import com.calsano.applock.services.advanced.AdvancedApplockService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import applock.app.core.telephony.CallStateMonitor;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreenLockActivityTest {
    /**
     * Prefix joined to short names such as APP_UNLOCKED to form the full broadcast actions and
     * intent actions that the tests compare.
     */
    private static final String ACTION = "com.calsano.applock.action.";

    @Rule
    public final FreshPreferences freshPreferences = new FreshPreferences();

    private Application app;
    private AppPreferenceManager preferences;

    @Before
    public void screenLockOnWithPassword() {
        app = RuntimeEnvironment.getApplication();
        // This is the same shared instance the activity reads, so the settings written here are
        // the ones the lock screen sees.
        preferences = AppPreferenceManager.Companion.getInstance(app);
        preferences.changeScreenLockStatus(true);
        preferences.setPassword("1121");
    }

    /** Opens the lock as AdvancedApplockService does when the screen comes on. */
    private ActivityController<ScreenLockActivity> screenOn() {
        Intent intent = new Intent(app, ScreenLockActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // setup() runs create, start, postCreate, resume and visible, so the layout and its views
        // are ready to query when this returns.
        return Robolectric.buildActivity(ScreenLockActivity.class, intent).setup();
    }

    /**
     * Robolectric keeps every broadcast sent in the test and never clears this list, so a contains
     * check passes if the action was sent at any earlier point.
     */
    private List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : Shadows.shadowOf(app).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    /**
     * A key press is sent as a down event and then an up event, as on a real device, whichever of
     * the two the activity reacts to.
     */
    private static void key(ScreenLockActivity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // The down time and event time are the same instant, and the point (10, 10) lies inside
        // the view, so the event counts as a touch on it.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10f, 10f, 0));
    }

    @Test
    public void stylesOneToThreeShowTheirLock() {
        // The expected overlay visibility for each style, indexed by style minus one: style 1
        // shows the overlay, and styles 2 and 3 hide it.
        int[] overlay = {View.VISIBLE, View.GONE, View.GONE};
        for (int style = 1; style <= 3; style++) {
            preferences.setScreenLockStyle(style);
            ScreenLockActivity activity = screenOn().get();
            View lock = activity.findViewById(R.id.screenLockLayout);
            assertEquals(overlay[style - 1], activity.findViewById(R.id.layout_kg_overlay).getVisibility());
            if (style == 1) {
                assertTrue(lock.getBackground() instanceof GradientDrawable);
                assertFalse(((android.widget.TextView) activity.findViewById(R.id.date_view)).getText().toString().isEmpty());
            } else {
                // Style 2 expects a solid black background and style 3 a fully transparent one;
                // neither uses the gradient that style 1 shows.
                assertEquals(style == 2 ? Color.BLACK : Color.TRANSPARENT, ((ColorDrawable) lock.getBackground()).getColor());
                // Both styles are also expected to run under a theme whose windowIsTranslucent is
                // true; the default false makes the check fail if the attribute is missing.
                TypedArray window = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent});
                assertTrue(window.getBoolean(0, false));
            }
        }
    }

    @Test
    public void styleFourFollowsClockActionAndBackgroundSettings() throws Exception {
        preferences.setScreenLockStyle(4);
        preferences.setShowClock(false);
        preferences.setActionIcons(true);
        // Expected background colours, indexed by background minus one: index 0 is unused because
        // background 1 draws a gradient, and 2, 3 and 4 expect black, transparent and black.
        int[] colours = {0, Color.BLACK, Color.TRANSPARENT, Color.BLACK};
        for (int background = 1; background <= 4; background++) {
            preferences.setScreenlockBackground(background);
            ScreenLockActivity activity = screenOn().get();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_kg_overlay).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.keyguard_clock_container).getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.fake_action_container).getVisibility());
            Object drawable = activity.findViewById(R.id.screenLockLayout).getBackground();
            if (background == 1) {
                assertTrue(drawable instanceof GradientDrawable);
            } else {
                // 4 without a stored image falls back to black
                assertEquals(colours[background - 1], ((ColorDrawable) drawable).getColor());
            }
        }

        // The preference is still 4 when the loop ends, so writing the image here lets the next
        // activity load it, where background 4 had given black before.
        File folder = new File(Environment.getExternalStorageDirectory(), ".app_lock");
        // mkdirs returns false if the folder already exists, so this assertion also checks that
        // the test starts with no stored image.
        assertTrue(folder.mkdirs());
        try (FileOutputStream out = new FileOutputStream(new File(folder, "screenlock_bg"))) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The clock and action-icon settings are flipped, so the same activity also checks the
        // opposite visibility of both containers.
        preferences.setShowClock(true);
        preferences.setActionIcons(false);
        ScreenLockActivity activity = screenOn().get();
        assertTrue(activity.findViewById(R.id.screenLockLayout).getBackground() instanceof BitmapDrawable);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.keyguard_clock_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fake_action_container).getVisibility());
    }

    @Test
    public void volumeKeysUnlockAfterABackgroundTapClearsAWrongEntry() {
        ActivityController<ScreenLockActivity> controller = screenOn();
        ScreenLockActivity activity = controller.get();
        // Five presses, up, down, down, up, down, form an entry that does not match 1121, so the
        // activity must stay open.
        key(activity, KeyEvent.KEYCODE_VOLUME_UP);
        key(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
        key(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
        key(activity, KeyEvent.KEYCODE_VOLUME_UP);
        key(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertFalse(activity.isFinishing());

        // The tap on the lock background is expected to clear that entry; without the clear, the
        // next four presses would be added to the wrong digits.
        activity.findViewById(R.id.screenLockLayout).performClick();
        key(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
        key(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
        key(activity, KeyEvent.KEYCODE_VOLUME_UP);
        key(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertTrue(activity.isFinishing());
        // Stopping the activity is what lets the test tell an unlock from a plain close: after an
        // unlock it must send APP_UNLOCKED and must not send the closed-without-unlock action.
        controller.pause().stop();
        assertTrue(broadcasts().contains(ACTION + "APP_UNLOCKED"));
        assertFalse(broadcasts().contains(ACTION + "SCREENLOCK_CLOSED_WITHOUT_UNLOCK"));
        // A single successful unlock is expected to raise the stored count of screen unlocks to
        // exactly 1.
        assertEquals(1, preferences.getScreenUnlockCount());
    }

    @Test
    public void virtualKeysUnlockFromTheColumnsTheirPositionShows() {
        preferences.changeVirtualButtonStatus(true);
        // Position 1 is expected to show only the left column; position 3 is checked below for the
        // right column.
        preferences.setVirtualButtonPosition(1);
        ScreenLockActivity left = screenOn().get();
        assertEquals(View.VISIBLE, left.findViewById(R.id.vbLayoutLeft).getVisibility());
        assertEquals(View.GONE, left.findViewById(R.id.vbLayoutRight).getVisibility());

        preferences.setVirtualButtonPosition(3);
        ScreenLockActivity activity = screenOn().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vbLayoutRight).getVisibility());
        // Presses from both columns go into one entry, and only the fourth press completes the
        // unlocking sequence; after three presses the activity must still be open.
        activity.findViewById(R.id.btnVBKeyDownLeft).performClick();
        activity.findViewById(R.id.btnVBKeyDownRight).performClick();
        activity.findViewById(R.id.btnVBKeyUpRight).performClick();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.btnVBKeyDownLeft).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(broadcasts().contains(ACTION + "APP_UNLOCKED"));
    }

    @Test
    public void leavingWithoutUnlockBringsTheLockBack() {
        // The real service is created and started with flags 0 and start id 1, so its screen-on
        // receiver is live for the broadcast below.
        Robolectric.buildService(AdvancedApplockService.class, new Intent(app, AdvancedApplockService.class))
                .create().startCommand(0, 1);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // The receiver runs on the paused main looper, so idling it is needed before the started
        // activity can be read.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Intent shown = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenLockActivity.class.getName(), shown.getComponent().getClassName());

        // Built from the exact intent the service started, so its flags and extras are the ones
        // used on a device.
        ActivityController<ScreenLockActivity> controller = Robolectric.buildActivity(ScreenLockActivity.class, shown).setup();
        assertTrue(broadcasts().contains(ACTION + "SCREENLOCK_SHOWN"));
        // One press leaves a partial entry, so the lock closes without an unlock.
        key(controller.get(), KeyEvent.KEYCODE_VOLUME_DOWN);
        // A launcher coming to the foreground at the current time is recorded as a usage event
        // before the stop, where the relaunch logic can read it.
        Shadows.shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE))
                .addEvent("com.example.launcher", System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        controller.pause().stop();
        assertTrue(broadcasts().contains(ACTION + "SCREENLOCK_CLOSED_WITHOUT_UNLOCK"));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // After the closed-without-unlock broadcast and another idle, the lock is expected to be
        // started a second time.
        Intent again = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenLockActivity.class.getName(), again.getComponent().getClassName());
        // Companion state is static and can outlive this test in the same JVM, so it is reset at
        // the end.
        CallStateMonitor.Companion.setListening(false);
    }

    @Test
    public void tenSecondHoldOpensRecoveryAndAnEarlierLiftDoesNot() {
        ScreenLockActivity activity = screenOn().get();
        View lock = activity.findViewById(R.id.screenLockLayout);
        ShadowApplication shadowApp = Shadows.shadowOf(app);

        touch(lock, MotionEvent.ACTION_DOWN);
        // The paused looper runs only the messages due within the time given: 9 seconds is short
        // of the 10-second hold.
        Shadows.shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(9));
        touch(lock, MotionEvent.ACTION_UP);
        // The extra 5 seconds brings the total to 14 seconds after the touch down, so any timer
        // the lift failed to cancel would have fired by now.
        Shadows.shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowApp.getNextStartedActivity());

        touch(lock, MotionEvent.ACTION_DOWN);
        // This time the touch is held for a full 10 seconds, which is expected to start
        // SecurityQuestionActivity, marked by the recovery action.
        Shadows.shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Intent recovery = shadowApp.getNextStartedActivity();
        assertEquals(SecurityQuestionActivity.class.getName(), recovery.getComponent().getClassName());
        assertEquals(ACTION + "recoveryFromScreenLock", recovery.getAction());
    }
}
