/*
 * The task records the app being locked and clears the entry before the overlay is attached.
 * Digits typed for an earlier app are therefore not carried over, even when the overlay is already
 * showing.
 */
package com.calsano.applock.services

import android.graphics.PixelFormat
import android.view.ViewGroup
import android.view.WindowManager

import com.calsano.applock.data.LockedAppItem

/**
 * Shows the unlock overlay over a locked app, with an empty entry. Runs on the overlay view's
 * thread.
 */
class ShowLockTask(private val service: ApplockService, private val windowType: Int,
                   private val app: LockedAppItem) : Runnable {

    override fun run() {
        service.lockShownFor = app
        service.inputBuffer = ""
        // A parent means the overlay is already in the window manager, where adding it again
        // throws; then only the state above is refreshed.
        if (service.overlayWrapper.parent == null) {
            // Without FLAG_NOT_FOCUSABLE the window can take focus and so receive key events.
            val layoutParams = WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    windowType,
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT)
            service.windowManager.addView(service.overlayWrapper, layoutParams)
        }
        service.overlayEnabled = true
    }
}
