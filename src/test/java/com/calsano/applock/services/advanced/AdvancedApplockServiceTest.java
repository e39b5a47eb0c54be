/*
 * Tests AdvancedApplockService in two modes. With start alone, it polls usage events.
 * startWithAccessibility first lists this app's accessibility service as enabled, and toFront then
 * feeds window events through ApplockAccessibilityService. The service shows the lock by starting
 * LockScreenService, which lockStarted reads from the shadow's queue of started services. Unlocks,
 * lock-list changes and screen changes arrive as broadcasts. setUp enables the lock with password
 * 21 and MAIL locked. Other tests cover the screen-lock activity during calls, stopping itself,
 * wake locks and the call listener.
 */
package com.calsano.applock.services.advanced;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;

import com.calsano.applock.R;
import com.calsano.applock.data.AppPreferenceManager;
import com.calsano.applock.data.LockedAppItem;
import com.calsano.applock.services.ApplockAccessibilityService;
import com.calsano.applock.services.LockScreenService;
import com.calsano.applock.views.FreshPreferences;
import com.calsano.applock.views.ScreenLockActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import applock.app.core.telephony.CallStateMonitor;

@RunWith(RobolectricTestRunner.class)
public class AdvancedApplockServiceTest {
    private static final String MAIL = "com.example.mail";
    private static final String CHAT = "com.example.chat";
    /**
     * Extra key that names the package in show-lock, unlock and item-changed intents.
     */
    private static final String PACKAGE_EXTRA = "com.calsano.applock.extras.LOCKED_PACKAGE_NAME";

    @Rule
    public final FreshPreferences freshPreferences = new FreshPreferences();

    private Application app;
    private AppPreferenceManager preferences;
    private ApplockAccessibilityService accessibility;
    /** Usage events a millisecond apart, so their order is kept. */
    private long eventTime = System.currentTimeMillis() - 10000;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        preferences = AppPreferenceManager.Companion.getInstance(RuntimeEnvironment.getApplication());
        preferences.setPassword("21");
        preferences.changeApplockStatus(true);
        preferences.setLockedAppListItem(new LockedAppItem(MAIL, true, 1));
        // The listening flag sits on CallStateMonitor's companion, so it outlives any one service;
        // each test starts with it false, and the destroy test checks it afterwards.
        CallStateMonitor.Companion.setListening(false);
        // The loop variable hides the app field, hence this.app; each package gets an activity so
        // the package manager knows it.
        for (String app : new String[] {MAIL, CHAT}) {
            Shadows.shadowOf(this.app.getPackageManager()).addActivityIfNotPresent(new ComponentName(app, app + ".Main"));
        }
        // setupService creates the accessibility service, which toFront and the connected test
        // call directly.
        accessibility = Robolectric.setupService(ApplockAccessibilityService.class);
    }

    /** The accessibility service is on, so the service does not poll. */
    private ServiceController<AdvancedApplockService> startWithAccessibility() {
        // AccessibilityServiceInfo offers no public setter for its resolve info, so reflection
        // plants one naming this app's package. The accessibility shadow then reports it as the
        // only enabled service.
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.serviceInfo = new ServiceInfo();
        resolveInfo.serviceInfo.packageName = app.getPackageName();
        ReflectionHelpers.setField(info, "mResolveInfo", resolveInfo);
        Shadows.shadowOf((AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE))
                .setEnabledAccessibilityServiceList(Collections.singletonList(info));
        return start();
    }

    private ServiceController<AdvancedApplockService> start() {
        ServiceController<AdvancedApplockService> controller =
                Robolectric.buildService(AdvancedApplockService.class, new Intent(app, AdvancedApplockService.class));
        // Flags 0 and start id 1; later tests call startCommand again with id 2 to deliver a
        // second start.
        controller.create().startCommand(0, 1);
        return controller;
    }

    private void movedToFront(String pkg) {
        Shadows.shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE))
                .addEvent(pkg, ++eventTime, UsageEvents.Event.MOVE_TO_FOREGROUND);
    }

    /** The app's window comes up: the accessibility service hears it. */
    private void toFront(String pkg) {
        movedToFront(pkg);
        // Both the usage event and the window-state event are sent, so whichever source the
        // service consults names the same app.
        AccessibilityEvent event = new AccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(pkg);
        event.setClassName(pkg + ".Main");
        accessibility.onAccessibilityEvent(event);
        idle();
    }

    private void broadcast(Intent intent) {
        // setPackage limits delivery to this app's receivers, and idle delivers the broadcast
        // before the call returns.
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        idle();
    }

    private static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last start of the lock overlay since the last call, or null. */
    private Intent lockStarted() {
        Intent started;
        Intent lock = null;
        // Draining the queue consumes its entries, so each call sees only starts made since the
        // previous call. The last show-lock start wins and must target LockScreenService.
        while ((started = Shadows.shadowOf(app).getNextStartedService()) != null) {
            if ("com.calsano.applock.action.SHOW_LOCK_SCREEN".equals(started.getAction())) {
                assertEquals(LockScreenService.class.getName(), started.getComponent().getClassName());
                lock = started;
            }
        }
        return lock;
    }

    private String lockedPackage() {
        Intent lock = lockStarted();
        return lock == null ? null : lock.getStringExtra(PACKAGE_EXTRA);
    }

    @Test
    public void pollingShowsTheLockWhenALockedAppComesToTheFront() throws InterruptedException {
        ServiceController<AdvancedApplockService> controller = start();
        movedToFront(MAIL);
        String locked = null;
        // Polling happens in real time, so the test waits up to 40 rounds of 100 ms, about four
        // seconds, idling each round so posted starts can run.
        for (int i = 0; i < 40 && locked == null; i++) {
            Thread.sleep(100);
            idle();
            locked = lockedPackage();
        }
        // Destroyed before the assert so the poll stops even when the assert fails.
        controller.destroy();
        assertEquals(MAIL, locked);
    }

    @Test
    public void accessibilityEventShowsTheLockForLockedAppsOnly() {
        startWithAccessibility();
        toFront(CHAT);
        // CHAT is not locked, so no show-lock start appears.
        assertNull(lockedPackage());
        toFront(MAIL);
        assertEquals(MAIL, lockedPackage());
    }

    @Test
    public void connectedAccessibilityServiceReportsTheWindowInFront() {
        startWithAccessibility();
        movedToFront(MAIL);
        // The active window's root node names MAIL. onServiceConnected is protected, so reflection
        // calls it, and the connect path alone must report MAIL.
        AccessibilityNodeInfo root = new AccessibilityNodeInfo();
        root.setPackageName(MAIL);
        Shadows.shadowOf(accessibility).setRootInActiveWindow(root);
        ReflectionHelpers.callInstanceMethod(accessibility, "onServiceConnected");
        idle();
        assertEquals(MAIL, lockedPackage());
    }

    @Test
    public void rightKeysUnlockAndTheAppThenOpensWithoutTheLock() {
        startWithAccessibility();
        toFront(MAIL);
        // The service's show-lock intent is replayed into a real LockScreenService so its buttons
        // can be pressed.
        Intent show = lockStarted();
        ServiceController<LockScreenService> lock = Robolectric.buildService(LockScreenService.class, show);
        lock.create().startCommand(0, 1);

        // Down then up enters 12 against password 21, so the lock service keeps running.
        lock.get().passwordView.findViewById(R.id.btnVBKeyDownRight).performClick();
        lock.get().passwordView.findViewById(R.id.btnVBKeyUpRight).performClick();
        idle();
        assertFalse(Shadows.shadowOf(lock.get()).isStoppedBySelf());

        // A second start with id 2 reuses the same intent; then the right order, up then down,
        // makes the service stop itself.
        lock.startCommand(0, 2);
        lock.get().passwordView.findViewById(R.id.btnVBKeyUpRight).performClick();
        lock.get().passwordView.findViewById(R.id.btnVBKeyDownRight).performClick();
        idle();
        assertTrue(Shadows.shadowOf(lock.get()).isStoppedBySelf());

        // Once unlocked, MAIL opens without the lock; it is locked again only after CHAT came in
        // between.
        toFront(MAIL);
        assertNull(lockedPackage());
        toFront(CHAT);
        toFront(MAIL);
        assertEquals(MAIL, lockedPackage());
    }

    @Test
    public void withReLockOnScreenOffAnUnlockHoldsUntilTheScreenGoesOff() {
        preferences.changeReLockOnScreenOffStatus(true);
        startWithAccessibility();
        toFront(MAIL);
        assertEquals(MAIL, lockedPackage());
        // The unlock arrives here as an APP_UNLOCKED broadcast for MAIL sent by hand.
        broadcast(new Intent("com.calsano.applock.action.APP_UNLOCKED").putExtra(PACKAGE_EXTRA, MAIL));
        toFront(CHAT);
        toFront(MAIL);
        // With re-lock on screen off set, switching to CHAT and back keeps MAIL unlocked, unlike
        // the previous test.
        assertNull(lockedPackage());

        // Screen off ends the unlock, so after screen on MAIL is locked again.
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        toFront(MAIL);
        assertEquals(MAIL, lockedPackage());
    }

    @Test
    public void screenLockIsNotShownDuringACall() {
        preferences.changeScreenLockStatus(true);
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        startWithAccessibility();
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // getNextStartedActivity consumes its entry, so the null check below sees only starts
        // after this one.
        Intent shown = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenLockActivity.class.getName(), shown.getComponent().getClassName());

        // Ringing is set and delivered before the next screen off and on, so no screen-lock
        // activity is started.
        Shadows.shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle();
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void lockListChangeByBroadcastTakesEffectAtOnce() {
        startWithAccessibility();
        // The first broadcast locks CHAT with background 2; the second unlocks MAIL and carries no
        // background extra.
        broadcast(new Intent("com.calsano.applock.action.APPLOCK_ITEM_CHANGED")
                .putExtra(PACKAGE_EXTRA, CHAT)
                .putExtra("com.calsano.applock.extras.PACKAGE_LOCK_STATUS", true)
                .putExtra("com.calsano.applock.extras.LOCKSCREEN_BACKGROUND", 2));
        broadcast(new Intent("com.calsano.applock.action.APPLOCK_ITEM_CHANGED")
                .putExtra(PACKAGE_EXTRA, MAIL)
                .putExtra("com.calsano.applock.extras.PACKAGE_LOCK_STATUS", false));
        toFront(CHAT);
        Intent lock = lockStarted();
        assertEquals(CHAT, lock.getStringExtra(PACKAGE_EXTRA));
        // A missing extra would read as the default 0; the background must pass from the broadcast
        // into the show-lock start.
        assertEquals(2, lock.getIntExtra("com.calsano.applock.extras.LOCKSCREEN_BACKGROUND", 0));
        toFront(MAIL);
        assertNull(lockedPackage());
    }

    @Test
    public void turningBothLocksOffStopsTheService() {
        ServiceController<AdvancedApplockService> controller = startWithAccessibility();
        assertFalse(Shadows.shadowOf(controller.get()).isStoppedBySelf());
        // Only the app-lock preference is switched off here; after the next start command the
        // service has stopped itself.
        preferences.changeApplockStatus(false);
        controller.startCommand(0, 2);
        assertTrue(Shadows.shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void oneWakeLockPerStartAndDestroyReleasesItAndTheCallListener() {
        preferences.changeScreenLockStatus(true);
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ServiceController<AdvancedApplockService> controller = startWithAccessibility();
        // getLatestWakeLock returns the most recently created wake lock; after a second start, the
        // first must be released and the second held.
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        controller.startCommand(0, 2);
        PowerManager.WakeLock second = ShadowPowerManager.getLatestWakeLock();
        assertFalse(first.isHeld());
        assertTrue(second.isHeld());

        controller.destroy();
        assertFalse(second.isHeld());
        // After destroy, the monitor no longer listens, so a ringing call leaves inCall false.
        assertFalse(CallStateMonitor.Companion.isListening());
        Shadows.shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle();
        assertFalse(controller.get().getInCall());
    }
}
