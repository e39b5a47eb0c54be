/*
 * Robolectric tests for the main screen that lists launcher apps for locking and links to the
 * other screens. Before each test three launcher apps are installed in the shadow package manager.
 * shownApps lays out the list and reads each row's label and lock checkbox, and tapApp clicks a
 * row. The tests check order and search, that lock changes are stored and broadcast, that the
 * switches store their settings and start the lock service, and that each button opens its screen
 * and finishes the main screen. lastBroadcast and startedService read what the activity sent to
 * the shadow application.
 */
package com.calsano.applock.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calsano.applock.R;
import com.calsano.applock.data.AppPreferenceManager;
import com.calsano.applock.data.LockedAppItem;
import com.calsano.applock.services.advanced.AdvancedApplockService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public final FreshPreferences freshPreferences = new FreshPreferences();
    private final Application app = RuntimeEnvironment.getApplication();
    private AppPreferenceManager preferences;

    @Before
    public void installApps() {
        // Three apps whose labels sort as Atlas, Bank, Camera, so expected orders can be written
        // out.
        preferences = AppPreferenceManager.Companion.getInstance(app);
        installApp("com.example.camera", "Camera");
        installApp("com.example.bank", "Bank");
        installApp("com.example.atlas", "Atlas");
    }

    private void installApp(String packageName, String label) {
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        // The label set here is the name the list shows.
        packageManager.addActivityIfNotPresent(component).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // The MAIN and LAUNCHER filter is what makes the activity show up as a launcher app.
        packageManager.addIntentFilterForActivity(component, filter);
    }

    /**
     * The ListView creates row views only after layout, so it is measured and laid out 2000 pixels
     * tall to fit all three rows; each row is read as its label, with " (locked)" added when the
     * checkbox is checked.
     */
    private static List<String> shownApps(MainActivity activity) {
        ListView list = activity.findViewById(R.id.lvApps);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            boolean locked = ((CheckBox) row.findViewById(R.id.cbLocked)).isChecked();
            names.add(((TextView) row.findViewById(R.id.tvAppName)).getText() + (locked ? " (locked)" : ""));
        }
        return names;
    }

    private static void tapApp(MainActivity activity, int position) {
        ListView list = activity.findViewById(R.id.lvApps);
        // Lays the list out first so the row view at this position exists when the click is sent.
        shownApps(activity);
        list.performItemClick(list.getChildAt(position), position, position);
    }

    @Test
    public void listShowsOtherLauncherAppsLockedFirst() {
        preferences.setLockedAppListItem(new LockedAppItem("com.example.camera", true, 2));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Camera is locked, so it comes first; the unlocked apps follow in label order.
        assertEquals(Arrays.asList("Camera (locked)", "Atlas", "Bank"), shownApps(activity));
    }

    @Test
    public void searchNarrowsListAndClosingHidesField() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View searchField = activity.findViewById(R.id.search_open_view);

        activity.findViewById(R.id.open_search_button).performClick();
        assertEquals(View.VISIBLE, searchField.getVisibility());
        ((EditText) activity.findViewById(R.id.search_input_text)).setText("BA");
        assertEquals(Arrays.asList("Bank"), shownApps(activity));

        activity.findViewById(R.id.close_search_button).performClick();
        // Hiding happens after a delay, so 500 ms of looper time passes before the field reads as
        // INVISIBLE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.INVISIBLE, searchField.getVisibility());
    }

    @Test
    public void tappingAppLocksItThenUnlocksIt() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Row 0 is Atlas; tapping it stores a locked entry with background 1 and moves Atlas to
        // the top.
        tapApp(activity, 0);
        assertEquals(Arrays.asList("Atlas (locked)", "Bank", "Camera"), shownApps(activity));
        LockedAppItem stored = preferences.getLockedApplication("com.example.atlas");
        assertTrue(stored.isLocked());
        assertEquals(1, stored.getBackground());
        Intent sent = lastBroadcast();
        assertEquals("com.calsano.applock.action.APPLOCK_ITEM_CHANGED", sent.getAction());
        // The change is broadcast only to this app's own package, carrying the package, the lock
        // status and the background.
        assertEquals(app.getPackageName(), sent.getPackage());
        assertEquals("com.example.atlas", sent.getStringExtra("com.calsano.applock.extras.LOCKED_PACKAGE_NAME"));
        assertTrue(sent.getBooleanExtra("com.calsano.applock.extras.PACKAGE_LOCK_STATUS", false));
        assertEquals(1, sent.getIntExtra("com.calsano.applock.extras.LOCKSCREEN_BACKGROUND", 0));

        // A second tap removes the stored entry altogether and broadcasts a lock status of false.
        tapApp(activity, 0);
        assertNull(preferences.getLockedApplication("com.example.atlas"));
        assertFalse(lastBroadcast().getBooleanExtra("com.calsano.applock.extras.PACKAGE_LOCK_STATUS", true));
    }

    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void eachSwitchStoresItsSettingAndLockSwitchesStartService() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The app lock and screen lock switches each store their flag and start
        // AdvancedApplockService.
        activity.findViewById(R.id.swApplock).performClick();
        assertTrue(preferences.getApplockStatus());
        assertEquals(AdvancedApplockService.class.getName(), startedService().getComponent().getClassName());

        activity.findViewById(R.id.swScreenLock).performClick();
        assertTrue(preferences.getScreenLockStatus());
        assertEquals(AdvancedApplockService.class.getName(), startedService().getComponent().getClassName());

        activity.findViewById(R.id.swReLock).performClick();
        assertTrue(preferences.getReLockOnScreenOffStatus());
        // startedService consumes the intents read so far, so null here means the re-lock switch
        // stored its flag without starting the service.
        assertNull(startedService());
    }

    private Intent startedService() {
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void eachRouteOpensItsScreen() {
        // Each row gives a button id, the screen it must open and the expected action, where null
        // means no action.
        Object[][] routes = {
                {R.id.btnChangePassword, PasswordCreateActivity.class, "com.calsano.applock.action.changePassword"},
                {R.id.btnChangeRecovery, SecurityQuestionActivity.class, "com.calsano.applock.action.changeRecovery"},
                {R.id.btnVirtualButtons, VirtualButtonSettings.class, null},
                {R.id.btnHelp, HelpActivity.class, null},
                {R.id.btnUpgrade, UpgradeActivity.class, null}};
        for (Object[] route : routes) {
            // A fresh main screen is built for each route, because every click finishes the one it
            // was made on.
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            activity.findViewById((int) route[0]).performClick();

            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(((Class<?>) route[1]).getName(), started.getComponent().getClassName());
            assertEquals(route[2], started.getAction());
            assertTrue(activity.isFinishing());
        }
    }

    /**
     * With both permissions granted, the permissions screen opened from here finishes at once and
     * returns to the main screen rather than going on to help as on a first run.
     */
    @Test
    public void permissionsRouteReturnsToTheMainScreenWhenBothAreGranted() {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, app.getApplicationInfo().uid,
                app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnPermissions).performClick();

        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), started.getComponent().getClassName());
        PermissionsActivity permissions = Robolectric.buildActivity(PermissionsActivity.class, started).setup().get();
        assertTrue(permissions.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(permissions).getNextStartedActivity().getComponent().getClassName());
    }
}
