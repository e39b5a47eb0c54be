/*
 * Lock screen shown over a locked app. The password is a sequence of 1s and 2s entered with four
 * virtual buttons or the volume keys: down gives 1, up gives 2. Each key appends to
 * enteredPassword and compares it with the stored password. On an exact match the screen
 * broadcasts APP_UNLOCKED with the package name, increments the unlock counter and finishes.
 * Holding a touch on the layout for 10 seconds opens SecurityQuestionActivity for recovery, and
 * tapping the layout clears the input. The activity finishes in onStop, so it does not stay behind
 * other screens.
 */
package com.calsano.applock.views;

import app.lock.core.ads.LockScreenAdListener;
import com.applock.common.util.ImageUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.calsano.applock.R;
import com.calsano.applock.data.AppPreferenceManager;
import com.calsano.applock.data.LockedAppItem;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class LockScreenActivity extends AppCompatActivity {
    /**
     * Comes from the LOCKED_PACKAGE_NAME extra and is sent back in the unlock broadcast.
     */
    public String lockedPackageName = "";
    public AppPreferenceManager appPreferenceManager;
    /**
     * Only grows by appending and is cleared only by a layout tap. With stored "1212", the keys 1,
     * 2, 1, 2 unlock on the fourth key. Starting with 2 can never match until the input is
     * cleared.
     */
    public String enteredPassword = "";
    public String storedPassword = "";
    public AdView adView;
    /**
     * False while a finger is down on the layout. The recovery runnable opens recovery only when
     * this is still false.
     */
    public boolean touchReleased;
    public Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_screen);
        appPreferenceManager = AppPreferenceManager.Companion
                .getInstance(getApplicationContext());
        String savedPassword = appPreferenceManager.getPassword();
        // Throws if no password has been saved, so this screen needs one to exist.
        Intrinsics.checkNotNull(savedPassword);
        storedPassword = savedPassword;
        ((Button) findCachedView(R.id.btnVBKeyUpLeft)).setOnClickListener(new KeypadClickListener(0, this));
        ((Button) findCachedView(R.id.btnVBKeyUpRight)).setOnClickListener(new KeypadClickListener(1, this));
        ((Button) findCachedView(R.id.btnVBKeyDownRight)).setOnClickListener(new KeypadClickListener(2, this));
        ((Button) findCachedView(R.id.btnVBKeyDownLeft)).setOnClickListener(new KeypadClickListener(3, this));
        adView = (AdView) findCachedView(R.id.adView);
        Intrinsics.checkExpressionValueIsNotNull(adView, "adView");
        ((RelativeLayout) findCachedView(R.id.pwLayoutActivity)).setOnClickListener(new KeypadClickListener(4, this));
        // The extra is required; a missing package name makes checkNotNull throw and ends
        // onCreate.
        String pkg = getIntent().getStringExtra("com.calsano.applock.extras.LOCKED_PACKAGE_NAME");
        Intrinsics.checkNotNull(pkg);
        lockedPackageName = pkg;
        AppPreferenceManager preferenceManager = this.appPreferenceManager;
        if (preferenceManager == null)
            Intrinsics.throwUninitializedPropertyAccessException("appPreferenceManager");
        LockedAppItem lockedApplication = preferenceManager.getLockedApplication(pkg);
        // With no stored entry for the package, the background, virtual button and ad setup below
        // are all skipped, leaving the layout as inflated.
        if (lockedApplication != null) {
            // Background 2 is transparent, 3 is the app's stored background image, and anything
            // else is black.
            //Setting background
            if (lockedApplication.getBackground() == 2) {
                ((RelativeLayout) findCachedView(R.id.pwLayoutActivity)).setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorTransparent));
            } else if (lockedApplication.getBackground() == 3) {
                // If loading the stored image fails, the background falls back to black, the same
                // as the default case.
                try {
                    Context applicationContext = getApplicationContext();
                    Intrinsics.checkExpressionValueIsNotNull(applicationContext, "applicationContext");
                    RelativeLayout relativeLayout = (RelativeLayout) findCachedView(R.id.pwLayoutActivity);
                    Intrinsics.checkExpressionValueIsNotNull(relativeLayout, "pwLayoutActivity");
                    relativeLayout.setBackground(ImageUtils.loadBitmapDrawable(applicationContext, lockedApplication.getPackageName()));
                } catch (Exception e) {
                    ((RelativeLayout) findCachedView(R.id.pwLayoutActivity)).setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBlack));
                }
            } else
                ((RelativeLayout) findCachedView(R.id.pwLayoutActivity)).setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBlack));
            if (preferenceManager.getVirtualButtonStatus()) {
                // Position 1 shows only the left buttons, 2 only the right, and 3 both. Any other
                // value leaves both layouts as inflated.
                switch (preferenceManager.getVirtualButtonPosition()) {
                    case 1:
                        findCachedView(R.id.vbLayoutLeft).setVisibility(View.VISIBLE);
                        findCachedView(R.id.vbLayoutRight).setVisibility(View.GONE);
                        break;
                    case 2:
                        findCachedView(R.id.vbLayoutLeft).setVisibility(View.GONE);
                        findCachedView(R.id.vbLayoutRight).setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        findCachedView(R.id.vbLayoutLeft).setVisibility(View.VISIBLE);
                        findCachedView(R.id.vbLayoutRight).setVisibility(View.VISIBLE);
                }
            } else {
                findCachedView(R.id.vbLayoutLeft).setVisibility(View.GONE);
                findCachedView(R.id.vbLayoutRight).setVisibility(View.GONE);

            }
            AdView mAdView = this.adView;
            if (mAdView == null)
                Intrinsics.throwUninitializedPropertyAccessException("mAdView");
            mAdView.setVisibility(View.GONE);
            // Ads load only for non-pro users after at least 5 unlocks. The count resets to 0 when
            // the ad is requested, so the next request needs five more unlocks.
            if (!preferenceManager.hasProVersion()
                    && preferenceManager.getScreenUnlockCount() >= 5) {
                AdRequest.Builder builder = new AdRequest.Builder();
                AdRequest adRequest = builder.build();
                AdView baseAdView = this.adView;
                if (baseAdView == null)
                    Intrinsics.throwUninitializedPropertyAccessException("mAdView");
                baseAdView.loadAd(adRequest);
                preferenceManager.setScreenUnlockCount(0);
            }
            mAdView = this.adView;
            if (mAdView == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mAdView");
            }
            mAdView.setAdListener(new LockScreenAdListener(this));
        }
    }

    /**
     * Process back button action
     * and hide the app.
     */
    @Override
    public void onBackPressed(){
        // Goes to the home screen rather than back to the locked app, then finishes this screen.
        startActivity(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_HOME));
        finish();
        BackPressHandler.handleBackPress();
    }

    /**
     * Process on press events of the
     * volume keys.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key-down events for the volume keys are consumed so the volume does not change. The key
        // is counted on key-up instead.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) return true;
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) return true;
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Process on release events of the
     * volume keys.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            appendKey(1);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            appendKey(2);
            return true;
        }
        // Back goes home and finishes, then the event still passes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_HOME));
            finish();
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Appends the entered key to current string
     * and check with password.
     */
    public final void appendKey(int key) {
        // Only keys 1 and 2 are accepted; any other value is ignored without checking the
        // password.
        if (key == 1){
            enteredPassword += "1";
            checkPassword(); }
        else if (key == 2){
            enteredPassword += "2";
            checkPassword(); }
        else{return;}
    }

    /**
     * Unlocks the app when the entered
     * password matches the stored one.
     */
    public final void checkPassword() {
        // Compared after every key, so the unlock fires on the key that completes the password,
        // with no confirm step.
        if (Intrinsics.areEqual(enteredPassword, storedPassword)) {
            Intent intent = new Intent();
            intent.setAction("com.calsano.applock.action.APP_UNLOCKED");
            intent.setPackage(getPackageName());
            intent.putExtra("com.calsano.applock.extras.LOCKED_PACKAGE_NAME", lockedPackageName);
            // setPackage limits the broadcast to receivers in this app's own package.
            sendBroadcast(intent);
            //Update the unlock count used to decide when to show ads
            // Feeds the ad threshold checked in onCreate.
            appPreferenceManager.setScreenUnlockCount(appPreferenceManager.getScreenUnlockCount() + 1);
            finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the pending recovery timer so it cannot open SecurityQuestionActivity after this
        // screen has left.
        touchReleased = true;
        handler.removeCallbacks(autoRecoveryRunnable);
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        ((RelativeLayout) findCachedView(R.id.pwLayoutActivity)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                //User is touching the screen
                Integer value = null;
                if(event != null) {
                    value = event.getAction();
                }
                // ACTION_DOWN (0) starts the 10-second recovery timer and ACTION_UP (1) or
                // ACTION_CANCEL (3) cancels it. Other actions leave it running.
                if(value == null || value != 0) {
                    if (value != null && (value == 1 || value == 3)) {
                        //Stop the timer
                        touchReleased = true;
                        handler.removeCallbacks(autoRecoveryRunnable);
                    }
                }
                else {
                    // ACTION_DOWN (0) posts the recovery runnable with a 10000 ms delay.
                    touchReleased = false;
                    //Start the timer
                    handler.postDelayed(autoRecoveryRunnable, 10000L);
                }
                return false;
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public final Runnable autoRecoveryRunnable = new Runnable() {
        @Override
        public final void run() {
            // Runs 10 seconds after a touch starts and opens recovery only if no release or cancel
            // has happened since.
            if (!touchReleased) {
                //If the timer runs out start the recovery activity
                Intent intent = new Intent(getApplicationContext(), SecurityQuestionActivity.class);
                // The action tells SecurityQuestionActivity that the request came from the lock
                // screen.
                intent.setAction("com.calsano.applock.action.recoveryFromScreenLock");
                startActivity(intent);
                finish();
            }
        }
    };

    @Override
    public void onNewIntent(Intent newIntent) {
        Intrinsics.checkParameterIsNotNull(newIntent, "newIntent");
        super.onNewIntent(newIntent);
        // Only the layout is inflated again; lockedPackageName, storedPassword and enteredPassword
        // keep their earlier values.
        setContentView(R.layout.activity_lock_screen);
    }

    public HashMap viewCache;

    /**
     * Caches views by id on first lookup. An id with no view stores null, so findViewById is tried
     * again on the next call.
     */
    public View findCachedView(int i) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }
}
