/*
 * Watches window-state changes through the accessibility framework and, while app locking is
 * enabled in preferences, broadcasts the foreground package name inside this app as
 * FOREGROUND_APP_CHANGED. onCreate must run first, because it loads appPreferenceManager, which
 * every qualifying event reads. On connection it narrows the event filter, sends
 * ACCESSIBILITY_TURNED_ON when AdvancedApplockService is running in the foreground, and reports
 * the package of the currently active window. This lets listeners learn the current app without
 * waiting for the next window change.
 */
package com.calsano.applock.services

import android.accessibilityservice.AccessibilityService
import android.accessibilityservice.AccessibilityServiceInfo
import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.util.Log
import android.view.accessibility.AccessibilityEvent
import com.calsano.applock.data.AppPreferenceManager
import com.calsano.applock.services.advanced.AdvancedApplockService

class ApplockAccessibilityService : AccessibilityService() {
    private val logTag = "AccessibilityService"

    /**
     * Assigned in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var appPreferenceManager: AppPreferenceManager

    override fun onAccessibilityEvent(accessibilityEvent: AccessibilityEvent) {

        // A null package name becomes "", so the isNotEmpty check rejects it. Events from
        // com.calsano.applock itself never produce a broadcast.
        val packageName = accessibilityEvent.packageName?.toString() ?: ""
        if (packageName.isNotEmpty() && accessibilityEvent.eventType == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED && packageName != "com.calsano.applock") {
            // Did open an activity

            if (!appPreferenceManager.applockStatus) {
                // With locking off, events are dropped here before any package lookup.
                return
            }

            // Without a package or class name the event cannot be checked and is passed on
            var validActivity: Boolean = true
            if (accessibilityEvent.packageName != null && accessibilityEvent.className != null) {
                val componentName =
                    ComponentName(accessibilityEvent.packageName.toString(), accessibilityEvent.className.toString())

                // Stays null when the component is not a known activity. Window changes from
                // dialogs or plain views whose class name is not an activity then yield
                // validActivity false and are ignored.
                var activityInfo: ActivityInfo?
                try {
                    activityInfo = packageManager.getActivityInfo(componentName, 0)
                } catch (e: PackageManager.NameNotFoundException) {
                    activityInfo = null
                }

                validActivity = activityInfo != null
            }

            if (!validActivity) {
                return
            }

            // Errors while broadcasting are logged and swallowed, so a failure never propagates
            // out of the accessibility callback.
            try {
                val intent = Intent()
                intent.action =
                    "com.calsano.applock.action.FOREGROUND_APP_CHANGED"
                // Setting the package keeps delivery to receivers inside this app.
                intent.setPackage(applicationContext.packageName)
                intent.putExtra(
                    "com.calsano.applock.extras.PACKAGE_NAME",
                    packageName
                )
                applicationContext.sendBroadcast(intent)
            } catch (error: Throwable) {
                Log.e(logTag, "Error in handling event", error)
            }
        }
    }

    override fun onInterrupt() {
    }

    override fun onServiceConnected() {
        var info = AccessibilityServiceInfo()
        // Only window-state changes are requested, which matches the only event type
        // onAccessibilityEvent acts on.
        info.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC
        info.flags = AccessibilityServiceInfo.FLAG_INCLUDE_NOT_IMPORTANT_VIEWS
        this.setServiceInfo(info)

        try {
            val manager = applicationContext.getSystemService(Context.ACTIVITY_SERVICE)
            var isAdvancedApplockServiceRunning = false
            // MAX_VALUE places no limit on how many running services are returned. Only a
            // foreground instance of AdvancedApplockService sets the flag.
            for (service in (manager as ActivityManager).getRunningServices(Integer.MAX_VALUE)) {
                if (AdvancedApplockService::class.java.name == service.service.className) {
                    if (service.foreground) {
                        isAdvancedApplockServiceRunning = true
                        break
                    }
                }
            }

            if (isAdvancedApplockServiceRunning) {
                val intent = Intent()
                intent.action = "com.calsano.applock.action.ACCESSIBILITY_TURNED_ON"
                intent.setPackage(applicationContext.packageName)
                applicationContext.sendBroadcast(intent)
                // advanced locking is running, tell it that the accessibility service is on
            }

            // rootInActiveWindow is null when there is no active window, in which case no startup
            // broadcast is sent.
            val root = rootInActiveWindow

            val packageName = root?.packageName
            if (packageName != null) {
                val intent = Intent()
                intent.action = "com.calsano.applock.action.FOREGROUND_APP_CHANGED"
                intent.setPackage(applicationContext.packageName)
                intent.putExtra(
                    "com.calsano.applock.extras.PACKAGE_NAME",
                    packageName.toString()
                )
                applicationContext.sendBroadcast(intent)
            }


        } catch (error: Throwable) {
            Log.e(logTag, "Error in handling startup poll", error)
        }
    }

    override fun onCreate() {
        super.onCreate()

        this.appPreferenceManager = AppPreferenceManager.getInstance(this.applicationContext)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        // START_STICKY asks the system to recreate the service after it is killed, if it was
        // started this way.
        return START_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()

    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
    }
}
