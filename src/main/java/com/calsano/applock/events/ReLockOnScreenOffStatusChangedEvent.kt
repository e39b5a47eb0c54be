/*
 * Event carrying whether relocking when the screen turns off is enabled.
 */
package com.calsano.applock.events

data class ReLockOnScreenOffStatusChangedEvent(val status: Boolean)
