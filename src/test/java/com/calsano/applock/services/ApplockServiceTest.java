/*
 * Drives ApplockService under Robolectric. start builds and starts the service. toFront fakes a
 * foreground app through the usage-stats shadow and waits in real time until the service reports
 * it as its previous app. lockShown checks whether the lock overlay is among the window manager's
 * views. Tests post settings and lock-list changes as HermesEventBus events, and enter keys by
 * clicking the overlay's two buttons or by sending volume key events. setUp enables the lock with
 * password 1212 and LOCKED on the list; tearDown destroys any service a test started.
 */
package com.calsano.applock.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.calsano.applock.R;
import com.calsano.applock.data.AppPreferenceManager;
import com.calsano.applock.data.LockedAppItem;
import com.calsano.applock.events.LockAppChangedEvent;
import com.calsano.applock.events.SettingsChangedEvent;
import com.calsano.applock.views.FreshPreferences;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import xiaofei.library.hermeseventbus.HermesEventBus;

@RunWith(RobolectricTestRunner.class)
public class ApplockServiceTest {
    /**
     * LOCKED joins the lock list in setUp; OTHER is installed but stays unlocked unless a test
     * locks it.
     */
    private static final String LOCKED = "com.example.locked";
    private static final String OTHER = "com.example.other";

    @Rule
    public final FreshPreferences freshPreferences = new FreshPreferences();

    private Application app;
    private AppPreferenceManager preferences;
    private ServiceController<ApplockService> controller;
    private ApplockService service;
    /**
     * Grows by a second with each foreground entry, so the newest entry always carries the latest
     * last-used time.
     */
    private long lastUsed = System.currentTimeMillis();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Overlay permission is granted up front because the lock is added as a window over other
        // apps.
        ShadowSettings.setCanDrawOverlays(true);
        preferences = AppPreferenceManager.Companion.getInstance(app);
        preferences.changeApplockStatus(true);
        preferences.setPassword("1212");
        preferences.setLockedAppListItem(new LockedAppItem(LOCKED, true, 1));
        // Both packages get a launcher activity so they resolve as launchable apps.
        install(LOCKED);
        install(OTHER);
    }

    @After
    public void tearDown() {
        // destroyTakesItsWindowsAway destroys the service itself and then nulls it, so this block
        // skips that test and no service is destroyed twice.
        if (service != null) {
            // The poll timer stops with the screen; destroying ends the bus subscription.
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            idle();
            controller.destroy();
        }
    }

    @Test
    public void lockedAppInFrontIsCoveredByTheLock() {
        start();
        toFront(LOCKED);
        assertTrue(lockShown());
    }

    @Test
    public void rightKeysUnlockAndWrongOnesDoNot() {
        start();
        toFront(LOCKED);
        // Four volume-up presses do not match the password, so the lock stays.
        for (int i = 0; i < 4; i++) volumeKey(KeyEvent.KEYCODE_VOLUME_UP);
        assertTrue(lockShown());

        // Leaving for OTHER takes the lock down, and returning to LOCKED puts it up again.
        toFront(OTHER);
        assertFalse(lockShown());
        toFront(LOCKED);
        assertTrue(lockShown());
        // The right sequence removes the overlay and records LOCKED as the unlocked package.
        press("1212");
        assertFalse(lockShown());
        assertEquals(LOCKED, service.getUnlockedPackage());
    }

    @Test
    public void lockListEventsTakeEffect() {
        start();
        // Unlocks LOCKED and locks OTHER in the running service, with no restart, as the
        // assertions below confirm.
        HermesEventBus.getDefault().post(new LockAppChangedEvent(LOCKED, false, 1));
        HermesEventBus.getDefault().post(new LockAppChangedEvent(OTHER, true, 1));
        toFront(LOCKED);
        assertFalse(lockShown());
        toFront(OTHER);
        assertTrue(lockShown());
    }

    @Test
    public void settingsEventsTakeEffect() {
        start();
        // The preferences change first; the two events then tell the running service to pick them
        // up, and the overlay checks below show that it did.
        preferences.setPassword("2211");
        preferences.changeVirtualButtonStatus(true);
        preferences.setVirtualButtonPosition(1);
        HermesEventBus.getDefault().post(new SettingsChangedEvent(5));
        HermesEventBus.getDefault().post(new SettingsChangedEvent(4));
        toFront(LOCKED);
        // With position 1, the central button row is visible and aligned left, while the separate
        // left and right rows are hidden.
        LinearLayout buttons = service.getOverlayWrapper().findViewById(R.id.vbLayout);
        assertEquals(View.VISIBLE, buttons.getVisibility());
        assertEquals(View.GONE, service.getOverlayWrapper().findViewById(R.id.vbLayoutLeft).getVisibility());
        assertEquals(View.GONE, service.getOverlayWrapper().findViewById(R.id.vbLayoutRight).getVisibility());
        assertEquals(Gravity.LEFT, buttons.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        // The new password 2211 unlocks, so the password change was read too.
        press("2211");
        assertFalse(lockShown());

        toFront(OTHER);
        preferences.changeApplockStatus(false);
        HermesEventBus.getDefault().post(new SettingsChangedEvent(1));
        addForeground(LOCKED);
        // The expected outcome is no change, so waitFor cannot be used. Ten rounds of 50 ms give
        // the poll about half a second to notice LOCKED, and previousApp staying OTHER shows it
        // did not.
        for (int i = 0; i < 10; i++) {
            sleep(50);
            idle();
        }
        assertEquals(OTHER, service.getPreviousApp());
        assertFalse(lockShown());
    }

    @Test
    public void callStateReachesTheService() {
        // The permission is granted before the service starts. Each setCallState is followed by
        // idle so the change reaches the service through the main looper.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        start();
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle();
        assertTrue(service.getInCall());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle();
        assertFalse(service.getInCall());
    }

    @Test
    public void screenOffForgetsTheUnlock() {
        start();
        toFront(LOCKED);
        press("1212");
        assertEquals(LOCKED, service.getUnlockedPackage());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        // Screen off resets the unlocked package to an empty string.
        assertEquals("", service.getUnlockedPackage());
    }

    @Test
    public void hiddenScreenLockIsCoveredForHalfASecond() {
        preferences.changeScreenLockStatus(true);
        start();
        // After the event with code 7, the screen-lock overlay must be among the windows.
        HermesEventBus.getDefault().post(new SettingsChangedEvent(7));
        idle();
        assertTrue(windowViews().getViews().contains(service.getScreenlockOverlay()));
        // idleFor advances the looper's fake clock by 500 ms, so the removal the service posted
        // runs without a real wait; the typed input is cleared as well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(windowViews().getViews().contains(service.getScreenlockOverlay()));
        assertEquals("", service.getInputBuffer());
    }

    @Test
    public void destroyTakesItsWindowsAway() {
        start();
        toFront(LOCKED);
        controller.destroy();
        // Nulled so tearDown does not destroy the service a second time; the window manager is
        // therefore reached through controller.get().
        service = null;
        assertTrue(Shadow.<ShadowWindowManagerImpl>extract(controller.get().getWindowManager()).getViews().isEmpty());
    }

    private void install(String packageName) {
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        // An activity plus a MAIN/LAUNCHER filter makes the package appear in launcher-intent
        // queries.
        packageManager.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(main, filter);
    }

    private void start() {
        // Calls create, then startCommand with flags 0 and start id 1; idle runs whatever the
        // service posted to the main looper while starting.
        controller = Robolectric.buildService(ApplockService.class).create().startCommand(0, 1);
        service = controller.get();
        idle();
    }

    private void addForeground(String packageName) {
        lastUsed += 1000;
        // The entry spans 0 to Long.MAX_VALUE, so its interval covers the current time, and its
        // last-used time is later than every earlier entry's.
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                UsageStatsBuilder.newBuilder().setPackageName(packageName).setFirstTimeStamp(0)
                        .setLastTimeStamp(Long.MAX_VALUE).setLastTimeUsed(lastUsed).build());
    }

    private void toFront(String packageName) {
        addForeground(packageName);
        // Waits until the service names packageName as its previous app, then idles once more so
        // any work it posted on seeing the change runs before the caller checks the overlay.
        waitFor(() -> packageName.equals(service.getPreviousApp()));
        idle();
    }

    private void press(String keys) {
        for (char key : keys.toCharArray()) {
            // The character 1 clicks the key-down button and any other character clicks key-up, so
            // "1212" is down, up, down, up.
            service.getOverlayWrapper().findViewById(key == '1' ? R.id.btnKeyDown : R.id.btnKeyUp).performClick();
        }
        idle();
    }

    private void volumeKey(int keyCode) {
        // A full press is a down event followed by an up event on the overlay view.
        service.getOverlayWrapper().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        service.getOverlayWrapper().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle();
    }

    private ShadowWindowManagerImpl windowViews() {
        return Shadow.extract(service.getWindowManager());
    }

    private boolean lockShown() {
        // The lock counts as shown while its overlay view is among the views the shadow window
        // manager holds.
        return windowViews().getViews().contains(service.getOverlayWrapper());
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt becomes an assertion failure, so the test fails instead of carrying on
            // early.
            throw new AssertionError(e);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) {
        // At most 200 rounds of 25 ms, about five seconds, before the final assert fails the test.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            sleep(25);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
