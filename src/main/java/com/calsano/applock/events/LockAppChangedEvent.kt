/*
 * Event reporting a package's lock flag and its background value.
 */
package com.calsano.applock.events

data class LockAppChangedEvent(val packageName: String, var isLocked: Boolean, var background: Int)
