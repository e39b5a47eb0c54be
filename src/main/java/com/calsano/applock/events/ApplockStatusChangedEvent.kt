/*
 * Event carrying whether app locking as a whole is switched on.
 */
package com.calsano.applock.events

data class ApplockStatusChangedEvent(val status: Boolean)
