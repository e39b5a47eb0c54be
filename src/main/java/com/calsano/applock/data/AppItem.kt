/*
 * Sorts apps with locked ones first, then by case-insensitive name, so a locked "Zed" comes before
 * an unlocked "abc".
 */
package com.calsano.applock.data

import android.graphics.drawable.Drawable

data class AppItem(
    val icon: Drawable,
    val appName: String,
    val packageName: String,
    var isLocked: Boolean,
    var background: Int
): Comparable<AppItem>{
    override fun compareTo(other: AppItem): Int {
        return if (isLocked != other.isLocked) {
            if (isLocked) -1 else 1
        } else {
            appName.toLowerCase().compareTo(other.appName.toLowerCase())
        }
    }
}
