/*
 * Event signalling a settings change, identified by an integer settings type.
 */
package com.calsano.applock.events

data class SettingsChangedEvent(val settingsType: Int)
