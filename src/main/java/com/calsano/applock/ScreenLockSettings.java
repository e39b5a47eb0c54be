/*
 * Settings screen for the lock screen. onCreate loads stored values from AppLockDatabase into the
 * switches and labels, and only then attaches listener objects built with this activity. The
 * static methods below let code outside the class reach its private fields and run the enable and
 * disable flows. Two static flags record a pending overlay or storage request. onPause closes the
 * screen unless an overlay request is pending, and onResume offers the overlay dialog again after
 * the user returns. onActivityResult downsamples a picked image, saves it as the lock background
 * and records that choice.
 */
package com.calsano.applock;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import unnamed.WallpaperSelectionCallback;
import unnamed.WallpaperDialogClickListener;
import unnamed.ScreenLockToggleListener;
import unnamed.StyleDialogClickListener;
import unnamed.LockScreenDismissCallback;
import unnamed.SetPasswordCallback;
import unnamed.OverlayPermissionListener;
import unnamed.ReturnToMainCancelListener;
import unnamed.UnlockConfirmCallback;
import unnamed.DialogDismissCallback;
import unnamed.SetPasswordDialogCallback;
import unnamed.BackClickListener2;
import unnamed.ShowClockToggleListener;
import unnamed.ShowActionToggleListener;
import unnamed.WallpaperPickerClickListener;
import unnamed.AppPrefs;
import unnamed.AppLockDatabase;

/**
 * Leaving this activity for any reason other than a pending overlay request closes it, because
 * onPause calls finish.
 */
public class ScreenLockSettings extends AppCompatActivity {

    //Layout Views
    private SwitchCompat switchScreenLock;
    private SwitchCompat switchClock;
    private SwitchCompat switchFakeAction;
    private TextView txtBackgroundHint;
    private TextView txtWallpaper;
    /**
     * Extra options shown only when the stored screenlock_style is 3.
     */
    private LinearLayout customLayout;
    /**
     * Set from MyApplication.getInstance() rather than this activity, so it can be used without
     * holding the activity.
     */
    private Context appContext;

    /**
     * Built once in onCreate and handed out through getStyleChoiceCallback.
     */
    private MaterialDialog.ListCallbackSingleChoice styleChoiceCallback;
    private Toolbar toolbar;
    /**
     * Static, so the values are shared by every instance and survive recreating the activity
     * within the same process. markOverlayRequested sets the first flag. onActivityResult clears
     * both flags, and onResume clears the first.
     */
    private static boolean overlayRequested = false;
    private static boolean storageRequested = false;



    /**
     * Holds all persisted settings: the enabled flag, style, background index, clock and action
     * toggles, and launcher state.
     */
    private AppLockDatabase settingsStore;
    /**
     * Writes the chosen background bitmap to storage.
     */
    private AppPrefs imageSaver;


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Request code 10 is the one used by checkStoragePermission. Other codes are ignored.
        switch (requestCode) {
            case 10: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A granted storage permission ends this app's whole process at once. A denied
                    // or empty result does nothing.
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
                return;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("ScreenLock", "OnActivityResult,");
        // Any return from another activity clears both pending-request flags. The next onPause can
        // then finish this screen again.
        overlayRequested = false;
        storageRequested = false;
        // Only a successful result for request code 1 is handled. A cancelled pick leaves the
        // stored background unchanged.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            try {
                String path;
                // A file URI already carries a usable path. Other URIs are resolved through the
                // MediaStore DATA column of the first row.
                if (uri.toString().startsWith("file:///")) {
                    path = uri.getPath();
                } else {
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                    try {
                        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        path = cursor.getString(columnIndex);
                    } finally {
                        // The cursor is closed even when the column is missing and
                        // getColumnIndexOrThrow throws.
                        cursor.close();
                    }
                }
                final DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                final int height = metrics.heightPixels;
                final int width = metrics.widthPixels;
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first decode reads only the image size, so the full image is not loaded into
                // memory just to measure it.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                // Calculate inSampleSize
                options.inSampleSize = calculateInSampleSize(options, width, height);
                options.inJustDecodeBounds = false;
                // The second decode produces a bitmap reduced by inSampleSize to roughly screen
                // size.
                Bitmap bitmap = BitmapFactory.decodeFile(path, options);

                imageSaver.saveBitmapToFolder("/.app_lock/", "screenlock_bg", bitmap);
                // Background index 3 marks a custom image. onCreate uses the same stored index to
                // pick the hint text.
                settingsStore.setSetting("screenlock_background", "3");
                Log.d("ScreenLock", "OnActivityResult,");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Returns a power of two for BitmapFactory. The result keeps the decoded image at least as
     * large as the requested size in both dimensions. Example: outHeight 4000, outWidth 3000,
     * reqHeight 1920, reqWidth 1080 gives halves 2000 and 1500. At 1 both halves exceed the
     * request, so the value becomes 2. At 2, 1000 is not greater than 1920, so 2 is returned and
     * the image decodes at 2000 by 1500. An image no larger than the request returns 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        //On large images
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.screenlocksettings);
        // The activity context is still passed where dialogs need it; appContext serves settings,
        // colors and services.
        appContext = MyApplication.getInstance();
        toolbar = (Toolbar) findViewById(R.id.screenlock_toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitle(this.getResources().getString(R.string.txt_screenlock));
        this.setSupportActionBar(toolbar);
        // Java assertions are normally off on Android, so this line does not stop execution if no
        // action bar is set.
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new BackClickListener2(this));
        overlayRequested = false;
        switchScreenLock = (SwitchCompat) findViewById(R.id.switch_screenlock);
        TextView screenLockStyleTitle = (TextView) findViewById(R.id.txt_style);
        customLayout = (LinearLayout) findViewById(R.id.custom_layout);

        imageSaver = new AppPrefs(appContext);
        settingsStore = AppLockDatabase.getInstance(appContext);
        //If the screen lock setting is on and the service is running set the lock switch to checked
        if (settingsStore.isSettingEnabled("screenlock_enabled")) {
            if (AppLockService.isServiceRunning(appContext)) {
                switchScreenLock.setChecked(true);
                toolbar.setBackgroundColor(ContextCompat.getColor(appContext, R.color.tb_unlocked));
            }
        }
        // Any style other than 3 hides the custom options.
        if (settingsStore.getIntSetting("screenlock_style") == 3) {
            customLayout.setVisibility(View.VISIBLE);
        } else {
            customLayout.setVisibility(View.GONE);
        }


        switchClock = (SwitchCompat) findViewById(R.id.switch_clock);
        switchFakeAction = (SwitchCompat) findViewById(R.id.switch_fake_action);
        if (settingsStore.isSettingEnabled("show_clock"))
            switchClock.setChecked(true);
        if (settingsStore.isSettingEnabled("show_action"))
            switchFakeAction.setChecked(true);
        // Listeners are attached after the saved values are applied, so the setChecked calls above
        // do not trigger them.
        switchClock.setOnCheckedChangeListener(new ShowClockToggleListener(this));
        switchFakeAction.setOnCheckedChangeListener(new ShowActionToggleListener(this));

        //region EVENTS

        this.styleChoiceCallback = new WallpaperSelectionCallback(this);

        txtWallpaper = (TextView)findViewById(R.id.txt_wallpaper);
        txtWallpaper.setOnClickListener(new WallpaperPickerClickListener(this));
        txtBackgroundHint = (TextView) findViewById(R.id.txt_background_hint);
        // The stored background integer indexes directly into screenlock_background_array. A
        // stored value outside that array's bounds would throw here.
        txtBackgroundHint.setText(this.appContext.getResources().getStringArray(R.array.screenlock_background_array)[settingsStore.getIntSetting("screenlock_background")]);
        txtBackgroundHint.setOnClickListener(new WallpaperDialogClickListener(this));
        switchScreenLock.setOnCheckedChangeListener(new ScreenLockToggleListener(this));
        screenLockStyleTitle.setOnClickListener(new StyleDialogClickListener(this));
        //endregion
        //If the passed intent is not null and requests the security dialog to be shown then show it
        if (AppLockDatabase.getInstance(appContext).isSettingEnabled("screenlock_methodWithHome") && getIntent() != null && getIntent().getBooleanExtra("show_security", false)) {
            // An unsecured device gets the overlay permission dialog. A secured one is asked about
            // a password, with different callbacks than those in enableScreenLock.
            if (isDeviceNotSecure(appContext)) {
                showOverlayPermissionDialog();
            } else {
                new MaterialDialog.Builder(this)
                        .content(R.string.content_security)
                        .positiveText(R.string.txt_yes)
                        .onPositive(new SetPasswordCallback(this))
                        .negativeText(R.string.txt_no)
                        .onNegative(new LockScreenDismissCallback(this))
                        .show();
            }
        }
    }


    public static AppLockDatabase getSettingsStore(ScreenLockSettings ctx) {
        return ctx.settingsStore;
    }

    /**
     * Sets overlayRequested to true and returns true, whatever the argument. This keeps onPause
     * from finishing the activity while the user is on another screen, and makes onResume show the
     * overlay dialog again.
     */
    public static boolean markOverlayRequested(boolean val) {
        overlayRequested = true;
        return true;
    }


    /**
     * Below API 23, or when storage write permission is already granted, returns true. Otherwise
     * it starts a runtime request with code 10, which onRequestPermissionsResult handles, and
     * returns false at once, before the user answers.
     */
    public static boolean checkStoragePermission(ScreenLockSettings ctx) {
        boolean permitted = true;
        if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(ctx.appContext, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ctx.requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
            permitted = false;
        }
        return permitted;
    }

    /**
     * Sets storageRequested to true and returns true, whatever the argument. onActivityResult
     * clears it again.
     */
    public static boolean markStorageRequested(boolean val) {
        storageRequested = true;
        return true;
    }

    public static Context getAppContext(ScreenLockSettings ctx) {
        return ctx.appContext;
    }

    public static TextView getBackgroundHint(ScreenLockSettings ctx) {
        return ctx.txtBackgroundHint;
    }

    public static Toolbar getToolbar(ScreenLockSettings ctx) {
        return ctx.toolbar;
    }

    public static MaterialDialog.ListCallbackSingleChoice getStyleChoiceCallback(ScreenLockSettings ctx) {
        return ctx.styleChoiceCallback;
    }

    public static SwitchCompat getScreenLockSwitch(ScreenLockSettings ctx) {
        return ctx.switchScreenLock;
    }

    /**
     * The enabled flag is saved first, so a service started or restarted here already sees it.
     */
    public static void enableScreenLock(ScreenLockSettings ctx) {
        ctx.settingsStore.setSetting("screenlock_enabled", "true");
        // A restart happens only when both the stored service_running flag and the live check
        // agree. Otherwise a fresh start is issued.
        if (ctx.settingsStore.isSettingEnabled("service_running") && AppLockService.isServiceRunning(ctx.appContext))
            AppLockService.restartLockService(ctx.appContext);
        else
            AppLockService.start(ctx.appContext);
        ctx.toolbar.setBackgroundColor(ContextCompat.getColor(ctx.appContext, R.color.tb_unlocked));

        // After enabling, an unsecured device is offered the overlay permission. A secured one is
        // asked whether to set a password.
        if (isDeviceNotSecure(ctx.appContext))
            ctx.showOverlayPermissionDialog();
        else
            new MaterialDialog.Builder(ctx)
                    .content(R.string.content_security)
                    .positiveText(R.string.txt_yes)
                    .onPositive(new SetPasswordDialogCallback(ctx))
                    .negativeText(R.string.txt_no)
                    .onNegative(new DialogDismissCallback(ctx))
                    .show();

    }

    public static void disableScreenLock(ScreenLockSettings ctx) {
        // When ScreenLockWithHome is not the default home, the user gets an explanatory dialog
        // instead of the launcher reset. The settings below then stay unchanged.
        if (!ScreenLockWithHome.isDefaultHome(ctx.appContext)) {
            new MaterialDialog.Builder(ctx)
                    .positiveText(R.string.txt_ok)
                    .customView(R.layout.dialog_def, true)
                    .onPositive(new UnlockConfirmCallback(ctx))
                    .cancelListener(new ReturnToMainCancelListener(ctx))
                    .show();
        } else {
            // Clears the stored launcher and marks the lock unlocked before showing the home
            // chooser, then closes this screen.
            ctx.settingsStore.setSetting("default_launcher", "");
            ctx.settingsStore.setSetting("screenlock_unlocked", "true");
            restoreDefaultLauncher(ctx.appContext);
            ctx.toolbar.setBackgroundColor(ContextCompat.getColor(ctx.appContext, R.color.tb_unlocked));
            ctx.finish();
        }
    }

    public static LinearLayout getCustomLayout(ScreenLockSettings ctx) {
        return ctx.customLayout;
    }


    /**
     * Enables ScreenLockWithHome as launcher and shows the home chooser
     * by briefly enabling the FakeHome component.
     */
    public static void restoreDefaultLauncher(Context ctx) {
        PackageManager pm = ctx.getPackageManager();

        //set new launcher
        pm.setComponentEnabledSetting(new ComponentName(ctx, ScreenLockWithHome.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        //enable the fake home component
        final ComponentName fakeHandle = new ComponentName(ctx, FakeHome.class);
        pm.setComponentEnabledSetting(fakeHandle,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        final Intent selector = new Intent(Intent.ACTION_MAIN);
        selector.addCategory(Intent.CATEGORY_HOME);
        // FLAG_ACTIVITY_NEW_TASK is required because callers may pass a non-activity context such
        // as the application context.
        selector.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        ctx.startActivity(selector);

        //disable the fake home component again
        pm.setComponentEnabledSetting(fakeHandle,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

    }

    /**
     * Returns true when the device has no secure lock. API 23 and later ask KeyguardManager
     * directly. Older versions call the hidden LockPatternUtils.isLockScreenDisabled through
     * reflection.
     */
    private static boolean isDeviceNotSecure(Context context) {
        boolean res = true;
        if (Build.VERSION.SDK_INT >= 23) {
            KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            res = !km.isDeviceSecure();
        } else {
            try {
                @SuppressLint("PrivateApi") Class<?> lockPatternClass = Class.forName("com.android.internal.widget.LockPatternUtils");
                Object lockPatternUtils = lockPatternClass.getConstructor(Context.class).newInstance(context);
                Method method = lockPatternClass.getMethod("isLockScreenDisabled");
                try {
                    // The reflected result is turned into a string and then parsed, so only the
                    // text "true" (case-insensitive) gives true. If the invoked method throws, the
                    // result stays at its default of true.
                    res = Boolean.valueOf(String.valueOf(method.invoke(lockPatternUtils)));
                } catch (InvocationTargetException e) {
                }
            } catch (Exception e) {
                e.printStackTrace();
                // If the class, constructor or method cannot be found or created, the device is
                // treated as secure.
                res = false;
            }
        }
        return res;
    }

    /**
     * Shows a dialog only on API 23 and later, and only while overlay permission is missing.
     * Otherwise it does nothing.
     */
    public final void showOverlayPermissionDialog() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(appContext)) {
                new MaterialDialog.Builder(this)
                        .title(R.string.txt_permission)
                        .content(R.string.txt_permission_content)
                        .positiveText(R.string.txt_yes)
                        .onPositive(new OverlayPermissionListener(this))
                        .negativeText(R.string.txt_no)
                        .show();
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Whenever overlayRequested is set, whether or not storageRequested is, API 21 and later
        // clear it and offer the overlay dialog again. Clearing it first means a later pause
        // without a new request will finish the activity.
        if (overlayRequested && storageRequested) {
            if (Build.VERSION.SDK_INT >= 21) {
                overlayRequested = false;
                showOverlayPermissionDialog();
            }
        } else if (overlayRequested) {
            if (Build.VERSION.SDK_INT >= 21) {
                overlayRequested = false;
                showOverlayPermissionDialog();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Covers the home button, opening another app, and also the chooser started by
        // restoreDefaultLauncher.
        if (!overlayRequested)
            finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes this activity, and MainActivity is then opened in its
        // place.
        startActivity(new Intent(this.appContext, MainActivity.class));
    }


    @Override
    public void onDestroy() {
        if (switchScreenLock != null) {
            // The listener is detached before the field is nulled, so no toggle callback can reach
            // this activity while it is being destroyed.
            switchScreenLock.setOnCheckedChangeListener(null);
            switchScreenLock = null;
        }
        super.onDestroy();
    }
}
