/*
 * Handles ad events for ScreenLockWithoutHome: when the ad is closed or leaves the app, it resets
 * "lock_count_inter" to "0" in its preferences and finishes the lock activity.
 */
package unnamed;

import com.calsano.applock.ScreenLockWithoutHome;

public final class WithoutHomeAdListener extends AdEventListener {
    private ScreenLockWithoutHome home;

    public WithoutHomeAdListener(ScreenLockWithoutHome home) {
        this.home = home;
    }

    @Override
    public final void onAdClosed() {
        ScreenLockWithoutHome.getPreferences(this.home).putString("lock_count_inter", "0");
        this.home.finish();
    }

    @Override
    public final void onAdLeftApp() {
        super.onAdLeftApp();
        ScreenLockWithoutHome.getPreferences(this.home).putString("lock_count_inter", "0");
        this.home.finish();
    }

    @Override
    public final void onAdLoaded() {
        super.onAdLoaded();
    }
}
