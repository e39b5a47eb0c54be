/*
 * Stores the app-lock settings in an AppPreference instance, one key per setting, with the key
 * strings fetched through the top-level getters. Most members are plain reads or writes with a
 * fixed default, and nothing is cached, so each read goes back to AppPreference. The locked-app
 * list is the exception: it is kept as one JSON string that lockedApplicationList parses with Gson
 * on every access and that setLockedAppListItem rewrites whole after merging in one item. Reading
 * applockTurnOffCount also writes, so every read of it counts as one more call.
 */
package com.calsano.applock.data

import android.content.Context
import com.calsano.applock.utils.SingletonHolder
import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonWriter
import java.io.IOException
import java.io.StringWriter

// The keys are static in AppPreference, so every Companion reads the same ones.
private val preferenceKeys = AppPreference.Companion(null)
/**
 * Each key is a getter with no backing field, so it asks preferenceKeys again every time it is
 * used.
 */
private val KEY_APPLOCK_STATUS: String get() = preferenceKeys.getKEY_APPLOCK_STATUS()
private val KEY_APPLOCK_TURN_OFF_COUNT: String get() = preferenceKeys.getKEY_APPLOCK_TURN_OFF_COUNT()
private val KEY_APP_USAGE_COUNT: String get() = preferenceKeys.getKEY_APP_USAGE_COUNT()
private val KEY_HAS_PURCHASED: String get() = preferenceKeys.getKEY_HAS_PURCHASED()
private val KEY_IS_FIRST_LAUNCH: String get() = preferenceKeys.getKEY_IS_FIRST_LAUNCH()
private val KEY_IS_NOTE_UNLOCKED: String get() = preferenceKeys.getKEY_IS_NOTE_UNLOCKED()
private val KEY_LOCKED_APPS: String get() = preferenceKeys.getKEY_LOCKED_APPS()
private val KEY_NOTE: String get() = preferenceKeys.getKEY_NOTE()
private val KEY_RELOCK_STATUS: String get() = preferenceKeys.getKEY_RELOCK_STATUS()
private val KEY_SAVED_PASSWORD: String get() = preferenceKeys.getKEY_SAVED_PASSWORD()
private val KEY_SCREENLOCK_BACKGROUND: String get() = preferenceKeys.getKEY_SCREENLOCK_BACKGROUND()
private val KEY_SCREENLOCK_STATUS: String get() = preferenceKeys.getKEY_SCREENLOCK_STATUS()
private val KEY_SCREENLOCK_STYLE: String get() = preferenceKeys.getKEY_SCREENLOCK_STYLE()
private val KEY_SCREENUNLOCK_COUNT: String get() = preferenceKeys.getKEY_SCREENUNLOCK_COUNT()
private val KEY_SECURITY_ANSWER: String get() = preferenceKeys.getKEY_SECURITY_ANSWER()
private val KEY_SECURITY_QUESTION: String get() = preferenceKeys.getKEY_SECURITY_QUESTION()
private val KEY_SHOW_ACTION_BUTTON: String get() = preferenceKeys.getKEY_SHOW_ACTION_BUTTON()
private val KEY_SHOW_CLOCK: String get() = preferenceKeys.getKEY_SHOW_CLOCK()
private val KEY_VIRTUAL_BUTTON_HINT_SHOWN: String get() = preferenceKeys.getKEY_VIRTUAL_BUTTON_HINT_SHOWN()
private val KEY_VIRTUAL_BUTTON_POSITION: String get() = preferenceKeys.getKEY_VIRTUAL_BUTTON_POSITION()
private val KEY_VITRUAL_BUTTON_STATUS: String get() = preferenceKeys.getKEY_VITRUAL_BUTTON_STATUS()

class AppPreferenceManager(context: Context) {

    // Every getter and setter below reads or writes through this one instance.
    var appPreferenceManager = AppPreference(context)

    // Passes the constructor reference to SingletonHolder, with Context as the argument type.
    companion object : SingletonHolder<AppPreferenceManager, Context>(::AppPreferenceManager)

    // The anonymous TypeToken subclass keeps the full generic type, such as List<LockedAppItem>,
    // which a plain class literal would lose to erasure.
    inline fun <reified T> Gson.fromJson(json: String): T =
            fromJson(json, object : TypeToken<T>() {}.type)

    fun showActionIcons(): Boolean = appPreferenceManager.getBoolean(KEY_SHOW_ACTION_BUTTON, true)

    fun setActionIcons(status: Boolean) {
        appPreferenceManager.put(KEY_SHOW_ACTION_BUTTON, status)
    }

    fun showClock(): Boolean = appPreferenceManager.getBoolean(KEY_SHOW_CLOCK, true)

    fun setShowClock(status: Boolean) {
        appPreferenceManager.put(KEY_SHOW_CLOCK, status)
    }

    var isVirtualButtonHintShown: Boolean
        get() = appPreferenceManager.getBoolean(KEY_VIRTUAL_BUTTON_HINT_SHOWN, false)
        set(value) = appPreferenceManager.put(KEY_VIRTUAL_BUTTON_HINT_SHOWN, value)

    val applockStatus: Boolean get() = appPreferenceManager.getBoolean(KEY_APPLOCK_STATUS, false)

    // Parses the whole stored list on each call and returns the first entry with a matching
    // package, or null if there is none.
    fun getLockedApplication(packageName: String): LockedAppItem? {
        return lockedApplicationList.firstOrNull { it.packageName == packageName }
    }

    // Returns an empty list when nothing has been stored under the key, so callers never get null.
    val lockedApplicationList: List<LockedAppItem>
        get() {
            val json = appPreferenceManager.getString(KEY_LOCKED_APPS, null)
            return if (json != null) {
                Gson().fromJson<List<LockedAppItem>>(json)
            } else {
                emptyList()
            }
        }

    // Merges one item into the stored list and writes the whole list back.
    fun setLockedAppListItem(item: LockedAppItem) {
        val lockedApps = lockedApplicationList.toMutableList()
        // If two entries share the package, singleOrNull gives null, and the item is then appended
        // as a new entry.
        val itemInList = lockedApps.filter { it.packageName == item.packageName }.singleOrNull()

        if (itemInList != null) { //Item is in list
            // The existing entry is always removed, so passing an unlocked item drops its package
            // from the list.
            lockedApps.remove(itemInList)
            // The updated entry is appended at the end, so its position in the list changes.
            if (item.isLocked) { //If this item is still locked add it again
                itemInList.isLocked = item.isLocked
                itemInList.background = item.background
                lockedApps.add(itemInList)
            }
        } else { //Items isn't in list
            // A package not yet in the list is appended whatever its isLocked value.
            lockedApps.add(item)
        }

        // Serialize the list to JSON
        val gson = Gson()
        val writer = StringWriter()
        try {
            val jsonWriter = JsonWriter(writer)
            // Null fields are left out of the JSON rather than written as null.
            jsonWriter.serializeNulls = false
            gson.toJson(lockedApps, List::class.java, jsonWriter)
        } catch (e: IOException) {
            // Rethrows the checked IOException as Gson's unchecked JsonIOException.
            throw JsonIOException(e)
        }
        val jsonList = writer.toString()
        appPreferenceManager.put(KEY_LOCKED_APPS, jsonList)
    }

    fun addUsageCount(reset: Boolean = false) {
        // Reads the stored count and writes it back plus one, so 4 becomes 5, while reset writes
        // 0.
        val usageCount = if (reset) 0 else this.usageCount + 1
        appPreferenceManager.put(KEY_APP_USAGE_COUNT, usageCount)
    }

    val usageCount: Int get() = appPreferenceManager.getInt(KEY_APP_USAGE_COUNT, 0)

    // Defaults to 1 when nothing has been stored yet.
    var screenlockBackground: Int
        get() = appPreferenceManager.getInt(KEY_SCREENLOCK_BACKGROUND, 1)
        set(value) = appPreferenceManager.put(KEY_SCREENLOCK_BACKGROUND, value)

    val reLockOnScreenOffStatus: Boolean get() = appPreferenceManager.getBoolean(KEY_RELOCK_STATUS, false)

    val screenLockStatus: Boolean get() = appPreferenceManager.getBoolean(KEY_SCREENLOCK_STATUS, false)

    // Defaults to 1 when nothing has been stored yet.
    var screenLockStyle: Int
        get() = appPreferenceManager.getInt(KEY_SCREENLOCK_STYLE, 1)
        set(value) = appPreferenceManager.put(KEY_SCREENLOCK_STYLE, value)


    var screenUnlockCount: Int
        get() = appPreferenceManager.getInt(KEY_SCREENUNLOCK_COUNT, 0)
        set(value) = appPreferenceManager.put(KEY_SCREENUNLOCK_COUNT, value)

    val virtualButtonStatus: Boolean get() = appPreferenceManager.getBoolean(KEY_VITRUAL_BUTTON_STATUS, false)


    // A stored 0 is the default that changeVirtualButtonStatus below replaces.
    var virtualButtonPosition: Int
        get() = appPreferenceManager.getInt(KEY_VIRTUAL_BUTTON_POSITION,0)
        set(position) = appPreferenceManager.put(KEY_VIRTUAL_BUTTON_POSITION, position)

    fun changeScreenLockStatus(status: Boolean) {
        appPreferenceManager.put(KEY_SCREENLOCK_STATUS, status)
    }

    fun changeApplockStatus(status: Boolean) {
        appPreferenceManager.put(KEY_APPLOCK_STATUS, status)
    }

    fun changeReLockOnScreenOffStatus(status: Boolean) {
        appPreferenceManager.put(KEY_RELOCK_STATUS, status)
    }

    fun changeVirtualButtonStatus(status: Boolean) {
        appPreferenceManager.put(KEY_VITRUAL_BUTTON_STATUS, status)

        // Turning the button on with no position set stores 2, while turning it off leaves the
        // position unchanged.
        if (status && virtualButtonPosition == 0) {
            virtualButtonPosition = 2
        }
    }

    // Passes an empty string as the default, though the type stays nullable.
    var password: String?
        get() = appPreferenceManager.getString(KEY_SAVED_PASSWORD, "")
        set(password) = appPreferenceManager.put(KEY_SAVED_PASSWORD, password)

    fun hasProVersion(): Boolean = appPreferenceManager.getBoolean(KEY_HAS_PURCHASED, false)

    fun setProVersionPurchased(status: Boolean) {
        appPreferenceManager.put(KEY_HAS_PURCHASED, status)
    }

    // The no-argument overload reads the flag with true as the default, and the one-argument
    // overload writes it.
    fun isAppRunningFirstTime(): Boolean = appPreferenceManager.getBoolean(KEY_IS_FIRST_LAUNCH, true)

    fun isAppRunningFirstTime(status: Boolean) {
        appPreferenceManager.put(KEY_IS_FIRST_LAUNCH, status)
    }

    fun setSecurityQuestionAnswer(question: String, answer: String) {
        appPreferenceManager.put(KEY_SECURITY_QUESTION, question)
        appPreferenceManager.put(KEY_SECURITY_ANSWER, answer)
    }

    // Key 1 holds the question and key 2 the answer, each read with an empty-string default.
    val securityQuestionAnswer: Map<Int, String>
        get() {
            val securityQuestion = appPreferenceManager.getString(KEY_SECURITY_QUESTION, "")
            val securityAnswer = appPreferenceManager.getString(KEY_SECURITY_ANSWER, "")
            // The !! operator throws NullPointerException if either read yields null.
            return mapOf(1 to securityQuestion!!, 2 to securityAnswer!!)
        }

    fun saveNote(note: String) {
        appPreferenceManager.put(KEY_NOTE, note)
    }

    // The !! operator throws NullPointerException if the read yields null.
    val note: String get() = appPreferenceManager.getString(KEY_NOTE, "")!!

    val isNoteUnlocked: Boolean get() = appPreferenceManager.getBoolean(KEY_IS_NOTE_UNLOCKED, false)

    fun setIsNoteUnlocked(status: Boolean) {
        appPreferenceManager.put(KEY_IS_NOTE_UNLOCKED, status)
    }

    // Returns the stored count before the increment and stores that count plus one on every read.
    val applockTurnOffCount: Int
        get() {
            val turnOffCount = appPreferenceManager.getInt(KEY_APPLOCK_TURN_OFF_COUNT, 0)
            val newTurnOffCount = turnOffCount + 1
            appPreferenceManager.put(KEY_APPLOCK_TURN_OFF_COUNT, newTurnOffCount)

            // Once the count read exceeds 100 the store is reset to 1, so reading 101 stores 102,
            // then 1, and the next read returns 1.
            if (turnOffCount > 100) {
                appPreferenceManager.put(KEY_APPLOCK_TURN_OFF_COUNT, 1)
            }

            return turnOffCount
        }
}
