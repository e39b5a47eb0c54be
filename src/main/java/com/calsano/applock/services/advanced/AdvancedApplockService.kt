/*
 * Runs as a long-lived foreground service that decides when to show the app lock screen and the
 * device screen lock. Internal broadcasts about the foreground app, screen on/off, unlocks, call
 * state and lock-list edits arrive at three inner receivers. These receivers share a few mutable
 * fields: foregroundPackage, relockPending, lockscreenShowing and inCall. updateServiceState reads
 * the two preference switches to start or stop a timer-driven AppMonitor and a call-state
 * listener, holding a partial wake lock while either switch is on, and stops the service when both
 * are off. A confirmed locked app in front starts LockScreenService, and screen-on with screen
 * lock enabled launches ScreenLockActivity.
 */
package com.calsano.applock.services.advanced

import applock.app.core.service.monitor.AppMonitor
import applock.app.core.telephony.CallStateMonitor
import app.lock.core.service.restart.ServiceIntentHolder
import app.lock.support.util.ForegroundPackageResolver
import android.accessibilityservice.AccessibilityServiceInfo
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.util.Log
import android.view.accessibility.AccessibilityManager
import androidx.core.app.NotificationCompat
import com.calsano.applock.R
import com.calsano.applock.data.AppPreferenceManager
import com.calsano.applock.data.LockedAppItem
import com.calsano.applock.services.LockScreenService
import com.calsano.applock.views.KNoteActivity
import com.calsano.applock.views.ScreenLockActivity
import java.util.Timer

class AdvancedApplockService : Service() {
    lateinit var appSettingsPref: AppPreferenceManager
    /**
     * Seeded from preferences in onCreate, then kept current in memory by APPLOCK_ITEM_CHANGED
     * broadcasts. Lookups match on packageName.
     */
    lateinit var lockedApps : MutableList<LockedAppItem>

    lateinit var foregroundAppReceiver : ForegroundAppReceiver
    lateinit var lockedAppChangedReceiver : LockedAppChangedReceiver
    lateinit var screenReceiver : ScreenStateReceiver

    /**
     * Non-null only after startAppMonitor has built one. stopAppMonitor cancels its timer and
     * drops the reference, so the next start builds a fresh monitor.
     */
    var appMonitor : AppMonitor? = null
    /**
     * onCreate sets exactly one of these two managers, chosen by API level. The foreground check
     * in ForegroundAppReceiver uses whichever one is non-null.
     */
    var usageStatsManager: UsageStatsManager? = null
    var activityManager: android.app.ActivityManager? = null
    var wakeLock: PowerManager.WakeLock? = null
    var callStateMonitor: CallStateMonitor? = null

    /**
     * Set to true only when updateServiceState decides to stop, and reset by every onStartCommand.
     * onDestroy and onTaskRemoved broadcast a restart request only while it is false.
     */
    var stopRequested = false
    /**
     * Set on screen-on when screen lock is enabled, even if inCall made showScreenLock do nothing.
     * While true, a non-locked foreground app other than this package re-shows the screen lock.
     */
    var lockscreenShowing = false
    /**
     * Set after an unlock when relock-on-screen-off is enabled. While true, locked apps coming
     * forward are not locked again, until screen off clears it.
     */
    var relockPending = false
    /**
     * Updated from CALL_STATE_CHANGED. While true, showScreenLock launches nothing.
     */
    var inCall = false

    /**
     * Holds the locked package most recently unlocked, or an empty string. A locked app equal to
     * it is not locked again; screen off and any non-locked foreground app clear it.
     */
    var foregroundPackage = ""

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()

        // On O and later the service goes foreground as soon as it is created. Earlier releases do
        // this in onStartCommand instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundCompat()
        }

        appSettingsPref = AppPreferenceManager.getInstance(applicationContext)

        foregroundAppReceiver = ForegroundAppReceiver()
        val foregroundFilter = IntentFilter()
        foregroundFilter.addAction("com.calsano.applock.action.FOREGROUND_APP_CHANGED")
        foregroundFilter.addAction("com.calsano.applock.action.ACCESSIBILITY_TURNED_ON")
        registerInternalReceiver(foregroundAppReceiver, foregroundFilter)

        screenReceiver = ScreenStateReceiver()
        val screenFilter = IntentFilter()
        screenFilter.addAction(Intent.ACTION_SCREEN_ON)
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF)
        registerInternalReceiver(screenReceiver, screenFilter)

        lockedAppChangedReceiver = LockedAppChangedReceiver()
        val lockedFilter = IntentFilter()
        lockedFilter.addAction("com.calsano.applock.action.APP_UNLOCKED")
        lockedFilter.addAction("com.calsano.applock.action.APPLOCK_ITEM_CHANGED")
        lockedFilter.addAction("com.calsano.applock.action.CALL_STATE_CHANGED")
        lockedFilter.addAction("com.calsano.applock.action.SCREENLOCK_CLOSED_WITHOUT_UNLOCK")
        lockedFilter.addAction("com.calsano.applock.action.SCREENLOCK_SHOWN")
        registerInternalReceiver(lockedAppChangedReceiver, lockedFilter)

        // toMutableList makes a separate list, so the add and remove calls in
        // LockedAppChangedReceiver change only this in-memory copy.
        lockedApps = appSettingsPref.lockedApplicationList.toMutableList()

        // API 20 and below read the top running task. Later releases read usage events instead.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH){
            activityManager = getSystemService(
                    Context.ACTIVITY_SERVICE
            ) as android.app.ActivityManager
        }else{
            usageStatsManager = getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        }
    }

    /**
     * From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so other apps cannot
     * deliver these actions to it. Older releases have no such flag and use the plain overload.
     */
    private fun registerInternalReceiver(receiver: BroadcastReceiver, filter: IntentFilter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(receiver, filter)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Restart from imminent kill
        if (!stopRequested) {
            // The restart request goes out before teardown, and only when the service was not
            // stopped on purpose through updateServiceState.
            sendBroadcast(Intent("com.calsano.applock.action.RESTART_SERVICE"))
        }

        // Unregisters the same three receivers that onCreate registered. Each is registered once
        // per instance.
        unregisterReceiver(foregroundAppReceiver)
        unregisterReceiver(lockedAppChangedReceiver)
        unregisterReceiver(screenReceiver)

        stopAppMonitor()
        wakeLock?.let { if (it.isHeld) it.release() }
        // CallStateMonitor.isListening is a class-level flag, so it is cleared together with the
        // listener. The next updateServiceState can then register again.
        callStateMonitor?.takeIf { CallStateMonitor.isListening }?.let {
            it.telephonyManager.listen(it.phoneStateListener, PhoneStateListener.LISTEN_NONE)
            CallStateMonitor.isListening = false
        }
    }

    /**
     * Unlike onDestroy, this only halts polling. Receivers, the wake lock and the call listener
     * stay in place.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)

        // Restart from imminent kill
        if (!stopRequested) {
            sendBroadcast(Intent("com.calsano.applock.action.RESTART_SERVICE"))
        }

        stopAppMonitor()
    }



    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)

        stopRequested = false

        // A null intent means the system recreated the sticky service. A start is re-issued with
        // the cached ServiceIntentHolder intent, which is created if still absent.
        if (intent == null) {
            if (ServiceIntentHolder.serviceIntent == null) {
                ServiceIntentHolder.serviceIntent = Intent(this, AdvancedApplockService::class.java)
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(ServiceIntentHolder.serviceIntent)
            } else {
                startService(ServiceIntentHolder.serviceIntent)
            }
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            startForegroundCompat()
        }

        updateServiceState()

        // START_STICKY asks the system to recreate the service after it is killed. That restart
        // delivers the null intent handled above.
        return Service.START_STICKY
    }

    /**
     * Does nothing below API 23. Any exception from startForeground or from updateServiceState is
     * logged and swallowed.
     */
    fun startForegroundCompat() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                startForeground(8466503, buildNotification())
                updateServiceState()
            } catch (e: Exception) {
                Log.e("ApplockService", "Error in notification ${e.message}")
            }
        }
    }

    fun updateServiceState() {
        // Either switch keeps the service alive. Only when both are off does the else branch tear
        // everything down.
        if (appSettingsPref.applockStatus || appSettingsPref.screenLockStatus) {
            val pm = getSystemService(Context.POWER_SERVICE) as PowerManager
            // The wake lock of an earlier start is released before it is replaced.
            wakeLock?.let { if (it.isHeld) it.release() }
            wakeLock = pm.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK,
                    "OopsApplockService::lock"
            ).also {
                it.acquire()
            }

            if (appSettingsPref.applockStatus) {
                startAppMonitor()
            } else if (!appSettingsPref.applockStatus) {
                stopAppMonitor()
            }

            if (appSettingsPref.screenLockStatus) {
                // The class-level isListening flag stops a second listener from being registered
                // when this method runs again for a new start.
                if (!CallStateMonitor.isListening) {
                    callStateMonitor = CallStateMonitor(this)
                    callStateMonitor!!.let {
                        it.telephonyManager = it.context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                        it.telephonyManager.listen(it.phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE)
                    }
                    CallStateMonitor.isListening = true
                }
            } else if (!appSettingsPref.screenLockStatus) {
                // Only a monitor created by this instance can be unregistered. If callStateMonitor
                // is null, nothing happens, even when the flag is still set.
                callStateMonitor?.let {
                    if (CallStateMonitor.isListening) {
                        it.telephonyManager.listen(it.phoneStateListener, PhoneStateListener.LISTEN_NONE)
                        CallStateMonitor.isListening = false
                    }
                }
            }
        } else {
            wakeLock?.let {
                if (it.isHeld) {
                    it.release()
                }
            }
            // stopRequested is set before stopSelf, so the onDestroy that follows does not
            // broadcast a restart.
            stopRequested = true
            stopAppMonitor()
            stopForeground(true)
            stopSelf()
        }
    }
    /**
     * Polling is a fallback. If an enabled accessibility service with generic or visual feedback
     * belongs to this package, no timer is started.
     */
    fun startAppMonitor() {
        val manager = applicationContext.getSystemService(Context.ACCESSIBILITY_SERVICE)
                as AccessibilityManager

        val accessibilityServices = manager.getEnabledAccessibilityServiceList(
                AccessibilityServiceInfo.FEEDBACK_GENERIC or AccessibilityServiceInfo.FEEDBACK_VISUAL)
        val accessibleEnabled = accessibilityServices.any{
            it.resolveInfo.serviceInfo.packageName == "com.calsano.applock"
        }

        if (!accessibleEnabled) {
            if (appSettingsPref.applockStatus) {
                if (appMonitor == null) {
                    appMonitor = AppMonitor(applicationContext, usageStatsManager, activityManager)
                }

                // Any running timer is cancelled before a new one is made, so repeated starts
                // never leave two timers polling. CheckTask first runs after 250 ms and then every
                // 200 ms.
                appMonitor!!.let {
                    it.timer?.let { timer ->
                        timer.cancel()
                        it.timer = null
                    }
                    it.timer = Timer("AppCheckServices")
                    it.timer!!.schedule(it.CheckTask(), 250L, 200L)
                    it.isRunning = true
                }
            }
        }
    }

    /**
     * Safe to call repeatedly: with no monitor it does nothing. Otherwise it resets the monitor's
     * fields before dropping the reference.
     */
    fun stopAppMonitor() {
        appMonitor?.let {
            it.timer?.let { timer ->
                timer.cancel()
                it.timer = null
            }
            it.lastPackageName = ""
            it.isRunning = false
            appMonitor = null
        }
    }

    /**
     * Tapping the notification opens KNoteActivity in a fresh task, because NEW_TASK and
     * CLEAR_TASK are set. On O and later a channel with IMPORTANCE_NONE is created first; creating
     * the same channel ID again just returns the existing one.
     */
    fun buildNotification(): Notification {
        val openActivityIntent = Intent(applicationContext, KNoteActivity::class.java)
        openActivityIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        val pendingNoteIntent = PendingIntent.getActivity(applicationContext, 0, openActivityIntent, 0)

        val launcherIcon = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher_foreground)

        val notificationBuilder =  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel("com.calsano.applock.applockForeground", "ApplockService",
                    NotificationManager.IMPORTANCE_NONE)
            channel.lightColor = Color.BLUE
            channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)

            NotificationCompat.Builder(this, "com.calsano.applock.applockForeground")
        }else{
            NotificationCompat.Builder(this)
        }

        notificationBuilder.setContentTitle(getString(R.string.take_note))
        notificationBuilder.setContentText(getString(R.string.take_note_hint))
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher_foreground)

        // Older releases need the large icon shrunk to the compat maximum size
        var largeIcon: Bitmap? = Bitmap.createScaledBitmap(launcherIcon, 128, 128, false)
        // The 128x128 icon is shrunk further only when it exceeds the compat limits, keeping its
        // aspect ratio. For example, limits of 96 and 64 give scale min(96/128, 64/128) = 0.5, so
        // the result is 64x64. Math.max(1, ...) prevents a division by zero for an empty bitmap.
        if (largeIcon != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            val res = notificationBuilder.mContext.resources
            val maxWidth = res.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_width)
            val maxHeight = res.getDimensionPixelSize(R.dimen.compat_notification_large_icon_max_height)
            if (largeIcon.width > maxWidth || largeIcon.height > maxHeight) {
                val scale = Math.min(
                        maxWidth.toDouble() / Math.max(1, largeIcon.width),
                        maxHeight.toDouble() / Math.max(1, largeIcon.height)
                )
                largeIcon = Bitmap.createScaledBitmap(
                        largeIcon,
                        Math.ceil(largeIcon.width * scale).toInt(),
                        Math.ceil(largeIcon.height * scale).toInt(),
                        true
                )
            }
        }
        notificationBuilder.setLargeIcon(largeIcon)
        notificationBuilder.setContentIntent(pendingNoteIntent)
        notificationBuilder.setOngoing(true)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        }

        return notificationBuilder.build()
    }

    /**
     * Nothing is launched during a call. REORDER_TO_FRONT brings an existing ScreenLockActivity
     * forward instead of stacking another, and EXCLUDE_FROM_RECENTS keeps it out of the recents
     * list.
     */
    fun showScreenLock() {
        if (!inCall) {
            val activityIntent = Intent(this, ScreenLockActivity::class.java)
            activityIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_FROM_BACKGROUND or
                    Intent.FLAG_ACTIVITY_NO_ANIMATION or
                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or
                    Intent.FLAG_ACTIVITY_REORDER_TO_FRONT

            val activityPendingIntent = PendingIntent.getActivity(applicationContext, 0, activityIntent, 0)
            activityPendingIntent.send()
        }
    }

    /**
     * Always tells the lock screen service to stop. After a real unlock with relock-on-screen-off
     * enabled, it also halts polling and sets relockPending, so locked apps stay open until the
     * screen turns off.
     */
    fun stopLockScreen(unlockEvent: Boolean) {
        val stopServiceIntent = Intent()
        stopServiceIntent.action = "com.calsano.applock.action.STOP_LOCKSCREEN_SERVICE"

        sendBroadcast(stopServiceIntent)
        if (unlockEvent) {
            if (appSettingsPref.reLockOnScreenOffStatus) {
                stopAppMonitor()
                relockPending = true
            }
        }

    }

    /**
     * Screen off resets per-session state, so every locked app needs unlocking again after the
     * next screen on. Screen on resumes polling and shows the screen lock if that feature is
     * enabled.
     */
    inner class ScreenStateReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if(intent?.action.equals(Intent.ACTION_SCREEN_OFF)){
                relockPending = false

                foregroundPackage = ""
                stopAppMonitor()
                lockscreenShowing = false

                return
            }else if(intent?.action.equals(Intent.ACTION_SCREEN_ON)){
                startAppMonitor()

                if (appSettingsPref.screenLockStatus) {
                    showScreenLock()

                    lockscreenShowing = true
                }

            }
        }
    }

    /**
     * A reported package is acted on only if the system agrees it is in front. The running-task
     * list, or the last MOVE_TO_FOREGROUND event of the past 60 seconds, must name the same
     * package; otherwise the report is ignored.
     */
    inner class ForegroundAppReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent == null) {
                return
            }

            if (intent.action == "com.calsano.applock.action.FOREGROUND_APP_CHANGED") {
                val foregroundApp = intent.getStringExtra(
                        "com.calsano.applock.extras.PACKAGE_NAME")

                if(foregroundApp == null) {
                    return
                }

                val statsManager = usageStatsManager
                val taskManager = activityManager

                // If neither manager is available, currentApp is null and no report can match.
                val currentApp = when {
                    Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH && taskManager != null -> {
                        var lastForegroundApp: String? = null

                        val taskInfo = taskManager.getRunningTasks(5)

                        if (taskInfo.size > 0) {
                            lastForegroundApp = taskInfo[0].topActivity?.packageName
                        }

                        lastForegroundApp
                    }
                    statsManager != null -> {
                        val end = System.currentTimeMillis()
                        val begin = end - 60000

                        val events = statsManager.queryEvents(begin, end)
                        val event = UsageEvents.Event()

                        var lastForegroundApp: String? = null

                        // Later events overwrite earlier ones. Events A, B, A within the window
                        // yield A.
                        while (events.hasNextEvent()) {
                            events.getNextEvent(event)
                            if (event.eventType == UsageEvents.Event.MOVE_TO_FOREGROUND){
                                lastForegroundApp = event.packageName
                            }
                        }

                        lastForegroundApp
                    }
                    else -> {
                        null
                    }
                }

                if(foregroundApp == currentApp) {
                    val lockedAppItem: LockedAppItem? =
                        lockedApps.find { it.packageName == foregroundApp }

                    lockedAppItem?.let {
                        // A locked app gets the lock screen unless it is the package just unlocked
                        // or a relock is pending. Both cases return here, so foregroundPackage is
                        // left unchanged.
                        if (foregroundPackage != lockedAppItem.packageName && !relockPending) {
                            val lockScreenIntent = Intent(getApplicationContext(), LockScreenService::class.java)
                            lockScreenIntent.action = "com.calsano.applock.action.SHOW_LOCK_SCREEN"

                            lockScreenIntent.putExtra(
                                "com.calsano.applock.extras.LOCKED_PACKAGE_NAME",
                                lockedAppItem.packageName
                            )

                            lockScreenIntent.putExtra(
                                "com.calsano.applock.extras.LOCKSCREEN_BACKGROUND",
                                lockedAppItem.background
                            )

                            startService(lockScreenIntent)

                        }

                        return
                    }

                    // App running which not on the lock list
                    foregroundPackage = ""

                    // A showing screen lock is brought back for any other app. Otherwise the app
                    // lock screen service is told to stop, without affecting relock state.
                    if (lockscreenShowing) {
                        // Our own package is left alone
                        if(foregroundApp != "com.calsano.applock") {
                            showScreenLock()
                        }
                    }else {
                        stopLockScreen(false)
                    }

                    return
                }
            } else if (intent.action == "com.calsano.applock.action.ACCESSIBILITY_TURNED_ON") {
                // Once accessibility is on, the polling monitor is not needed and is stopped.
                stopAppMonitor()
            }
        }
    }

    inner class LockedAppChangedReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) {
                return
            }

            // APP_UNLOCKED with extras records the unlocked package and stops the lock screen.
            // Without extras it only clears lockscreenShowing.
            if (intent.action.equals("com.calsano.applock.action.APP_UNLOCKED")) {
                intent.extras?.let {
                    stopLockScreen(true)

                    foregroundPackage = intent.getStringExtra("com.calsano.applock.extras.LOCKED_PACKAGE_NAME")!!

                    // stopLockScreen(true) has already stopped the monitor in this case. The
                    // repeat call does nothing, because appMonitor is then null.
                    if (appSettingsPref.reLockOnScreenOffStatus) {
                        stopAppMonitor()
                    }
                } ?: kotlin.run {
                    lockscreenShowing = false
                }
            } else if (intent.action.equals("com.calsano.applock.action.CALL_STATE_CHANGED")) {
                intent.extras?.let {
                    // A missing extra reads as 0, which equals CALL_STATE_IDLE, so it counts as
                    // not in a call.
                    val state = intent.getIntExtra("com.calsano.applock.extras.CALL_STATE", 0)

                    when (state) {
                        TelephonyManager.CALL_STATE_IDLE -> {
                            inCall = false
                        }
                        TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK -> {
                            inCall = true
                        }
                    }
                }
            } else if (intent.action.equals("com.calsano.applock.action.APPLOCK_ITEM_CHANGED")) {
                val packageName = intent.getStringExtra("com.calsano.applock.extras.LOCKED_PACKAGE_NAME")!!
                val state = intent.getBooleanExtra("com.calsano.applock.extras.PACKAGE_LOCK_STATUS", false)
                val background = intent.getIntExtra("com.calsano.applock.extras.LOCKSCREEN_BACKGROUND", 1)

                // A true status adds the package, or replaces its entry so a new background takes
                // effect. A false or missing status removes it. A missing background defaults to
                // 1.
                if(state) {
                    lockedApps.find { it.packageName == packageName }?.also {
                        lockedApps.remove(it)
                        lockedApps.add(LockedAppItem(packageName, true, background))
                    } ?: kotlin.run {
                        lockedApps.add(LockedAppItem(packageName, true, background))
                    }
                }else{
                    lockedApps.find { it.packageName == packageName }?.also {
                        lockedApps.remove(it)
                    }
                }
            } else if (intent.action.equals("com.calsano.applock.action.SCREENLOCK_CLOSED_WITHOUT_UNLOCK")) {
                // Unless this app itself is in front, the lock screen service is started without a
                // package extra and the screen lock activity is shown again.
                val cur = ForegroundPackageResolver.foregroundPackage(applicationContext)
                if(!cur.equals("com.calsano.applock")) {
                    val lockScreenIntent = Intent(getApplicationContext(), LockScreenService::class.java)
                    lockScreenIntent.action = "com.calsano.applock.action.SHOW_LOCK_SCREEN"
                    startService(lockScreenIntent)

                    showScreenLock()
                }
            } else if (intent.action.equals("com.calsano.applock.action.SCREENLOCK_SHOWN")) {
                // Sends the same stop broadcast as stopLockScreen but leaves monitor and relock
                // state untouched.
                val stopServiceIntent = Intent()
                stopServiceIntent.action = "com.calsano.applock.action.STOP_LOCKSCREEN_SERVICE"

                sendBroadcast(stopServiceIntent)
            }
        }
    }
}
