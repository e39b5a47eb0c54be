package com.calsano.applock

import a.c.b.b.a.n
import android.app.ActivityManager
import android.os.Build
import android.os.Process
import android.webkit.WebView
import f.b.c.j_2
import f.s.e_2
import f.s.f_2

class OopsApplication: f_2() {
    override fun onCreate() {
        super.onCreate()
        e_2.e(this)
        j_2.s(true)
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
        if (n.n(processName, packageName + ":background", false, 2)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WebView.setDataDirectorySuffix(packageName + ":background")
            }
        } else {
            n.o(this)
        }

    }
}
