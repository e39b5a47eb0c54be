/*
 * Handles a tap in ScreenLockWithHome's launcher list. It enables the screen lock, starts or
 * restarts AppLockService, and saves the picked launcher's package as "default_launcher". It then
 * opens ScreenLockSettings with "show_security" set to true and finishes the lock screen.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.calsano.applock.AppLockService;
import com.calsano.applock.ScreenLockSettings;
import com.calsano.applock.ScreenLockWithHome;

public final class LauncherPickListener implements AdapterView.OnItemClickListener {
    private ScreenLockWithHome home;

    public LauncherPickListener(ScreenLockWithHome home) {
        this.home = home;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String packageName = ScreenLockWithHome.getLauncherAdapter(this.home).getLauncher(position).packageName;
        ScreenLockWithHome.getSettings(this.home).putString("screenlock_enabled", "true");
        // Restarts only when the saved "service_running" flag and the live check both say the
        // service runs; otherwise it starts the service, which also covers a stale flag.
        if (ScreenLockWithHome.getSettings(this.home).getBoolean("service_running") && AppLockService.isServiceRunning(this.home.getApplicationContext())) {
            AppLockService.restartLockService(this.home.getApplicationContext());
        } else {
            AppLockService.start(this.home.getApplicationContext());
        }
        ScreenLockWithHome.getSettings(this.home).putString("default_launcher", packageName);
        Intent launchSecurity = new Intent(ScreenLockWithHome.getAppContext(this.home), ScreenLockSettings.class);
        launchSecurity.putExtra("show_security", true);
        this.home.startActivity(launchSecurity);
        this.home.finish();
    }
}
