/*
 * On a swipe-to-refresh gesture, starts a new InstalledAppsTask, which reloads the app list and
 * turns the refresh indicator off when it finishes.
 */
package unnamed;

import android.support.v4.widget.SwipeRefreshLayout;

import com.calsano.applock.LockedFragment;

public final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private LockedFragment fragment;

    public RefreshListener(LockedFragment lockedFragment) {
        this.fragment = lockedFragment;
    }

    @Override
    public final void onRefresh() {
        new InstalledAppsTask(this.fragment).execute();
    }
}
