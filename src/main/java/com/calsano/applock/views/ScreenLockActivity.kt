/*
 * Shows a full-screen lock that opens when a code of 1s and 2s, typed with the volume keys or four
 * on-screen buttons, matches the stored password. onCreate wires the listeners, loads an
 * interstitial ad for non-pro users when the unlock count is a multiple of ten, and sets the
 * button layout and background from AppPreferenceManager. onStart caches the password and hides
 * the system bars. Each key or button adds a digit to pinInput and calls tryUnlock, which on a
 * match finishes, broadcasts the unlock and raises the count. ScreenLockTask runnables posted on
 * handlers do the delayed UI and recovery work, and broadcasts limited to this app's package
 * report each outcome.
 */
package com.calsano.applock.views

import com.applock.common.ads.ScreenLockAdListener
import com.applock.common.util.ImageUtils
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.calsano.applock.R
import com.calsano.applock.data.AppPreferenceManager
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Shared state between the listeners, the runnables and the lifecycle methods lives here, which is
 * why pinInput, password and touchReleased are reachable from the nested classes.
 */
class ScreenLockActivity : AppCompatActivity() {

    private var adRequest: AdRequest? = null
    /**
     * Created only in onCreate when an ad is due, so it stays null for pro users and on other
     * unlock counts, and the show call in tryUnlock is then skipped.
     */
    private var interstitialAd: InterstitialAd? = null

    /**
     * Entered code built one digit at a time; a background tap resets it to empty.
     */
    var pinInput: String = ""
    /**
     * Filled from preferences in onStart, so it reflects a password changed while the activity was
     * stopped.
     */
    var password: String = ""
    /**
     * Read by the recovery runnable so it only opens recovery while the finger is still down.
     */
    private var touchReleased: Boolean = false
    /**
     * Set only by a matching code in tryUnlock; onStop uses it to tell an unlock from leaving the
     * screen.
     */
    private var unlocked: Boolean = false
    lateinit var appPreferenceManager: AppPreferenceManager
    private val mainHandler = Handler()
    private val systemUiRunnable = ScreenLockTask(SYSTEM_UI_TASK, this)
    private val hideUiRunnable = ScreenLockTask(HIDE_UI_TASK, this)
    private val reapplyUiRunnable = ScreenLockTask(RE_APPLY_UI_TASK, this)
    private val recoveryRunnable = ScreenLockTask(RECOVERY_TASK, this)
    var delayHandler = Handler()

    /**
     * Cancels any pending hideUiRunnable and applies the immersive flags 100 ms later through
     * systemUiRunnable.
     */
    fun hideSystemUi() {
        supportActionBar?.hide()
        mainHandler.removeCallbacks(hideUiRunnable)
        mainHandler.postDelayed(systemUiRunnable, 100)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_screen_lock)

        appPreferenceManager = AppPreferenceManager.getInstance(applicationContext)
        supportActionBar?.setDisplayHomeAsUpEnabled(false)

        findViewById<RelativeLayout>(R.id.screenLockLayout).setOnClickListener(
            ScreenLockClickListener(
                0,
                this
            )
        )

        // The handler returns the view's own onTouchEvent result, so normal click handling still
        // runs and a short tap reaches the code 0 listener that clears the input.
        findViewById<RelativeLayout>(R.id.screenLockLayout).setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                when (event?.action) {
                    MotionEvent.ACTION_DOWN -> {
                        touchReleased = false
                        // Holding a press for 10 seconds without lifting opens the recovery
                        // screen; lifting or a cancelled touch before then cancels it.
                        delayHandler.postDelayed(recoveryRunnable, 10000)
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        touchReleased = true
                        delayHandler.removeCallbacks(recoveryRunnable)
                    }
                }
                return view?.onTouchEvent(event) == true
            }
        })
        findViewById<Button>(R.id.btnVBKeyDownLeft).setOnClickListener(
            ScreenLockClickListener(
                1,
                this
            )
        )
        findViewById<Button>(R.id.btnVBKeyDownRight).setOnClickListener(
            ScreenLockClickListener(
                2,
                this
            )
        )
        findViewById<Button>(R.id.btnVBKeyUpLeft).setOnClickListener(
            ScreenLockClickListener(
                3,
                this
            )
        )
        findViewById<Button>(R.id.btnVBKeyUpRight).setOnClickListener(
            ScreenLockClickListener(
                4,
                this
            )
        )

        appPreferenceManager.screenUnlockCount
        if (!appPreferenceManager.hasProVersion()) {
            // The ad is loaded now and shown in tryUnlock, which tests the same count before
            // raising it; with a count of 20, an ad loads here, may show on unlock, and the count
            // then becomes 21, so none loads on the next lock.
            if (appPreferenceManager.screenUnlockCount % 10 == 0) {
                interstitialAd = InterstitialAd(applicationContext)
                interstitialAd?.let {
                    it.setAdUnitId(applicationContext.resources.getString(R.string.interstitial_unitid))
                    it.setAdListener(ScreenLockAdListener(this))
                }
                val builder = AdRequest.Builder()
                builder.addTestDevice("39E1166E35A93D054C2BFBB227F7C83D")
                builder.addTestDevice("7F9DE25BB22C307BF6495EDFA7DFBEF6")
                adRequest = builder.build()
                interstitialAd?.let {
                    it.loadAd(
                        adRequest
                    )
                }
            }
        }

        when {
            // Position 1 shows only the left buttons, 2 only the right and 3 both; any other value
            // keeps the layout's default visibility.
            appPreferenceManager.virtualButtonStatus -> when (appPreferenceManager.virtualButtonPosition) {
                1 -> {
                    findViewById<LinearLayout>(R.id.vbLayoutLeft).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.vbLayoutRight).visibility = View.GONE
                }
                2 -> {
                    findViewById<LinearLayout>(R.id.vbLayoutLeft).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.vbLayoutRight).visibility = View.VISIBLE
                }
                3 -> {
                    findViewById<LinearLayout>(R.id.vbLayoutLeft).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.vbLayoutRight).visibility = View.VISIBLE
                }
            }
            else -> {
                findViewById<LinearLayout>(R.id.vbLayoutLeft).visibility = View.GONE
                findViewById<LinearLayout>(R.id.vbLayoutRight).visibility = View.GONE
            }
        }

        when (appPreferenceManager.screenLockStyle) {
            1 -> {
                val keyguard = findViewById<RelativeLayout>(R.id.layout_kg_overlay)
                findViewById<RelativeLayout>(R.id.screenLockLayout).setBackgroundColor(Color.BLACK)

                val dateTextView = findViewById<TextView>(R.id.date_view)

                val date = Date()
                // Weekday name, full month name and day without a leading zero, always in English
                // whatever the device locale.
                val format = SimpleDateFormat("EEEE, MMMM d", Locale.ENGLISH)
                val formattedString = format.format(date)

                dateTextView.text = formattedString

                // This drawable replaces the black color set just above, so black shows only while
                // the drawable is not yet applied.
                findViewById<RelativeLayout>(R.id.screenLockLayout).background = ContextCompat.getDrawable(this, R.drawable.beach)

                keyguard.visibility = View.VISIBLE
            }
            2 -> {
                setBlackBackground()
            }
            3 -> {
                setTransparentBackground()
            }
            4 -> {
                val keyguard = findViewById<RelativeLayout>(R.id.layout_kg_overlay)
                findViewById<RelativeLayout>(R.id.screenLockLayout).setBackgroundColor(Color.BLACK)

                val dateTextView = findViewById<TextView>(R.id.date_view)

                val date = Date()
                val format = SimpleDateFormat("EEEE, MMMM d", Locale.ENGLISH)
                val formattedString = format.format(date)

                dateTextView.text = formattedString

                // Style 4 is the configurable keyguard: the clock, action icons and background
                // each follow their own preference.
                if(!appPreferenceManager.showClock()) {
                    findViewById<View>(R.id.keyguard_clock_container).visibility = View.GONE
                }
                if(!appPreferenceManager.showActionIcons()) {
                    findViewById<View>(R.id.fake_action_container).visibility = View.GONE
                }

                when(appPreferenceManager.screenlockBackground) {
                    3 -> setTransparentBackground()
                    4 -> {
                        // Any failure while loading the saved image falls back to a black
                        // background instead of crashing the lock screen.
                        try {
                            val bg = ImageUtils.loadBitmapDrawable(applicationContext, "screenlock_bg")
                            findViewById<RelativeLayout>(R.id.screenLockLayout).background = bg
                        } catch(e: Exception) {
                            setBlackBackground()
                        }
                    }
                    2 -> setBlackBackground()
                    else -> findViewById<RelativeLayout>(R.id.screenLockLayout).background = ContextCompat.getDrawable(this, R.drawable.beach)
                }

                keyguard.visibility = View.VISIBLE
            }
        }
    }

    fun setBlackBackground() {
        findViewById<RelativeLayout>(R.id.screenLockLayout).setBackgroundColor(Color.BLACK)
    }

    fun setTransparentBackground() {
        findViewById<RelativeLayout>(R.id.screenLockLayout).setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.colorTransparent))
    }

    /**
     * Every key press is consumed, so no key, volume or otherwise, reaches the system's default
     * handling while the lock is shown.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return true
        }
        return true
    }

    /**
     * Digits are added on key release, with volume down giving 1 and volume up giving 2, matching
     * the virtual buttons.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            pinInput += "1"
            tryUnlock()
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            pinInput += "2"
            tryUnlock()
        }
        return true
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        hideSystemUi()
    }

    override fun onStart() {
        super.onStart()
        // Precondition: a password must be stored, since a null value throws here.
        password = appPreferenceManager.password!!
        val intent = Intent()
        intent.action = "com.calsano.applock.action.SCREENLOCK_SHOWN"
        intent.setPackage(applicationContext.packageName)
        applicationContext.sendBroadcast(intent)
        hideSystemUi()
    }

    /**
     * Leaving the screen without a match broadcasts that fact; the pending recovery is also
     * cancelled so it cannot fire once the activity is stopped.
     */
    override fun onStop() {
        super.onStop()
        if(!unlocked) {
            val intent = Intent()
            intent.action = "com.calsano.applock.action.SCREENLOCK_CLOSED_WITHOUT_UNLOCK"
            intent.setPackage(applicationContext.packageName)
            applicationContext.sendBroadcast(intent)
        }
        touchReleased = true
        delayHandler.removeCallbacks(recoveryRunnable)
    }

    /**
     * Codes 1 and 2 are the two down buttons and 3 and 4 the two up buttons, so a password of 1122
     * is entered as down, down, up, up on either side.
     */
    class ScreenLockClickListener(private val code: Int, private val target: ScreenLockActivity) :
        View.OnClickListener {

        override fun onClick(view: View?) {
            when (code) {
                0 -> {
                    // Background tapped: clear the entered code
                    target.pinInput = ""
                }
                1, 2 -> {
                    // Virtual down-key buttons
                    target.pinInput += "1"
                    target.tryUnlock()
                }
                3, 4 -> {
                    // Virtual up-key buttons
                    target.pinInput += "2"
                    target.tryUnlock()
                }
            }
        }
    }

    /**
     * Compares the whole input after every digit, so a correct code unlocks on its last digit with
     * no confirm step.
     */
    fun tryUnlock() {
        if (pinInput == password) {
            unlocked = true
            // The ad is shown after finish so it appears over whatever the lock was covering.
            finish()
            val intent = Intent()
            intent.action = "com.calsano.applock.action.APP_UNLOCKED"
            intent.setPackage(packageName)
            this.sendBroadcast(intent)

            if (!appPreferenceManager.hasProVersion()) {
                val screenUnlockCount = appPreferenceManager.screenUnlockCount
                if (screenUnlockCount % 10 == 0) {
                    // Show interstitial ad
                    interstitialAd?.let { if (it.isLoaded) { it.show() } }
                }
            }
            appPreferenceManager.screenUnlockCount = appPreferenceManager.screenUnlockCount+1
        }
    }

    /**
     * One Runnable class serves every delayed task, choosing its work by code and holding the
     * activity to reach its views and state.
     */
    class ScreenLockTask(private val code: Int, private val target: ScreenLockActivity) :
        Runnable {

        override fun run() {
            when (code) {
                SYSTEM_UI_TASK -> {
                    // Immersive sticky mode hides the status and navigation bars; a swipe shows
                    // them only briefly before they hide again.
                    target.findViewById<RelativeLayout>(R.id.screenLockLayout).systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE or
                            View.SYSTEM_UI_FLAG_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                }
                HIDE_UI_TASK -> target.hideSystemUi()
                RE_APPLY_UI_TASK -> target.hideSystemUi()
                RECOVERY_TASK -> {
                    // Only opens recovery when the finger is still down after the hold time.
                    if (!target.touchReleased) {
                        val intent = Intent(target.applicationContext, SecurityQuestionActivity::class.java)
                        intent.action = "com.calsano.applock.action.recoveryFromScreenLock"
                        target.startActivity(intent)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Distinct codes that select the branch a ScreenLockTask runs.
         */
        private const val SYSTEM_UI_TASK = 0
        private const val RE_APPLY_UI_TASK = 1
        private const val HIDE_UI_TASK = 2
        private const val RECOVERY_TASK = 3
    }
}
