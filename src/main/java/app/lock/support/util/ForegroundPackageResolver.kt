package app.lock.support.util

import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context

/**
 * The package last moved to the foreground, from the usage events (needs usage access).
 */
object ForegroundPackageResolver {

    // A day back, so an app kept in front for long is still found.
    private const val WINDOW_MS = 24 * 60 * 60 * 1000L

    fun foregroundPackage(context: Context): String? {
        val statsManager = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        val end = System.currentTimeMillis()
        val events = statsManager.queryEvents(end - WINDOW_MS, end) ?: return null
        val event = UsageEvents.Event()
        var lastForegroundApp: String? = null
        while (events.hasNextEvent()) {
            events.getNextEvent(event)
            if (event.eventType == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                lastForegroundApp = event.packageName
            }
        }
        return lastForegroundApp
    }
}
