/*
 * The task reads the foreground package through ActivityManager when one is given, and otherwise
 * through ForegroundPackageResolver. It broadcasts only when the package differs from the previous
 * poll. lastPackageName is the state carried from one run to the next.
 */
package applock.app.core.service.monitor

import android.app.ActivityManager
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import app.lock.support.util.ForegroundPackageResolver
import java.util.Timer
import java.util.TimerTask

/**
 * Polls the app in front (when the accessibility service is off) and, when it changes, tells this
 * app with the same FOREGROUND_APP_CHANGED broadcast the accessibility service sends.
 */
class AppMonitor(
        val context: Context,
        private val usageStatsManager: UsageStatsManager?,
        private val activityManager: ActivityManager?
) {
    var timer: Timer? = null
    var isRunning = false
    var lastPackageName = ""

    /**
     * When scheduled on a Timer, it runs on that timer's background thread, where lastPackageName
     * is read and written.
     */
    inner class CheckTask : TimerTask() {
        override fun run() {
            val foregroundApp = when {
                // getRunningTasks(1) asks for at most the top task; an empty list or a missing top
                // activity gives null, and this poll is skipped.
                activityManager != null -> activityManager.getRunningTasks(1).firstOrNull()?.topActivity?.packageName
                usageStatsManager != null -> ForegroundPackageResolver.foregroundPackage(context)
                else -> null
            }
            // Since lastPackageName starts empty, the first non-null package is always reported;
            // polls seeing A, A, B send two broadcasts, for A and then B.
            if (foregroundApp == null || foregroundApp == lastPackageName) {
                return
            }
            lastPackageName = foregroundApp

            val intent = Intent("com.calsano.applock.action.FOREGROUND_APP_CHANGED")
            // setPackage limits delivery to this app's own receivers.
            intent.setPackage(context.packageName)
            intent.putExtra("com.calsano.applock.extras.PACKAGE_NAME", foregroundApp)
            context.sendBroadcast(intent)
        }
    }
}
