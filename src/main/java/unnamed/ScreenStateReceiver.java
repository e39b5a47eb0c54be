/*
 * Reacts to screen-on and screen-off broadcasts for the lock service. Screen on clears the stop
 * flag and the current package, then starts the lock service if "service_running" is enabled.
 * Screen off sets the stop flag, clears the unlocked package and stops the alarm-driven service.
 * If the screen lock is enabled and "call_state" is "idle", it also marks the screen lock as not
 * unlocked and launches one of the two screen lock activities.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calsano.applock.AppLockService;
import com.calsano.applock.ScreenLockWithHome;
import com.calsano.applock.ScreenLockWithoutHome;

public final class ScreenStateReceiver extends BroadcastReceiver {
    private AppLockService service;

    public ScreenStateReceiver(AppLockService service) {
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            AppLockService.setStopRequested(false);
            AppLockService.setCurrentPackage(this.service, "");
            if (AppLockService.getPrefs(this.service).isSettingEnabled("service_running")) {
                AppLockService.startLockService(this.service);
            }
        }

        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            AppLockService.setStopRequested(true);
            this.service.clearUnlockedPackage();
            AppLockService.stopAlarmLockService(this.service);
            // Show the screen lock only when no call is in progress
            if (AppLockService.getPrefs(this.service).isSettingEnabled("screenlock_enabled") && AppLockService.getPrefs(this.service).getSetting("call_state").equals("idle")) {
                // The unlocked flag is cleared before the lock activity starts, so the stored
                // state already reads locked when the activity appears.
                AppLockService.getPrefs(this.service).setSetting("screenlock_unlocked", "false");
                Intent lockIntent;
                // "screenlock_methodWithHome" decides which of the two lock activities is
                // launched.
                if (this.service.prefs.isSettingEnabled("screenlock_methodWithHome")) {
                    lockIntent = new Intent(this.service.appContext, ScreenLockWithHome.class);
                } else {
                    lockIntent = new Intent(this.service.appContext, ScreenLockWithoutHome.class);
                }
                lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // Together with FLAG_ACTIVITY_NEW_TASK, which a service context needs to start an
                // activity, CLEAR_TASK clears any existing task of that activity before it starts.
                lockIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                this.service.getApplicationContext().startActivity(lockIntent);
            }
        }
    }
}
