/*
 * Event carrying a call state as a plain integer code.
 */
package com.calsano.applock.events

data class CallStateEvent(val state: Int)
