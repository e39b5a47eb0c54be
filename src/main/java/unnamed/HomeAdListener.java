/*
 * Handles ad events for ScreenLockWithHome: when the ad is closed or leaves the app, it resets
 * "lock_count_inter" to "0" and finishes the lock activity.
 */
package unnamed;

import com.calsano.applock.ScreenLockWithHome;

public final class HomeAdListener extends AdEventListener {
    private ScreenLockWithHome home;

    public HomeAdListener(ScreenLockWithHome home) {
        this.home = home;
    }

    @Override
    public final void onAdClosed() {
        ScreenLockWithHome.getSettings(this.home).putString("lock_count_inter", "0");
        this.home.finish();
    }

    @Override
    public final void onAdLeftApp() {
        super.onAdLeftApp();
        ScreenLockWithHome.getSettings(this.home).putString("lock_count_inter", "0");
        this.home.finish();
    }

    @Override
    public final void onAdLoaded() {
        super.onAdLoaded();
    }
}
