package com.calsano.applock.services

import android.graphics.PixelFormat
import android.view.ViewGroup
import android.view.WindowManager

/**
 * Covers the screen with the screen overlay while the screen lock is away. Runs on the overlay
 * view's thread.
 */
class ShowOverlayTask(private val service: ApplockService, private val windowType: Int) : Runnable {

    override fun run() {
        if (service.screenlockOverlay.parent == null) {
            val layoutParams = WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    windowType,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT)
            service.windowManager.addView(service.screenlockOverlay, layoutParams)
        }
    }
}
