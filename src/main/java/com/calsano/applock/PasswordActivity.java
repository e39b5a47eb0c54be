/*
 * Runs the lock screen for the package named in the launching intent's "package" extra. Each
 * release of volume down or volume up adds a digit, 1 or 2, to enteredPassword and raises
 * enteredCount. When the count reaches the stored "pw_count", verifyPassword compares the number
 * with the stored "password". On a match it records the package as unlocked and finishes. onStart
 * zeroes the counters and applies the background and virtual-key settings, so input starts over
 * each time the screen comes to the front. The static accessors let listener and callback objects,
 * built with this activity, read and change its private counters, handler, recovery task and
 * preferences.
 */
package com.calsano.applock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;

import unnamed.ForcedLockRunnable;
import unnamed.LockCountResetTimer;
import unnamed.ResetInputListener;
import unnamed.LockDelayTouchListener;
import unnamed.Digit2ClickListener;
import unnamed.Digit1ClickListener;
import unnamed.DismissDialogCallback;
import unnamed.SecurityAnswerCallback;
import unnamed.AppPrefs;
import unnamed.AppLockDatabase;
import unnamed.AdSizeConfig;

/*
	Lock screen shown over a locked app. The password is entered with the volume keys
	(or the virtual buttons) and the app is released once it matches the stored one.
*/
public class PasswordActivity extends Activity{
	// Utility
	private Context appContext;
	/**
	 * Fetched in onStart and used only by verifyPassword for the running-task lookup.
	 */
	private ActivityManager activityManager;
	private AppLockDatabase prefs;
	/**
	 * Package name read from the intent extra in onStart. It names the custom background file, is
	 * stored as unlocked_package and is used to look up the relaunch intent.
	 */
	private String lockedPackage;
	
	// Layout items
	private RelativeLayout layout;
	/**
	 * Answer field of the most recent recovery dialog, read back through getRecoveryAnswer.
	 */
	private EditText recoveryAnswer;
	public MaterialDialog dialog;
	/**
	 * Bitmap decoded for a custom background, held so onDestroy can recycle it.
	 */
	private Bitmap background;
	private AdView adView;

	// Security admin
	private int buttonCount, enteredCount, enteredPassword,
	pwCount, buttonPassword;
	/**
	 * Created in onCreate and set to null in onDestroy. getHandler and setHandler let other
	 * objects use or replace it.
	 */
	private Handler handler;
	/**
	 * Built once per instance in onCreate, while the counters are reset on every onStart.
	 */
	private Runnable recoveryTask;

	public static int setEnteredPassword(PasswordActivity activity, int value) {
		activity.enteredPassword = value;
		return value;
	}

	public static Handler setHandler(PasswordActivity activity, Handler value) {
		activity.handler = value;
		return value;
	}

	/* Ask the security question so the user can unlock without the password */
	public static void showRecoveryDialog(PasswordActivity activity) {
		// Nothing happens unless a non-empty security question is stored.
		if (!activity.prefs.getString("security_question").equals("")) {
			// With cancelable(false) only the OK or Cancel action can close the dialog. It is kept
			// in the public dialog field, where other code can reach it.
			activity.dialog = new MaterialDialog.Builder(activity).customView(R.layout.dialog_recovery, true)
					.positiveText(R.string.txt_ok).onPositive(new SecurityAnswerCallback(activity)).negativeText(R.string.txt_cancel)
					.onNegative(new DismissDialogCallback(activity)).cancelable(false).build();
			((TextView) activity.dialog.getCustomView().findViewById(R.id.txt_recovery_question))
					.setText(activity.prefs.getString("security_question"));
			activity.recoveryAnswer = (EditText) activity.dialog.getCustomView().findViewById(R.id.et_recovery_answer);
			activity.dialog.show();
		}
	}

	public static int setButtonPassword(PasswordActivity activity, int value) {
		activity.buttonPassword = value;
		return value;
	}

	public static AppLockDatabase getPrefs(PasswordActivity activity) {
		return activity.prefs;
	}

	public static int setEnteredCount(PasswordActivity activity, int value) {
		activity.enteredCount = value;
		return value;
	}

	public static Runnable getRecoveryTask(PasswordActivity activity) {
		return activity.recoveryTask;
	}

	/* Always resets the button count to zero */
	public static int resetButtonCount(PasswordActivity activity, int value) {
		activity.buttonCount = 0;
		return 0;
	}

	public static Handler getHandler(PasswordActivity activity) {
		return activity.handler;
	}

	/**
	 * Pre-increments, so the new count is returned: from 0 the first call returns 1.
	 */
	public static int incrementButtonCount(PasswordActivity activity) {
		return ++activity.buttonCount;
	}

	/**
	 * Lets outside objects run the private check on a whole entered number, such as 212 for up,
	 * down, up.
	 */
	public static void checkPassword(PasswordActivity activity, int value) {
		activity.verifyPassword(value);
	}

	public static int getButtonPassword(PasswordActivity activity) {
		return activity.buttonPassword;
	}

	public static int getPwCount(PasswordActivity activity) {
		return activity.pwCount;
	}

	public static int getButtonCount(PasswordActivity activity) {
		return activity.buttonCount;
	}

	public static EditText getRecoveryAnswer(PasswordActivity activity) {
		return activity.recoveryAnswer;
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
    	overridePendingTransition(R.anim.right_in_fast, R.anim.left_out_fast);
		setContentView(R.layout.pw_activity);
		
		// The application object, not the activity, serves as context for the preferences store
		// and resources.
		appContext = MyApplication.getInstance();
		layout = (RelativeLayout) findViewById(R.id.pw_layout);
		
		initRecoveryTask();
		handler = new Handler();
		prefs = AppLockDatabase.getInstance(appContext);
		prefs.isSettingEnabled("ispro");

		// Banner ad once the lock count reaches five; this block never runs
		if(1 == 0){
			// The incremented count is written back before the threshold test, so every creation
			// counts once.
			int lockCount = prefs.getIntSetting("lock_count") + 1;

			prefs.setSetting("lock_count",Integer.toString(lockCount));

			if(lockCount >= 5){
				try{
					// Any problem while loading the ad is ignored
					adView = new AdView(appContext);
					adView.setAdSize(AdSizeConfig.BANNER_SIZE);
					adView.setAdUnitId(appContext.getResources().getString(R.string.banner_unitid));
					adView.setAdListener(new LockCountResetTimer(this));

					RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT
							);

					param.addRule(RelativeLayout.ALIGN_PARENT_TOP);

					layout.addView(adView,param);
					AdRequest request = new AdRequest.Builder().addTestDevice("39650CE4B49D136DAA03180F9F4AC7D0").build();
					adView.loadAd(request);
				}
			catch(Exception ex){
			ex.printStackTrace();
		}
	}
}
}

public final void initRecoveryTask() {
	// Runnable that asks the security question after a long hold
	recoveryTask = new ForcedLockRunnable(this);
}

@SuppressLint("NewApi")
@Override
protected void onStart() {
	super.onStart();
	// Requires the launching intent to carry extras with a "package" string; everything below
	// depends on lockedPackage.
	Bundle i = getIntent().getExtras();
	lockedPackage = i.getString("package");
	new AppPrefs(appContext);

	/* Check appearance preferences */
	// Custom background image or black
	String appBackground = prefs.getBackground(lockedPackage);

	// Virtual buttons
	LinearLayout vkeyLayout = (LinearLayout) findViewById(R.id.vbtn_layout);
	Button btnDn = (Button) findViewById(R.id.vbtn_dn);
	Button btnUp = (Button) findViewById(R.id.vbtn_up);

	// Check for appearance preferences
	if(prefs.isSettingEnabled("vkey_enabled")){
		// New wrap-content params replace those from the layout file, so only the rules added
		// below position the key panel.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		// Only "left" or "right" adds a horizontal rule; any other vkey_pos value leaves the panel
		// without one.
		if(prefs.getString("vkey_pos").equals("left"))
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		if(prefs.getString("vkey_pos").equals("right"))
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		// The panel is bottom-aligned whatever side is chosen.
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		vkeyLayout.setLayoutParams(params);
		vkeyLayout.setVisibility(LinearLayout.VISIBLE);
	}else{
		// GONE rather than INVISIBLE, so the hidden panel takes no space.
		vkeyLayout.setVisibility(LinearLayout.GONE);
	}

	// Any value other than "black" or "custom" keeps the background from the layout file.
	if (appBackground.equals("black")) {
		layout.setBackgroundColor(0xFF000000);
	} else if(appBackground.equals("custom")){
		try{
			// Custom images are read from a file named after the package, inside the hidden
			// .app_lock folder on external storage.
			String path = Environment.getExternalStorageDirectory().getPath()+"/.app_lock/"+lockedPackage;
			Resources res = appContext.getResources();
			@SuppressWarnings("deprecation")
			BitmapDrawable bg = new BitmapDrawable(res,background = AppPrefs.decodeBitmapFile(path));

			// setBackground exists only from Jelly Bean on, so older versions use the deprecated
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
				layout.setBackgroundDrawable(bg);
			}else{

				layout.setBackground(bg);
			}

		}catch(Exception e){
			// Any failure to locate or decode the image falls back to black.
			layout.setBackgroundColor(0xFF000000);
		}
	}

	activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

	// Counters restart on every onStart, so a partial entry made before the screen left the front
	// is dropped.
	buttonPassword = 0;
	enteredPassword = 0;
	buttonCount = 0;
	enteredCount = 0;
	// pwCount is the digit count saved by PasswordSettings. If it is 0, enteredCount is at least 1
	// after any press, so the two never match and no check runs.
	pwCount = prefs.getIntSetting("pw_count");

	layout.setOnClickListener(new ResetInputListener(this));	
	layout.setOnTouchListener(new LockDelayTouchListener(this));
	btnUp.setOnClickListener(new Digit2ClickListener(this));
	btnDn.setOnClickListener(new Digit1ClickListener(this));
}

/* Volume keys are consumed here and handled on key up */
@Override
public boolean onKeyDown(int keyCode, KeyEvent e) {
	// Volume keys return true here so the system volume does not change; the digit is added on key
	// up instead.
	boolean returnValue = true;
	switch (keyCode) {
	case KeyEvent.KEYCODE_VOLUME_DOWN:
		break;
	case KeyEvent.KEYCODE_VOLUME_UP:
		break;
	case KeyEvent.KEYCODE_BACK:      
		/* Back goes to the home screen instead of the locked app */
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
		finish();
		break;
	default:
		returnValue = super.onKeyDown(keyCode, e);
		break;
	}
	return returnValue;
}

@Override
public boolean onKeyUp(int keyCode, KeyEvent event) {
	boolean returnValue = true;
	switch(keyCode) {
	case KeyEvent.KEYCODE_VOLUME_DOWN:
		// Volume down appends digit 1: down, up, down builds 1, then 12, then 121.
		enteredPassword = enteredPassword * 10 + 1;
		++enteredCount;
		// Equality, not >=, is tested, so a check runs only on the press that brings the count to
		// pwCount. After a mismatch the counters stay as they are, and later presses trigger no
		// further check until the counters are reset.
		if(enteredCount == pwCount)
			verifyPassword(enteredPassword);
		break;
	case KeyEvent.KEYCODE_VOLUME_UP:
		// Volume up appends digit 2. Nine digits always fit in an int; longer entries wrap around
		// in int arithmetic.
		enteredPassword = enteredPassword * 10 + 2;
		++enteredCount;
		if(enteredCount == pwCount)
			verifyPassword(enteredPassword);
		break;
	default:
		returnValue = super.onKeyUp(keyCode, event);
		break;
	} 
	return returnValue;
}

@Override
protected void onPause() {
	super.onPause();

}

@Override
protected void onDestroy() {
	super.onDestroy();

	// All child views are removed from the layout before the banner is destroyed, so it is no
	// longer attached.
	if (adView != null) {
		adView.setAdListener(null);
		layout.removeAllViews();
		adView.destroy();
		adView = null;
	}

	// Recycling frees the decoded pixels at once instead of waiting for garbage collection.
	if (background != null) {
		background.recycle();
		background = null;
	}

	if (handler != null) {
		handler = null;
	}
}

@Override
public void onBackPressed() {
	super.onBackPressed();
	finish();
}

private void verifyPassword(int result) {
	// The stored password uses the same 1-and-2 digits, so a stored 212 matches up, down, up. On a
	// mismatch nothing happens here and the lock screen stays.
	if (result == prefs.getIntSetting("password")) {

		// Mark the package as unlocked
		prefs.setSetting("unlocked_package", lockedPackage);

		if(prefs.isSettingEnabled("screen_relock"))
			AppLockService.stopAlarmLockService(appContext);

		/* Below Lollipop, relaunch the locked app if it is not the task behind this one */
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
			// Index 0 is the front task and index 1 the task behind it, so at least two entries
			// must come back. On Lollipop and later this lookup is skipped and the activity simply
			// finishes.
			List<ActivityManager.RunningTaskInfo> tasks = activityManager
					.getRunningTasks(2);
			ComponentName topActivity = tasks.get(1).topActivity;
			String taskPackage = topActivity.getPackageName();

			// When the task behind is some other package, the locked app is launched so the user
			// lands in it after unlocking.
			if (!lockedPackage.equals(taskPackage)) {
				PackageManager pm = appContext.getPackageManager();
				Intent i = pm.getLaunchIntentForPackage(lockedPackage);

				// getLaunchIntentForPackage returns null for packages without a launcher entry;
				// then only finish runs.
				if(i != null){

					try{
						startActivity(i);
					
				}catch(ActivityNotFoundException e){
				e.printStackTrace();
			}
		}
	}
}

/* Now finish the activity */
finish();
} 
}
}
