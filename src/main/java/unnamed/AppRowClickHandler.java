/*
 * Handles clicks inside one row of the locked-apps list, taking the row's AppEntry from the
 * fragment's list by position. A tap on the detail area switches the app between locked and
 * unlocked, both in the database and on the entry, and then restarts the lock service when it is
 * running and enabled. The radio buttons store the chosen lock background, and the custom choice
 * opens an image picker whose result comes back to the fragment under request code 1. Before a
 * stored custom background is replaced or the lock removed, the fragment's custom background is
 * cleared and the package's file under /sdcard/.app_lock is deleted.
 */
package unnamed;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import com.calsano.applock.AppLockService;
import com.calsano.applock.LockedFragment;
import com.calsano.applock.R;

public final class AppRowClickHandler implements OnRowClickListener {
    private LockedFragment fragment;

    public AppRowClickHandler(LockedFragment lockedFragment) {
        this.fragment = lockedFragment;
    }

    @Override
    public final void onItemClick(View view, int position) {
        // Every case needs the package name, so it is read before branching; position must be a
        // valid index into the fragment's list.
        String packageName = ((AppEntry) LockedFragment.getAppList(this.fragment).get(position)).packageName;
        switch (view.getId()) {
            case R.id.linear_detail:
                boolean isLocked = ((AppEntry) LockedFragment.getAppList(this.fragment).get(position)).locked;

                if (isLocked) {
                    // Only a custom background has an image file on disk, so the file is deleted
                    // only in that case.
                    if (LockedFragment.getDatabase(this.fragment).getBackground(packageName).equals("custom")) {
                        LockedFragment.clearCustomBackground(this.fragment);
                        AppPrefs.deleteFile("/sdcard/.app_lock/" + packageName);
                    }

                    SQLiteDatabase database = LockedFragment.getDatabase(this.fragment).getWritableDatabase();
                    // The delete runs in a transaction. If it throws, the error is logged and
                    // endTransaction runs without the success mark, so the delete is rolled back;
                    // the entry's flag below is cleared either way.
                    database.beginTransaction();

                    try {
                        database.delete("LockedApplications", "PackageName= ?", new String[]{packageName});
                        database.setTransactionSuccessful();
                    } catch (Exception e) {
                        Log.d("DatabaseHelper", "Unable to delete recode");
                    } finally {
                        database.endTransaction();
                    }
                    ((AppEntry) LockedFragment.getAppList(this.fragment).get(position)).locked = false;
                } else {
                    // A newly locked app is saved with the "black" background, which matches the
                    // button that PackageViewHolder checks when a row becomes locked.
                    LockedFragment.getDatabase(this.fragment).saveLockedApp(new LockedApp(packageName, "black"));
                    ((AppEntry) LockedFragment.getAppList(this.fragment).get(position)).locked = true;
                }

                // The restart needs both conditions: the service must really be running and
                // "service_running" must be enabled. A running service is then restarted after the
                // locked set changes.
                if (AppLockService.isServiceRunning(LockedFragment.getContext(this.fragment)) && LockedFragment.getDatabase(this.fragment).isSettingEnabled("service_running")) {
                    AppLockService.restartLockService(LockedFragment.getContext(this.fragment));
                }
                break;
            case R.id.rb_black:
                if (LockedFragment.getDatabase(this.fragment).getBackground(packageName).equals("custom")) {
                    LockedFragment.clearCustomBackground(this.fragment);
                    AppPrefs.deleteFile("/sdcard/.app_lock/" + packageName);
                }

                // This is the same save call used for locking, here with the chosen background
                // value.
                LockedFragment.getDatabase(this.fragment).saveLockedApp(new LockedApp(packageName, "black"));
                break;
            case R.id.rb_none:
                if (LockedFragment.getDatabase(this.fragment).getBackground(packageName).equals("custom")) {
                    LockedFragment.clearCustomBackground(this.fragment);
                    AppPrefs.deleteFile("/sdcard/.app_lock/" + packageName);
                }

                LockedFragment.getDatabase(this.fragment).saveLockedApp(new LockedApp(packageName, "none"));
                break;
            case R.id.rb_custom:
                // When isCustomAllowed is false, the click stores nothing and opens no picker.
                if (LockedFragment.isCustomAllowed(this.fragment)) {
                    // The package is recorded on the fragment before the picker starts, because
                    // the picked image only arrives later, through the fragment's activity result
                    // with request code 1.
                    LockedFragment.setPendingPackage(this.fragment, packageName);
                    Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    try {
                        // If no activity can handle the chooser, the exception is printed and the
                        // click has no further effect.
                        this.fragment.startActivityForResult(Intent.createChooser(intent, "Select File"), 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                break;
        }
    }
}
