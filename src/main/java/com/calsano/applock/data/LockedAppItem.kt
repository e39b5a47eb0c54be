/*
 * Lock record per package, stored as JSON inside AppPreferenceManager's locked-app list.
 */
package com.calsano.applock.data

data class LockedAppItem(
    val packageName: String,
    var isLocked: Boolean,
    var background: Int
)
