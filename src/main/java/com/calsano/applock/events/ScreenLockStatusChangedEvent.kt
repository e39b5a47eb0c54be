/*
 * Event carrying a boolean screen-lock status when that status changes.
 */
package com.calsano.applock.events

data class ScreenLockStatusChangedEvent(val status: Boolean)
