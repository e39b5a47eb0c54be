/*
 * Shows a full-screen overlay that covers either a locked app or the whole screen until a password
 * is typed with virtual buttons, then announces success by broadcast. onCreate inflates the
 * overlay once, wires its buttons and background tap, registers a stop receiver and builds default
 * window parameters; onStartCommand then styles that same view and attaches or detaches it
 * according to the intent action. Button taps go through VirtualButtonListener into appendKey,
 * which extends typedPassword and calls checkPassword after each digit. When a locked package is
 * given, a 250 ms timer polls the foreground package and stops the service once it changes;
 * onDestroy, the stop receiver and that timer share the destroyed and monitoring flags.
 */
package com.calsano.applock.services

import app.lock.support.overlay.AdLoadListener
import app.lock.support.overlay.OverlayWrapper
import app.lock.support.overlay.TouchListener
import app.lock.support.util.ForegroundPackageResolver
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.PixelFormat
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.applock.common.util.ImageUtils
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.material.textview.MaterialTextView
import com.calsano.applock.R
import com.calsano.applock.data.AppPreferenceManager
import com.calsano.applock.views.SecurityQuestionActivity
import java.util.Timer
import java.util.TimerTask

class LockScreenService : Service() {

    /**
     * Set in onCreate; every attach and detach of passwordView goes through it.
     */
    lateinit var windowManager: WindowManager
    /**
     * Inflated once and reused for every show; throughout the class, a non-null parent is the test
     * for whether the overlay is currently attached.
     */
    lateinit var passwordView: View
    /**
     * Rebuilt by the screen-lock branch of onStartCommand, so a later CHECK_SCREENLOCK_SHOWING
     * re-attaches with whichever parameters were built last.
     */
    lateinit var layoutParams: WindowManager.LayoutParams

    lateinit var preferenceManager: AppPreferenceManager
    lateinit var adView: AdView

    private var lockShowing = false
    /**
     * Gates AppCheckTask; set true only on the locked-app path and cleared before every stopSelf
     * and in onDestroy.
     */
    private var monitoring = false
    /**
     * Once true, forgotPasswordRunnable does nothing; set by onDestroy, the stop receiver and the
     * timer task.
     */
    private var destroyed = false

    /**
     * Created only while null, so repeated SHOW intents never stack a second polling timer;
     * cancelled and nulled in onDestroy.
     */
    private var appCheckTimer: Timer? = null

    private lateinit var stopServiceReceiver: StopServiceReceiver

    private val logTag = "Oops Applock LockScreen"

    /**
     * Digits entered so far; cleared on each SHOW and by a tap on the overlay background.
     */
    internal var typedPassword = ""
    /**
     * Copied from preferences on every SHOW, so a changed password takes effect at the next show.
     */
    private var correctPassword = ""
    /**
     * Empty means no app is locked; otherwise it is the foreground package the timer compares
     * against and the extra sent with the unlock broadcast.
     */
    private var lockedPackage = ""

    /**
     * Opens the recovery activity as a new task, which a service context needs in order to start
     * an activity, and detaches the overlay only if attached, since removing an unattached view
     * throws.
     */
    internal val forgotPasswordRunnable = Runnable {
        if (!destroyed) {
            val forgotPasswordIntent = Intent(applicationContext, SecurityQuestionActivity::class.java)
            forgotPasswordIntent.action = "com.calsano.applock.action.recoveryFromApplock"
            forgotPasswordIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(forgotPasswordIntent)
            if (passwordView.parent != null) {
                windowManager.removeView(passwordView)
            }
        }
    }
    internal var handler = Handler()

    /**
     * Builds everything reused across shows; onStartCommand relies on passwordView, windowManager,
     * preferenceManager and layoutParams all being set here first.
     */
    override fun onCreate() {
        super.onCreate()

        preferenceManager = AppPreferenceManager.getInstance(applicationContext)

        val overlayWrapper = OverlayWrapper(this, this)
        // Because a root is passed, inflate attaches the layout to overlayWrapper and returns the
        // wrapper itself, so passwordView is the wrapper and findViewById searches the inflated
        // layout inside it.
        passwordView = LayoutInflater.from(this).inflate(R.layout.popup_unlock, overlayWrapper)
        // Both up buttons map to digit 2 and both down buttons to digit 1 in
        // VirtualButtonListener.
        passwordView.findViewById<Button>(R.id.btnVBKeyUpLeft)
                .setOnClickListener(VirtualButtonListener(VirtualButtonListener.KEY_UP_LEFT, this))
        passwordView.findViewById<Button>(R.id.btnVBKeyUpRight)
                .setOnClickListener(VirtualButtonListener(VirtualButtonListener.KEY_UP_RIGHT, this))
        passwordView.findViewById<Button>(R.id.btnVBKeyDownLeft)
                .setOnClickListener(VirtualButtonListener(VirtualButtonListener.KEY_DOWN_LEFT, this))
        passwordView.findViewById<Button>(R.id.btnVBKeyDownRight)
                .setOnClickListener(VirtualButtonListener(VirtualButtonListener.KEY_DOWN_RIGHT, this))
        // A tap on any part of the overlay that is not a button clears the digits typed so far.
        passwordView.setOnClickListener(VirtualButtonListener(VirtualButtonListener.NO_KEY, this))
        passwordView.setOnTouchListener(TouchListener(this))
        adView = passwordView.findViewById(R.id.adView)

        windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager

        stopServiceReceiver = StopServiceReceiver()
        val intentFilter = IntentFilter().apply {
            addAction("com.calsano.applock.action.STOP_LOCKSCREEN_SERVICE")
        }
        // RECEIVER_NOT_EXPORTED means broadcasts from other apps cannot reach this receiver; it is
        // unregistered in onDestroy.
        ContextCompat.registerReceiver(this, stopServiceReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)

        // TYPE_APPLICATION_OVERLAY exists only from Android O, so older versions fall back to
        // TYPE_PHONE; both windows fill the screen and are translucent.
        layoutParams = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT
            )
            else -> WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT
            )
        }
        layoutParams.gravity = Gravity.TOP or Gravity.LEFT
        layoutParams.x = 0
        layoutParams.y = 100
    }

    /**
     * Handles three actions: SHOW styles and attaches the overlay, HIDE detaches it, CHECK
     * re-attaches it if it was removed; any other action or a null intent does nothing.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null) {
            if (intent.action == "com.calsano.applock.action.SHOW_LOCK_SCREEN") {
                typedPassword = ""
                // Throws if no password is stored, so SHOW must only be sent after one is set.
                correctPassword = preferenceManager.password!!
                // Extras present selects the locked-app path; no extras selects the whole-screen
                // lock path.
                if (intent.extras != null) {
                    // With any extras present, the package name extra must also be present or this
                    // throws.
                    lockedPackage = intent.getStringExtra("com.calsano.applock.extras.LOCKED_PACKAGE_NAME")!!

                    // 2 gives a transparent background, 3 a stored image loaded for the locked
                    // package, and any other value, including the default 1, black; a failed image
                    // load also falls back to black.
                    when (intent.getIntExtra("com.calsano.applock.extras.LOCKSCREEN_BACKGROUND", 1)) {
                        2 -> passwordView.findViewById<RelativeLayout>(R.id.pwLayout).setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.colorTransparent))
                        3 -> try {
                            val background = ImageUtils.loadBitmapDrawable(applicationContext, lockedPackage)
                            passwordView.findViewById<RelativeLayout>(R.id.pwLayout).background = background
                        } catch (e: Exception) {
                            passwordView.findViewById<RelativeLayout>(R.id.pwLayout).setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.colorBlack))
                        }
                        else -> passwordView.findViewById<RelativeLayout>(R.id.pwLayout).setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.colorBlack))
                    }
                    // Position 1 shows only the left buttons, 2 only the right, 3 both; any other
                    // value leaves the visibility from the previous show unchanged.
                    if (preferenceManager.virtualButtonStatus) {
                        when (preferenceManager.virtualButtonPosition) {
                            1 -> {
                                passwordView.findViewById<LinearLayout>(R.id.vbLayoutLeft).visibility = View.VISIBLE
                                passwordView.findViewById<LinearLayout>(R.id.vbLayoutRight).visibility = View.GONE
                            }
                            2 -> {
                                passwordView.findViewById<LinearLayout>(R.id.vbLayoutLeft).visibility = View.GONE
                                passwordView.findViewById<LinearLayout>(R.id.vbLayoutRight).visibility = View.VISIBLE
                            }
                            3 -> {
                                passwordView.findViewById<LinearLayout>(R.id.vbLayoutLeft).visibility = View.VISIBLE
                                passwordView.findViewById<LinearLayout>(R.id.vbLayoutRight).visibility = View.VISIBLE
                            }
                        }
                        // On the first show with buttons enabled, the buttons get hint backgrounds
                        // and the hint text appears, and the flag is saved so later shows blank
                        // the button labels instead.
                        if (!preferenceManager.isVirtualButtonHintShown) {
                            passwordView.findViewById<Button>(R.id.btnVBKeyDownLeft)
                                    .background = ContextCompat.getDrawable(this, R.drawable.bg_virtual_button_help)
                            passwordView.findViewById<Button>(R.id.btnVBKeyUpLeft)
                                    .background = ContextCompat.getDrawable(this, R.drawable.bg_virtual_button_help)
                            passwordView.findViewById<Button>(R.id.btnVBKeyDownRight)
                                    .background = ContextCompat.getDrawable(this, R.drawable.bg_virtual_button_help)
                            passwordView.findViewById<Button>(R.id.btnVBKeyUpRight)
                                    .background = ContextCompat.getDrawable(this, R.drawable.bg_virtual_button_help)
                            passwordView.findViewById<MaterialTextView>(R.id.tvVButtonHint).visibility = View.VISIBLE
                            preferenceManager.isVirtualButtonHintShown = true
                        } else {
                            passwordView.findViewById<Button>(R.id.btnVBKeyDownLeft).text = ""
                            passwordView.findViewById<Button>(R.id.btnVBKeyUpLeft).text = ""
                            passwordView.findViewById<Button>(R.id.btnVBKeyDownRight).text = ""
                            passwordView.findViewById<Button>(R.id.btnVBKeyUpRight).text = ""
                        }
                    } else {
                        passwordView.findViewById<LinearLayout>(R.id.vbLayoutLeft).visibility = View.GONE
                        passwordView.findViewById<LinearLayout>(R.id.vbLayoutRight).visibility = View.GONE
                    }

                    // The ad is hidden first and requested only for non-pro users when the unlock
                    // count is a multiple of five, for example at counts 0, 5 and 10; the listener
                    // is attached either way.
                    adView.visibility = View.GONE
                    if (!preferenceManager.hasProVersion())
                        if (preferenceManager.screenUnlockCount % 5 == 0) {
                            val adRequest = AdRequest.Builder().build()
                            adView.loadAd(adRequest)
                        }
                    adView.adListener = AdLoadListener(this)

                    // Starts polling after 250 ms and repeats every 250 ms; a timer left over from
                    // an earlier SHOW is reused rather than replaced.
                    monitoring = true
                    if (appCheckTimer == null) {
                        appCheckTimer = Timer("AppCheckTask")
                        appCheckTimer!!.schedule(AppCheckTask(), 250, 250)
                    }
                } else {
                    // Whole-screen lock: new window parameters are built, but the flags assignment
                    // just below replaces every flag chosen here with FLAG_TRANSLUCENT_STATUS
                    // alone.
                    lockShowing = true
                    layoutParams = when {
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> WindowManager.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                                PixelFormat.TRANSLUCENT
                        )
                        else -> WindowManager.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                WindowManager.LayoutParams.TYPE_PHONE,
                                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                                PixelFormat.TRANSLUCENT
                        )
                    }
                    layoutParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    // Same background scheme as the locked-app path, but chosen by the screen-lock
                    // style preference and loading the image stored under a fixed key.
                    when (preferenceManager.screenLockStyle) {
                        2 -> passwordView.findViewById<RelativeLayout>(R.id.pwLayout).setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.colorTransparent))
                        3 -> try {
                            val background = ImageUtils.loadBitmapDrawable(applicationContext, "screenlock_bg")
                            passwordView.findViewById<RelativeLayout>(R.id.pwLayout).background = background
                        } catch (e: Exception) {
                            passwordView.findViewById<RelativeLayout>(R.id.pwLayout).setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.colorBlack))
                        }
                        else -> passwordView.findViewById<RelativeLayout>(R.id.pwLayout).setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.colorBlack))
                    }
                    // This path never shows the hint, so the button labels are always blanked.
                    if (preferenceManager.virtualButtonStatus) {
                        passwordView.findViewById<Button>(R.id.btnVBKeyDownLeft).text = ""
                        passwordView.findViewById<Button>(R.id.btnVBKeyUpLeft).text = ""
                        passwordView.findViewById<Button>(R.id.btnVBKeyDownRight).text = ""
                        passwordView.findViewById<Button>(R.id.btnVBKeyUpRight).text = ""
                        when (preferenceManager.virtualButtonPosition) {
                            1 -> {
                                passwordView.findViewById<LinearLayout>(R.id.vbLayoutLeft).visibility = View.VISIBLE
                                passwordView.findViewById<LinearLayout>(R.id.vbLayoutRight).visibility = View.GONE
                            }
                            2 -> {
                                passwordView.findViewById<LinearLayout>(R.id.vbLayoutLeft).visibility = View.GONE
                                passwordView.findViewById<LinearLayout>(R.id.vbLayoutRight).visibility = View.VISIBLE
                            }
                            3 -> {
                                passwordView.findViewById<LinearLayout>(R.id.vbLayoutLeft).visibility = View.VISIBLE
                                passwordView.findViewById<LinearLayout>(R.id.vbLayoutRight).visibility = View.VISIBLE
                            }
                        }
                    } else {
                        passwordView.findViewById<LinearLayout>(R.id.vbLayoutLeft).visibility = View.GONE
                        passwordView.findViewById<LinearLayout>(R.id.vbLayoutRight).visibility = View.GONE
                    }
                }
                // Removing and re-adding an already attached view applies the new layoutParams;
                // any exception from the window manager is swallowed, leaving the overlay unshown
                // while the service keeps running.
                try {
                    if (passwordView.parent == null)
                        windowManager.addView(passwordView, layoutParams)
                    else {
                        windowManager.removeView(passwordView)
                        windowManager.addView(passwordView, layoutParams)
                    }
                } catch (e: Exception) {
                }
            } else if (intent.action == "com.calsano.applock.action.HIDE_LOCK_SCREEN") {
                // Detaches only when attached, because removeView on an unattached view throws.
                lockShowing = false
                if (passwordView.parent != null)
                    windowManager.removeView(passwordView)
            } else if (intent.action == "com.calsano.applock.action.CHECK_SCREENLOCK_SHOWING") {
                // Re-attaches with the current layoutParams if the overlay was removed, for
                // example by forgotPasswordRunnable.
                if (passwordView.parent == null)
                    windowManager.addView(passwordView, layoutParams)
            }
        }
        // START_STICKY lets the system restart the service with a null intent, which the null
        // check above ignores.
        return Service.START_STICKY
    }

    // Appends the digit of a pressed virtual button; other values are ignored.
    internal fun appendKey(key: Int) {
        // The check runs after every digit, so unlock fires as soon as the typed string equals the
        // password: for 1212, down, up, down, up gives 1, 12, 121, 1212 and matches on the fourth
        // press; once a digit is wrong, no further digit can match until a background tap or a new
        // SHOW clears the input.
        when (key) {
            1 -> typedPassword += "1"
            2 -> typedPassword += "2"
            else -> return
        }
        checkPassword()
    }

    /**
     * On an exact match, broadcasts APP_UNLOCKED with the locked package when one is set, and
     * raises the unlock count that drives the every-fifth ad request; it does not detach the
     * overlay itself.
     */
    fun checkPassword() {
        if (typedPassword == correctPassword) {
            val returnIntent = Intent()
            returnIntent.action = "com.calsano.applock.action.APP_UNLOCKED"
            if (lockedPackage != "")
                returnIntent.putExtra("com.calsano.applock.extras.LOCKED_PACKAGE_NAME", lockedPackage)
            preferenceManager.screenUnlockCount++
            sendBroadcast(returnIntent)
        }
    }

    /**
     * Holds which of the four buttons, or the background, it is bound to and forwards taps to the
     * service.
     */
    class VirtualButtonListener(private val key: Int, private val service: LockScreenService) : View.OnClickListener {
        override fun onClick(v: View) {
            when (key) {
                KEY_DOWN_LEFT, KEY_DOWN_RIGHT -> service.appendKey(1)
                KEY_UP_LEFT, KEY_UP_RIGHT -> service.appendKey(2)
                NO_KEY -> service.typedPassword = ""
            }
        }

        companion object {
            const val KEY_UP_LEFT = 0
            const val KEY_UP_RIGHT = 1
            const val KEY_DOWN_LEFT = 2
            const val KEY_DOWN_RIGHT = 3
            const val NO_KEY = 4
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        TODO("Return the communication channel to the service.")
    }

    /**
     * destroyed is set first so a pending forgot-password callback does nothing, then the overlay
     * is detached, the receiver unregistered and the timer cancelled so no more ticks run.
     */
    override fun onDestroy() {
        super.onDestroy()
        destroyed = true
        handler.removeCallbacks(forgotPasswordRunnable)
        monitoring = false
        if (passwordView.parent != null)
            windowManager.removeView(passwordView)
        unregisterReceiver(stopServiceReceiver)
        if (appCheckTimer != null) {
            appCheckTimer!!.cancel()
            appCheckTimer = null
        }
    }

    /**
     * Only flags the service and stops it; detaching the overlay and cancelling the timer happen
     * in onDestroy.
     */
    private inner class StopServiceReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent != null) {
                if (intent.action.equals("com.calsano.applock.action.STOP_LOCKSCREEN_SERVICE")) {
                    destroyed = true
                    handler.removeCallbacks(forgotPasswordRunnable)
                    monitoring = false
                    stopSelf()
                }
            }
        }

    }

    /**
     * Runs on the timer's own thread, not the main thread, and reads monitoring and lockedPackage
     * set by onStartCommand.
     */
    private inner class AppCheckTask : TimerTask() {
        override fun run() {
            // After monitoring is cleared, remaining ticks do nothing until onDestroy cancels the
            // timer.
            if (monitoring) {
                val foreground = ForegroundPackageResolver.foregroundPackage(applicationContext)
                // Stop once the locked app is no longer in the foreground
                if (!foreground.equals(lockedPackage)) {
                    destroyed = true
                    handler.removeCallbacks(forgotPasswordRunnable)
                    monitoring = false
                    stopSelf()
                }
            }
        }
    }
}
