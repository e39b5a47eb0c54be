package com.applock.common.ads

import com.calsano.applock.views.ScreenLockActivity
import com.google.android.gms.ads.AdListener

/**
 * Listens to the interstitial that the screen lock prepares and shows after an unlock.
 */
class ScreenLockAdListener(private val activity: ScreenLockActivity) : AdListener()
