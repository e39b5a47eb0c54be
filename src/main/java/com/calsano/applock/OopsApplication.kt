package com.calsano.applock

import android.app.ActivityManager
import android.os.Build
import android.os.Process
import android.webkit.WebView
import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import com.google.android.gms.ads.MobileAds

class OopsApplication: MultiDexApplication() {
    override fun onCreate() {
        super.onCreate()
        MultiDex.install(this)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        val am = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        var processName: String? = null

        // Inspect all running processes to find the name of the current one
        for (info in am.runningAppProcesses) {
            if (info.pid == Process.myPid()) {
                processName = info.processName
                break
            }
        }

        // The ":background" process skips the initialization done for the main process.
        // Calling setDataDirectorySuffix is a measure to prevent multiple
        // processes from sharing the same data directory.
        if (processName.equals(packageName + ":background", false)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WebView.setDataDirectorySuffix(packageName + ":background")
            }
        } else {
            MobileAds.initialize(this)
        }

    }
}
