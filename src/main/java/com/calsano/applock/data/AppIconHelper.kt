package com.calsano.applock.data

import android.content.Context
import android.graphics.drawable.Drawable

object AppIconHelper {
    /**
     * The launcher icon of an installed package; throws when the package is not installed.
     */
    fun getAppIcon(context: Context, packageName: String): Drawable? =
            context.packageManager.getApplicationIcon(packageName)
}
