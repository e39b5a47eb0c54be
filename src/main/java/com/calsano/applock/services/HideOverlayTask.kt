package com.calsano.applock.services

/**
 * Takes the screen overlay away. Runs on the overlay view's thread.
 */
class HideOverlayTask(private val service: ApplockService) : Runnable {

    override fun run() {
        if (service.screenlockOverlay.parent != null) {
            service.windowManager.removeView(service.screenlockOverlay)
        }
    }
}
