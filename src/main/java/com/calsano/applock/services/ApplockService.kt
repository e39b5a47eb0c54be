/*
 * Polls which package is in the foreground on a 100 ms Timer and, when that package is in the
 * cached locked list and has not been unlocked, posts lock work to the hidden overlayImage view so
 * that the work runs on that view's thread. Settings, locked-app changes and call state arrive as
 * event-bus events on the main thread and update the flag fields that the polling reads. Screen
 * on/off broadcasts stop and restart the polling, and package broadcasts keep installedPackages
 * current. onCreate must run first, since it fills the lateinit lists and views that the polling
 * and the key buttons use. A foreground notification is started while polling or screen lock is
 * active, and dropped when both are off.
 */
package com.calsano.applock.services

import android.Manifest
import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.app.usage.UsageStats
import android.app.usage.UsageStatsManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PixelFormat
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.provider.Settings
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds

import com.calsano.applock.R
import com.calsano.applock.data.AppIconHelper
import com.calsano.applock.data.AppPreferenceManager
import com.calsano.applock.data.LockedAppItem
import com.calsano.applock.events.CallStateEvent
import com.calsano.applock.events.LockAppChangedEvent
import com.calsano.applock.events.SettingsChangedEvent
import com.calsano.applock.helpers.CallHelper
import com.calsano.applock.views.KNoteActivity
import com.calsano.applock.views.ScreenLockActivity
import com.calsano.applock.views.SecurityQuestionActivity

import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask
import java.util.TreeMap
import java.util.concurrent.CopyOnWriteArrayList

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import xiaofei.library.hermeseventbus.HermesEventBus

/**
 * Applock background service.
 * This service try to dectect foreground app on background and show unlock overlay for protected apps.
 * The service automatically restarted and restaring the task.
 */
class ApplockService : Service() {

    public val tag = "Oops Applock"

    //Check settings flags
    var applockEnabled = true   //Application lock enabled
    /**
     * Matched as a whole string against inputBuffer, which appendKey builds only from the
     * characters 1 and 2.
     */
    var password = ""   //Application lock password
    var reLockOnScreenOff = false  //Re-Lock the foreground application on screen off
    var screenLockEnabled = false  //Screen lock enabled flag
    /**
     * Set by event 8 and cleared by events 6 and 7; while it is true and screen lock is enabled,
     * removeLock returns without doing anything.
     */
    var screenLocked = false    //Signal the screen is currently locked
    /**
     * Set by event 6 and cleared on screen off; while it is true, event 7 does not show the
     * overlay again.
     */
    var screenLockHidden = false    //Signaling the screen lock activity is hidden
    /**
     * Kept by ScreenStateReceiver; event 7 shows the overlay only while this is true.
     */
    var screenOn = true    //Screen is on
    var virtualButtonEnabled = false    //Virtual button enabled flag
    /**
     * A value of 1 puts the virtual buttons on the left; any other value puts them on the right.
     */
    var virtualButtonPosition = 0   //Virtual button position
    /**
     * Only read in this class: while false, checkForegroundApp shows locks; while true, removeLock
     * posts RemoveLockTask.
     */
    var overlayEnabled = false

    // Both lists are read by the timer thread and changed on the main thread, so they are copied on write.
    lateinit var lockedApps: MutableList<LockedAppItem>  //List of locked applications
    /**
     * Launcher and home packages; a usage-stats result outside this list is ignored and
     * previousApp is kept instead.
     */
    lateinit var installedPackages: MutableList<String> //Cached list of installed packages
    lateinit var adRequest: AdRequest    //Ad request

    /**
     * Fallback when the foreground lookup gives nothing usable, so a change is acted on once per
     * switch rather than on every tick.
     */
    var previousApp = ""    //Previous / current foreground app
    /**
     * Set by verifyPassword; checkForegroundApp skips the lock for this package. It is cleared on
     * screen off or when moving from a locked app to an unlocked one.
     */
    var unlockedPackage = ""    //Currently unlock package

    private val showRunnable = Runnable {
        showOverlay()
    }
    /**
     * Posted with a 500 ms delay by event 7 and on screen off, and cancelled by event 8.
     */
    private val hideRunnable = Runnable {
        hideOverlay()
    }

    /**
     * verifyPassword reads its package name; as a lateinit it must be assigned before a password
     * can match.
     */
    lateinit var lockShownFor: LockedAppItem   //Application which lock is currently shown over
    var checkTimer: Timer? = null    //Task which is poll the foreground app
    /**
     * Together with checkTimer, this keeps startCheckTimer from scheduling a second task on a
     * running timer.
     */
    var timerStarted = false

    //Overlay views and controls
    lateinit var windowManager: WindowManager   //WindowManager service
    /**
     * Zero-size GONE view that exists only when overlay permission was held in onCreate; its
     * handler is both the lock and the post target, and while it is null all lock and overlay
     * calls do nothing.
     */
    var overlayImage: ImageView? = null     //Empty invisible overlay
    lateinit var overlayWrapper: FrameLayout    //Overlay of unlock interface
    lateinit var passwordView: View //Password view
    lateinit var screenlockOverlay: View    //Screen lock view
    /**
     * Keys entered through the buttons; verifyPassword checks it after every accepted key.
     */
    var inputBuffer = ""

    lateinit var screenReceiver: ScreenStateReceiver //Screen state receiver callback

    lateinit var packageChangeReceiver: PackageChangeReceiver    //Package install / removal receiver

    var proVersion = false
    /**
     * Re-entry guard, so a tick that arrives while a check is still running returns at once.
     */
    var checkingApp = false

    var pendingState = 0

    /**
     * Created on the thread running onCreate, the main thread, so hideRunnable runs there.
     */
    val handler = Handler()
    var lockShown = false

    //Call state monitoring
    lateinit var callHelper: CallHelper
    /**
     * Ringing and off-hook both count as in a call; idle clears it.
     */
    var inCall = false
    /**
     * Service initialization.
     */
    override fun onCreate() {
        super.onCreate()
        //Initialize ads
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000")
        // MAIN-mode handlers run on the main thread, which is busy in onCreate, so
        // lockedAppChanged and the others can only run after onCreate has filled lockedApps.
        HermesEventBus.getDefault().register(this)
        //Load locked app list from preferences
        lockedApps = CopyOnWriteArrayList(AppPreferenceManager.getInstance(applicationContext).lockedApplicationList)

        //Initialize screen state receiver
        screenReceiver = ScreenStateReceiver()
        // Register for screen on / off broadcasts
        val screenFilter = IntentFilter()
        screenFilter.addAction(android.content.Intent.ACTION_SCREEN_ON)
        screenFilter.addAction(android.content.Intent.ACTION_SCREEN_OFF)
        // Screen on/off broadcasts reach only receivers registered at runtime, so this
        // registration is the only way the service learns of them.
        registerReceiver(screenReceiver, screenFilter)

        //Setup install/remove receiver filter
        val packageChange = IntentFilter()
        packageChange.addAction(android.content.Intent.ACTION_PACKAGE_REMOVED)
        packageChange.addAction(android.content.Intent.ACTION_PACKAGE_ADDED)
        // Package broadcasts carry a package: URI, so without this scheme the filter would match
        // nothing.
        packageChange.addDataScheme("package")

        //Declare and register package change receiver
        packageChangeReceiver = PackageChangeReceiver()
        registerReceiver(packageChangeReceiver, packageChange)

        //Build installed packages cache
        var pm = applicationContext.packageManager
        val candidatePackages = ArrayList<String>()
        var mainIntent = Intent(Intent.ACTION_MAIN, null)
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER)

        // Only apps with a launcher activity become candidates; packages without one never count
        // as foreground apps.
        val launcherApps = pm.queryIntentActivities(mainIntent, 0)

        for (appInfo in launcherApps) {
            try {
                candidatePackages.add(appInfo.activityInfo.packageName)
            } catch (ignored: Exception) {
            }
        }
        mainIntent = Intent(Intent.ACTION_MAIN)
        mainIntent.addCategory(Intent.CATEGORY_HOME)
        // Home apps are added too, so switching to the launcher registers as leaving a locked app.
        val knownLaunchers = pm.queryIntentActivities(mainIntent, 0)
        //Add all known launchers
        for (appInfo in knownLaunchers) {
            try {
                var s = appInfo.activityInfo.packageName
                // Skip packages that are already present, so an app that is both launcher and home
                // is listed once.
                if (candidatePackages.contains(s).not()) {
                    candidatePackages.add(s)
                }
            } catch (ignored: Exception) {
            }
        }
        // Copy-on-write, because the Timer thread reads this list while the receiver changes it on
        // the main thread.
        installedPackages = CopyOnWriteArrayList(candidatePackages)

        // callHelper is created only with phone-state permission; onDestroy checks
        // CallHelper.listening before using it, because the lateinit may be unset.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            //Initialize call state monitoring.
            callHelper = CallHelper(this)
            callHelper.start()
        }

        //Check the pro version
        proVersion = AppPreferenceManager.getInstance(applicationContext).hasProVersion()

        //Prepare the ad request
        adRequest = AdRequest.Builder().build()

        // Without overlay permission on M or later, overlayImage stays null and showLockFor,
        // hideOverlay, showOverlay and removeLock post nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)) {

            //Receive windows manager service
            windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
            //Intialize empty overlay, and immediately add it to the window manager
            overlayImage = ImageView(this)
            overlayImage!!.visibility = View.GONE
            val layoutParam: WindowManager.LayoutParams

            val overlayFlag: Int

            // TYPE_APPLICATION_OVERLAY is the overlay type for O and later; older versions use
            // TYPE_PHONE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                overlayFlag = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            } else {
                overlayFlag = WindowManager.LayoutParams.TYPE_PHONE
            }
            // FLAG_NOT_FOCUSABLE leaves key input with the app underneath this empty view.
            layoutParam = WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    overlayFlag,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT)
            layoutParam.gravity = (Gravity.CENTER or Gravity.TOP)
            // On a 1080 x 2340 display this gives x = 540 and y = 1170.
            layoutParam.x = applicationContext.resources.displayMetrics.widthPixels / 2;
            layoutParam.y = applicationContext.resources.displayMetrics.heightPixels / 2;
            windowManager.addView(overlayImage, layoutParam)

        }


        overlayWrapper = UnlockOverlayWrapper(this, this)
        val inflater = LayoutInflater.from(applicationContext)
        // inflate with a non-null root attaches the layout and returns the root, so passwordView
        // is overlayWrapper itself.
        passwordView = inflater.inflate(R.layout.popup_unlock, overlayWrapper)
        // Each button adds one digit, 1 or 2, and appendKey checks the buffer after it.
        passwordView.findViewById<Button>(R.id.btnKeyDown).setOnClickListener {
            appendKey(1)
        }
        passwordView.findViewById<Button>(R.id.btnKeyUp).setOnClickListener {
            appendKey(2)
        }
        // Setting a click listener makes the view clickable, so taps on empty areas are consumed
        // by the overlay.
        passwordView.setOnClickListener {
        }
        passwordView.setOnTouchListener(UnlockTouchListener(this))

        // Inflates the same layout into a separate FrameLayout, so it never shares views with
        // passwordView.
        screenlockOverlay = inflater.inflate(R.layout.popup_unlock, FrameLayout(this))
        //Load settings
        applockEnabled = AppPreferenceManager.getInstance(applicationContext).applockStatus
        // The !! throws if no password is stored.
        password =  AppPreferenceManager.getInstance(applicationContext).password!!
        reLockOnScreenOff =  AppPreferenceManager.getInstance(applicationContext).reLockOnScreenOffStatus
        screenLockEnabled =  AppPreferenceManager.getInstance(applicationContext).screenLockStatus
        screenLocked = false
        virtualButtonEnabled =  AppPreferenceManager.getInstance(applicationContext).virtualButtonStatus
        virtualButtonPosition =  AppPreferenceManager.getInstance(applicationContext).virtualButtonPosition
    }

    /**
     * Service binding declare. Not used on this case
     */
    override fun onBind(intent: Intent): IBinder {
        TODO("Return the communication channel to the service.")
    }

    override fun onDestroy() {
        // Stop polling first, so no tick posts work into overlay views that are about to be
        // removed.
        stopCheckTimer()
        // The views this service added to the window manager go with it.
        if (overlayImage != null) {
            // Run directly rather than posted, so both finish before overlayImage is removed.
            RemoveLockTask(this).run()
            HideOverlayTask(this).run()
            windowManager.removeView(overlayImage)
        }
        unregisterReceiver(screenReceiver)
        unregisterReceiver(packageChangeReceiver)
        // The static flag tells whether a listener is registered, which also means callHelper was
        // initialised.
        if (CallHelper.listening) {
            callHelper.telephonyManager.listen(callHelper.phoneStateListener, PhoneStateListener.LISTEN_NONE)
            CallHelper.listening = false
        }

        // Tears down the event bus after the receivers are unregistered.
        HermesEventBus.getDefault().destroy()
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(tag, "Count: ${installedPackages.size} Packages: $installedPackages.toString()")

        //Check the applock is enabled
        if (applockEnabled) {
            //Start task which poll the foreground app
            startCheckTimer()
        }
        // Screen lock alone keeps the service in the foreground, even when app lock is off and no
        // polling runs.
        if (screenLockEnabled) {
            var isRunning = false
            val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // On newer Android versions this returns at least the caller's own services, which is
            // all this loop needs.
            for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
                if (ApplockService::class.java.name == service.service.className) {
                    if (service.foreground) {
                        isRunning = true
                        break
                    }
                }
            }
            if (isRunning.not()) {
                showTakeNoteNotification()

            }

        }
        // The system recreates the service after a kill and calls this again with a null intent,
        // which is why the intent is nullable.
        return START_STICKY
    }

    /**
     * Enters the foreground first if not there already, so polling runs from a foreground service.
     */
    private fun startCheckTimer() {
        var isRunning = false
        val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
            if (ApplockService::class.java.name == service.service.className) {
                if (service.foreground) {
                    isRunning = true
                    break
                }
            }
        }
        if (isRunning.not()) {
            showTakeNoteNotification()

        }
        // A null timer means none exists or it was cancelled, and a cancelled Timer takes no new
        // tasks, so a fresh one is made; a running one returns early.
        if (checkTimer == null) {
            checkTimer = Timer("AppCheckServices")
        } else if (timerStarted) {
            return
        }

        // First check after 100 ms and then every 100 ms, about ten per second, on the Timer's own
        // thread.
        checkTimer!!.schedule(AppCheckTask(), 100, 100)
        timerStarted = true
    }

    private fun showTakeNoteNotification() {
        val launchNoteActivity = Intent(this.applicationContext, KNoteActivity::class.java)
        launchNoteActivity.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // Request code 0 and flags 0; tapping the notification opens KNoteActivity in a new,
        // cleared task.
        val manageAppsIntent = PendingIntent.getActivity(applicationContext, 0, launchNoteActivity, 0)

        val launcherIcon = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher_foreground)
        var notification: NotificationCompat.Builder
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelId = "com.calsano.applock.applockForeground"
            // IMPORTANCE_NONE keeps the channel silent.
            var chan = NotificationChannel(channelId, "ApplockService", NotificationManager.IMPORTANCE_NONE);

            chan.lightColor = Color.BLUE
            chan.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(chan)

            //Building Notification
            notification = NotificationCompat.Builder(this, channelId)


        } else {
            notification = NotificationCompat.Builder(this)
        }

        //Build take note notification
        notification.setContentTitle(getString(R.string.take_note))
        notification.setContentText(getString(R.string.take_note_hint))
        notification.setSmallIcon(R.mipmap.ic_launcher_foreground)
        notification.setLargeIcon(Bitmap.createScaledBitmap(launcherIcon, 128, 128, false))
        notification.setContentIntent(manageAppsIntent)
        // Ongoing, so the user cannot swipe it away while the service is in the foreground.
        notification.setOngoing(true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notification.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        }

        // A fixed id, so repeated calls update the same notification instead of adding new ones.
        startForeground(8466503, notification.build())
    }

    private fun stopCheckTimer() {
        // Only a started timer is cancelled; nulling it makes the next startCheckTimer build a new
        // Timer.
        if (checkTimer != null && timerStarted) {
            checkTimer!!.cancel()
            timerStarted = false
            checkTimer = null
        }
    }
    /**
     * Event handler of application settings changes.
     * Refreshing related flags depeding of the settings type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAppSettingsChanged(event: SettingsChangedEvent) {

        val settings = AppPreferenceManager.getInstance(applicationContext)
        // Numeric codes: 1 app lock, 2 screen lock, 3 re-lock, 4 virtual button, 5 password, 6 to
        // 8 screen-lock state, 9 pro, 12 call monitoring.
        when (event.settingsType) {
            //Application lock state changed
            1 -> {
                applockEnabled = settings.applockStatus
                if (applockEnabled) {
                    startCheckTimer()
                } else {
                    // Leave the foreground only when screen lock is also off; polling stops either
                    // way.
                    if (!screenLockEnabled) {
                        var isRunning = false
                        val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
                            if (ApplockService::class.java.name == service.service.className) {
                                if (service.foreground) {
                                    isRunning = true
                                    break
                                }
                            }
                        }
                        if (isRunning) {
                            stopForeground(true)
                        }
                    }
                    stopCheckTimer()
                }
            }

            //Password changed
            5 -> password = settings.password!!

            //Re-lock on screen off state changed
            3 -> reLockOnScreenOff =
                    settings.reLockOnScreenOffStatus

            //Screen lock state changed
            2 -> {
                screenLockEnabled = settings.screenLockStatus
                if (screenLockEnabled) {
                    var isRunning = false
                    val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                    for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
                        if (ApplockService::class.java.name == service.service.className) {
                            if (service.foreground) {
                                isRunning = true
                                break
                            }
                        }
                    }
                    if (isRunning.not()) {
                        showTakeNoteNotification()
                    }
                } else if (applockEnabled.not()) {
                    // Screen lock is now off; leave the foreground only if app lock is off as
                    // well, mirroring case 1.
                    var isRunning = false
                    val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                    for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
                        if (ApplockService::class.java.name == service.service.className) {
                            if (service.foreground) {
                                isRunning = true
                                break
                            }
                        }
                    }
                    if (isRunning) {
                        stopForeground(true)
                    }

                }
            }

            //Virtual button state changed
            4 -> {
                virtualButtonEnabled = settings.virtualButtonStatus
                if (virtualButtonEnabled) {
                    // The position is reloaded only when enabled; while disabled, vbLayout is
                    // hidden, so the old value is not used.
                    virtualButtonPosition = settings.virtualButtonPosition
                }
            }

            6 -> {
                // screenLockHidden blocks event 7 from showing the overlay again until the next
                // screen off.
                screenLocked = false
                screenLockHidden = true
            }

            //Screen lock shown
            8 -> {
                Log.d(tag, "Screen lock Shown: Is Screen On: $screenOn")
                screenLocked = true
                // Hide the overlay and cancel any pending delayed hide from an earlier event 7 or
                // screen off.
                hideOverlay()
                lockShown = true
                handler.removeCallbacks(hideRunnable)
            }

            //Screen lock hidden
            7 -> {
                screenLocked = false
                Log.d(tag, "Screen lock Hidden: Is Screen On: $screenOn")

                // For example, after a dismissal by event 6, screenLockHidden is true and nothing
                // is shown; otherwise the overlay is shown and hidden 500 ms later.
                if (!screenLockHidden && screenOn) {
                    showOverlay()
                    lockShown = false
                    handler.postDelayed(hideRunnable, 500)

                }
            }

            //Pro version checked
            9 -> proVersion = settings.hasProVersion()

            //Launch call detection
            12 -> {
                // Checked again, since the permission may have been granted after onCreate.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    //Initialize call state monitoring.
                    callHelper = CallHelper(this)
                    callHelper.start()
                }
            }
        }
    }

    /**
     * Event handler of locked application changes.
     * Refreshing the cached list of locked applications.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun lockedAppChanged(event: LockAppChangedEvent) {
        Log.d(tag, "${event.packageName}:Background ${event.background}")
        //Remove old app from collection
        val oldApp = lockedApps.firstOrNull { it.packageName == event.packageName }
        if (oldApp != null) {
            lockedApps.remove(oldApp)
            if (event.isLocked) {
                //Update cached app
                oldApp.background = event.background
                lockedApps.add(oldApp)
            }
        } else {
            if (event.isLocked) {
                //Add new locked app
                lockedApps.add(LockedAppItem(event.packageName, event.isLocked, event.background))
            }
        }
    }

    inner class ScreenStateReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            // equals on a nullable String is null-safe in Kotlin, so a null intent matches neither
            // branch.
            if (intent?.action.equals(android.content.Intent.ACTION_SCREEN_OFF)) {
                screenOn = false
                // Clearing the unlocked package makes an unlocked app lock again after the screen
                // comes back on.
                unlockedPackage = ""
                screenLockHidden = false
                stopCheckTimer()
                // While the screen lock is not yet showing, hide the overlay now and queue one
                // more delayed hide.
                if (screenLockEnabled && screenLocked.not()) {
                    lockShown = false
                    handler.postDelayed(hideRunnable, 500)
                    this@ApplockService.hideOverlay()
                }

            } else if (intent?.action.equals(Intent.ACTION_SCREEN_ON)) {
                screenOn = true
                if (applockEnabled) {
                    // Polling restarts with the screen even if re-lock stopped it after an unlock.
                    startCheckTimer()
                }

            }
        }
    }
    /**
     * packageChangeReceiver for handling package add and remove events.
     */
    inner class PackageChangeReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == "android.intent.action.PACKAGE_ADDED") {
                // For a data URI of package:x.y this yields x.y; the !! throws if the broadcast
                // carries no data.
                val packageName = intent?.data!!.encodedSchemeSpecificPart
                if (installedPackages.contains(packageName).not()) {
                    installedPackages.add(packageName)
                }
            }
            if (intent?.action == "android.intent.action.PACKAGE_REMOVED") {
                val packageName = intent.data!!.encodedSchemeSpecificPart
                if (installedPackages.contains(packageName)) {
                    installedPackages.remove(packageName)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCallStateChanged(event: CallStateEvent) {
        when (event.state) {
            TelephonyManager.CALL_STATE_IDLE -> {
                inCall = false
            }
            TelephonyManager.CALL_STATE_RINGING -> {
                inCall = true
            }
            TelephonyManager.CALL_STATE_OFFHOOK -> {
                inCall = true
            }
        }
        Log.d(tag, "Call state: ${event.state}")
    }

    inner class AppCheckTask : TimerTask() {

        override fun run() {

            // Runs on the Timer thread, not the main thread.
            checkForegroundApp()
        }
    }

    fun checkForegroundApp() {
        // A check still running from an earlier tick makes this tick return at once.
        if (checkingApp) {
            return
        }
        checkingApp = true
        var current: String
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            val mActivityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
            // Up to KITKAT_WATCH the top activity of the first running task is taken as the
            // foreground app.
            val tasks = mActivityManager.getRunningTasks(5)
            if (tasks.size > 0) {
                current = tasks[0].topActivity.packageName
            } else {
                current = ""
            }
        } else {

            var packageName: String? = null
            val usageStatsManager = getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
            val time = System.currentTimeMillis()
            // We get usage stats for the last 10 seconds
            val stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, time - 1000 * 10, time)
            // Sort the stats by the last time used
            if (stats != null && stats.isNotEmpty()) {
                val mySortedMap = TreeMap<Long, UsageStats>()
                for (usageStats in stats) {
                    // Keyed by last-use time; entries with the same timestamp overwrite each
                    // other, so the last one read wins.
                    mySortedMap.put(usageStats.lastTimeUsed, usageStats)
                }
                if (mySortedMap.isNotEmpty()) {
                   // lastKey is the latest timestamp, so this is the most recently used package.
                   packageName = mySortedMap[mySortedMap.lastKey()]?.packageName
                }
            }
            if (packageName == null)
                packageName = ""
            // Packages outside the launcher/home cache, such as background system packages, never
            // count as a foreground change.
            if (installedPackages.contains(packageName).not()) {
                packageName = previousApp
            }
            current = packageName
        }

        if (current == "") {
            current = previousApp
        }
        // Acting only on a change means staying in a locked app does not show the lock again on
        // every tick.
        if (previousApp != current) {
            Log.d(tag, "Previous App: $previousApp Current App: $current")
            val currentLocked = lockedApps.any { it -> current == it.packageName}
            //Check locked app
            if (lockedApps.any { it -> previousApp == it.packageName }) {
                if (applicationContext.packageName != previousApp) {
                    if (applicationContext.packageName != current) {
                        if (lockedApps.any { it -> current == it.packageName}.not()) {
                            unlockedPackage = ""
                        }
                    }

                }
            }
            if (currentLocked) {
                val app = lockedApps.first { it -> current == it.packageName }
                // Skipped for the package just unlocked, and while overlayEnabled is set.
                if (unlockedPackage != current && !overlayEnabled) {
                    showLockFor(app)
                }
            } else {
                // Any switch to an unlocked package removes the lock.
                removeLock()
            }
            previousApp = current
        }
        checkingApp = false
    }

    internal fun appendKey(key: Int) {
        lockShown = true;
        // Only keys 1 and 2 are accepted; any other value returns without checking the password.
        when (key) {
            1 -> inputBuffer += "1"
            2 -> inputBuffer += "2"
            else -> return
        }
        verifyPassword()
    }

    private fun verifyPassword() {
        // Exact match only; a longer buffer whose end matches does not unlock.
        if (inputBuffer == password) {
            unlockedPackage = lockShownFor.packageName
            removeLock()
        }
    }

    fun showLockFor(app: LockedAppItem) {
        lockShown = false
        Log.d(tag, app.packageName + ":Background " + app.background)
        var windowType: Int
        // Same window-type choice as showOverlay: TYPE_APPLICATION_OVERLAY on O and later,
        // TYPE_PRIORITY_PHONE from LOLLIPOP, otherwise TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            windowType = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE
        } else {
            windowType = WindowManager.LayoutParams.TYPE_PHONE
        }
        //Set background color or drawable
        var backgroundSet = false
        // Background codes: 2 is transparent, 3 is the app icon, and any other value falls through
        // to black.
        if (app.background == 2) //Transparent background
        {
            passwordView.findViewById<RelativeLayout>(R.id.pwLayout).setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.colorTransparent))
            backgroundSet = true
        } else if (app.background == 3)//Background steal icon
        {
            try {
                //Fetch icon of current application on background as background drawable
                val background = AppIconHelper.getAppIcon(applicationContext, app.packageName)

                // A null icon is only logged; it is still applied below and marked as set.
                if (background == null) {
                    Log.d(tag, "Steal application background failed.")
                }

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    passwordView.setBackgroundDrawable(background)
                } else {
                    passwordView.findViewById<RelativeLayout>(R.id.pwLayout).setBackground(background)
                }
                backgroundSet = true
            } catch (e: Exception) {

            }

        }
        if (!backgroundSet) {
            passwordView.findViewById<RelativeLayout>(R.id.pwLayout).setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.colorBlack))
        }
        //Showing virtual button
        if (virtualButtonEnabled) {
            passwordView.findViewById<LinearLayout>(R.id.vbLayout).visibility = View.VISIBLE
            if (virtualButtonPosition == 1) {//Showing left position
                passwordView.findViewById<LinearLayout>(R.id.vbLayout).gravity = Gravity.LEFT
            } else {
                passwordView.findViewById<LinearLayout>(R.id.vbLayout).gravity = Gravity.RIGHT
            }
        } else {
            passwordView.findViewById<LinearLayout>(R.id.vbLayout).visibility = View.GONE
        }
        if (overlayImage != null) {
            // Posting to overlayImage runs ShowLockTask on that view's thread, while the lock
            // serialises posts from the Timer and main threads.
            synchronized(overlayImage!!.handler) {
                overlayImage!!.post(ShowLockTask(this, windowType, app))
            }
        }

    }

    public fun hideOverlay() {

        if (overlayImage != null) {
            synchronized(overlayImage!!.handler) {
                overlayImage!!.post(HideOverlayTask(this))
            }
        }
    }

    fun removeLock() {
        lockShown = true
        // While screen lock is enabled and showing, nothing is removed and polling is left
        // running.
        if (screenLockEnabled) {
            if (screenLocked) {
                return
            }
        }
        // With re-lock on screen off, a real unlock stops polling until the screen turns back on,
        // except for one fixed package name.
        if (reLockOnScreenOff) {
            if (unlockedPackage != "com.calsano.screenlock" && unlockedPackage != "") {
                stopCheckTimer()
            }
        }
        //Remove locked overlay view
        if (overlayEnabled) {
            if (overlayImage != null) {
                synchronized(overlayImage!!.handler) {
                    overlayImage!!.post(RemoveLockTask(this))
                }
            }
        }
    }


    fun showOverlay() {
        val windowType: Int
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            windowType = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE
        } else {
            windowType = WindowManager.LayoutParams.TYPE_PHONE
        }
        if (overlayImage != null) {
            synchronized(overlayImage!!.handler) {
                overlayImage!!.post(ShowOverlayTask(this, windowType))
            }
        }
    }

    fun showSecurityQuestion() {

        val recoveryIntent = Intent(applicationContext, SecurityQuestionActivity::class.java)
        // Starting an activity from the application context needs NEW_TASK; with CLEAR_TASK, any
        // existing task is cleared first.
        recoveryIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        recoveryIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        recoveryIntent.action = "com.calsano.applock.action.recoveryFromApplock"
        applicationContext.startActivity(recoveryIntent)

        // Also clears the lock so the recovery screen is not covered by the overlay, unless a
        // screen lock is showing.
        removeLock()
    }


    fun showScreenLockActivity() {
        val screenLockIntent = Intent(applicationContext, ScreenLockActivity::class.java)
        screenLockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        screenLockIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)

        // Uses the same flags as the recovery screen, opening ScreenLockActivity as the only
        // activity of a fresh task.
        applicationContext.startActivity(screenLockIntent)
    }
}
