/*
 * Loads the launchable apps off the main thread and puts them into the fragment's app list.
 * doInBackground asks the package manager for launcher activities, skips this app's own package,
 * and builds one AppEntry per activity with its label, icon and a locked flag taken from the
 * database. onPostExecute then refills and sorts the list, notifies the adapter, and hides the
 * refresh spinner and the progress view if they are showing.
 */
package unnamed;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.view.View;

import com.calsano.applock.LockedFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class InstalledAppsTask extends AsyncTask<Void, Void, List<AppEntry>> {
    private LockedFragment fragment;

    public InstalledAppsTask(LockedFragment lockedFragment) {
        this.fragment = lockedFragment;
    }

    @Override
    protected final List<AppEntry> doInBackground(Void[] params) {
        return loadApps();
    }

    @Override
    protected final void onPostExecute(List<AppEntry> appEntries) {
        // The existing list object is kept and only its contents are replaced, then sorted by
        // AppEntry's natural order; a null list is left alone.
        if (LockedFragment.getAppList(this.fragment) != null) {
            LockedFragment.getAppList(this.fragment).clear();
            LockedFragment.getAppList(this.fragment).addAll(appEntries);
            Collections.sort(LockedFragment.getAppList(this.fragment));
            LockedFragment.getAdapter(this.fragment).notifyDataSetChanged();
        }
        if (LockedFragment.getRefreshLayout(this.fragment) != null && LockedFragment.getRefreshLayout(this.fragment).isRefreshing()) {
            LockedFragment.getRefreshLayout(this.fragment).setRefreshing(false);
        }
        if (LockedFragment.getProgressView(this.fragment) != null && LockedFragment.getProgressView(this.fragment).getVisibility() == View.VISIBLE) {
            LockedFragment.getProgressView(this.fragment).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected final void onPreExecute() {
    }

    // Lists launchable apps other than this one, marking those already locked
    private List loadApps() {
        PackageManager packageManager = LockedFragment.getContext(this.fragment).getPackageManager();

        Intent intent = new Intent("android.intent.action.MAIN", null);
        intent.addCategory("android.intent.category.LAUNCHER");

        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, 0);
        // This sort by display name only orders the raw query; the final order comes from the
        // AppEntry sort in onPostExecute.
        Collections.sort(resolveInfoList, new ResolveInfo.DisplayNameComparator(packageManager));

        ArrayList<String> lockedPackages = LockedFragment.getDatabase(this.fragment).getLockedApps();
        List<AppEntry> apps = new ArrayList<>();

        // This app's own package is excluded, so it never appears as an app that can be locked.
        String currentPkg = LockedFragment.getContext(this.fragment).getPackageName();

        for (ResolveInfo resolveInfo : resolveInfoList) {
            // If loading one activity's label or icon throws, only that entry is skipped and the
            // loop goes on.
            try {
                if (!currentPkg.equals(resolveInfo.activityInfo.packageName)) {
                    AppEntry entry = new AppEntry();
                    CharSequence label = resolveInfo.activityInfo.loadLabel(packageManager);
                    entry.label = label.toString();
                    entry.packageName = resolveInfo.activityInfo.packageName;
                    entry.icon = resolveInfo.loadIcon(packageManager);
                    // An app counts as locked when its package name is in the database's list. An
                    // app with two launcher activities yields two entries with the same package.
                    entry.locked = lockedPackages.contains(resolveInfo.activityInfo.packageName);
                    apps.add(entry);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return apps;
    }
}
