package com.calsano.applock.data

import a.a.a.f.e_2
import a.c.e.b0.a_2
import a.c.e.c0.c
import a.c.e.i_2
import a.c.e.o
import android.content.Context
import com.calsano.applock.data.AppPreference.Companion.KEY_APPLOCK_STATUS
import com.calsano.applock.data.AppPreference.Companion.KEY_APPLOCK_TURN_OFF_COUNT
import com.calsano.applock.data.AppPreference.Companion.KEY_APP_USAGE_COUNT
import com.calsano.applock.data.AppPreference.Companion.KEY_HAS_PURCHASED
import com.calsano.applock.data.AppPreference.Companion.KEY_IS_FIRST_LAUNCH
import com.calsano.applock.data.AppPreference.Companion.KEY_IS_NOTE_UNLOCKED
import com.calsano.applock.data.AppPreference.Companion.KEY_LOCKED_APPS
import com.calsano.applock.data.AppPreference.Companion.KEY_NOTE
import com.calsano.applock.data.AppPreference.Companion.KEY_RELOCK_STATUS
import com.calsano.applock.data.AppPreference.Companion.KEY_SAVED_PASSWORD
import com.calsano.applock.data.AppPreference.Companion.KEY_SCREENLOCK_BACKGROUND
import com.calsano.applock.data.AppPreference.Companion.KEY_SCREENLOCK_STATUS
import com.calsano.applock.data.AppPreference.Companion.KEY_SCREENLOCK_STYLE
import com.calsano.applock.data.AppPreference.Companion.KEY_SCREENUNLOCK_COUNT
import com.calsano.applock.data.AppPreference.Companion.KEY_SECURITY_ANSWER
import com.calsano.applock.data.AppPreference.Companion.KEY_SECURITY_QUESTION
import com.calsano.applock.data.AppPreference.Companion.KEY_SHOW_ACTION_BUTTON
import com.calsano.applock.data.AppPreference.Companion.KEY_SHOW_CLOCK
import com.calsano.applock.data.AppPreference.Companion.KEY_VIRTUAL_BUTTON_HINT_SHOWN
import com.calsano.applock.data.AppPreference.Companion.KEY_VIRTUAL_BUTTON_POSITION
import com.calsano.applock.data.AppPreference.Companion.KEY_VITRUAL_BUTTON_STATUS
import java.io.IOException
import java.io.StringWriter

class AppPreferenceManager(context: Context) {

    var appPreferenceManager = AppPreference(context)

    companion object : e_2<AppPreferenceManager, Context>(::AppPreferenceManager)

    inline fun <reified T> i_2.fromJson(json: String): T =
            b(json, object : a_2<T>() {}.type)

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

    fun getLockedApplication(packageName: String): LockedAppItem? {
        return lockedApplicationList.firstOrNull { it.packageName == packageName }
    }

    val lockedApplicationList: List<LockedAppItem>
        get() {
            val json = appPreferenceManager.getString(KEY_LOCKED_APPS, null)
            return if (json != null) {
                i_2().fromJson<List<LockedAppItem>>(json)
            } else {
                emptyList()
            }
        }

    fun setLockedAppListItem(item: LockedAppItem) {
        val lockedApps = lockedApplicationList.toMutableList()
        val itemInList = lockedApps.filter { it.packageName == item.packageName }.singleOrNull()

        if (itemInList != null) { //Item is in list
            lockedApps.remove(itemInList)
            if (item.isLocked) { //If this item is still locked add it again
                itemInList.isLocked = item.isLocked
                itemInList.background = item.background
                lockedApps.add(itemInList)
            }
        } else { //Items isn't in list
            lockedApps.add(item)
        }

        // Serialize the list to JSON
        val gson = i_2()
        val writer = StringWriter()
        try {
            val jsonWriter = c(writer)
            jsonWriter.k = false
            gson.e(lockedApps, List::class.java, jsonWriter)
        } catch (e: IOException) {
            throw o(e)
        }
        val jsonList = writer.toString()
        appPreferenceManager.put(KEY_LOCKED_APPS, jsonList)
    }

    fun addUsageCount(reset: Boolean = false) {
        val usageCount = if (reset) 0 else this.usageCount + 1
        appPreferenceManager.put(KEY_APP_USAGE_COUNT, usageCount)
    }

    val usageCount: Int get() = appPreferenceManager.getInt(KEY_APP_USAGE_COUNT, 0)

    var screenlockBackground: Int
        get() = appPreferenceManager.getInt(KEY_SCREENLOCK_BACKGROUND, 1)
        set(value) = appPreferenceManager.put(KEY_SCREENLOCK_BACKGROUND, value)

    val reLockOnScreenOffStatus: Boolean get() = appPreferenceManager.getBoolean(KEY_RELOCK_STATUS, false)

    val screenLockStatus: Boolean get() = appPreferenceManager.getBoolean(KEY_SCREENLOCK_STATUS, false)

    var screenLockStyle: Int
        get() = appPreferenceManager.getInt(KEY_SCREENLOCK_STYLE, 1)
        set(value) = appPreferenceManager.put(KEY_SCREENLOCK_STYLE, value)


    var screenUnlockCount: Int
        get() = appPreferenceManager.getInt(KEY_SCREENUNLOCK_COUNT, 0)
        set(value) = appPreferenceManager.put(KEY_SCREENUNLOCK_COUNT, value)

    val virtualButtonStatus: Boolean get() = appPreferenceManager.getBoolean(KEY_VITRUAL_BUTTON_STATUS, false)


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

        if (status && virtualButtonPosition == 0) {
            virtualButtonPosition = 2
        }
    }

    fun getPassword(): String? = appPreferenceManager.getString(KEY_SAVED_PASSWORD, "")

    fun setPassword(password: String) {
        appPreferenceManager.put(KEY_SAVED_PASSWORD, password)
    }

    fun hasProVersion(): Boolean = appPreferenceManager.getBoolean(KEY_HAS_PURCHASED, false)

    fun setProVersionPurchased(status: Boolean) {
        appPreferenceManager.put(KEY_HAS_PURCHASED, status)
    }

    fun isAppRunningFirstTime(): Boolean = appPreferenceManager.getBoolean(KEY_IS_FIRST_LAUNCH, true)

    fun isAppRunningFirstTime(status: Boolean) {
        appPreferenceManager.put(KEY_IS_FIRST_LAUNCH, status)
    }

    fun setSecurityQuestionAnswer(question: String, answer: String) {
        appPreferenceManager.put(KEY_SECURITY_QUESTION, question)
        appPreferenceManager.put(KEY_SECURITY_ANSWER, answer)
    }

    val securityQuestionAnswer: Map<Int, String>
        get() {
            val securityQuestion = appPreferenceManager.getString(KEY_SECURITY_QUESTION, "")
            val securityAnswer = appPreferenceManager.getString(KEY_SECURITY_ANSWER, "")
            return mapOf(1 to securityQuestion!!, 2 to securityAnswer!!)
        }

    fun saveNote(note: String) {
        appPreferenceManager.put(KEY_NOTE, note)
    }

    val note: String get() = appPreferenceManager.getString(KEY_NOTE, "")!!

    val isNoteUnlocked: Boolean get() = appPreferenceManager.getBoolean(KEY_IS_NOTE_UNLOCKED, false)

    fun setIsNoteUnlocked(status: Boolean) {
        appPreferenceManager.put(KEY_IS_NOTE_UNLOCKED, status)
    }

    val applockTurnOffCount: Int
        get() {
            val turnOffCount = appPreferenceManager.getInt(KEY_APPLOCK_TURN_OFF_COUNT, 0)
            val newTurnOffCount = turnOffCount + 1
            appPreferenceManager.put(KEY_APPLOCK_TURN_OFF_COUNT, newTurnOffCount)

            if (turnOffCount > 100) {
                appPreferenceManager.put(KEY_APPLOCK_TURN_OFF_COUNT, 1)
            }

            return turnOffCount
        }
}
