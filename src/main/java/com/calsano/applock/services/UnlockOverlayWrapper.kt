package com.calsano.applock.services

import android.content.Context
import app.lock.support.overlay.OverlayWrapper

/** Root of the older service's unlock overlay: the volume keys enter its password as in [OverlayWrapper]. */
class UnlockOverlayWrapper(context: Context, service: ApplockService) : OverlayWrapper(context, service::appendKey)
