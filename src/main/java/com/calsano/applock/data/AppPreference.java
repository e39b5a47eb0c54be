/*
 * Serves as a TrayPreferences store opened under the module name "AppPreference" at version 1, and
 * keeps twenty-one preference key names in static fields that the nested Companion reads and
 * overwrites. The constructor only forwards the Context and checks it, and the class adds no
 * per-instance state. Because the key fields are static, a Companion setter call changes the name
 * that later getter calls return for all instances in the process, for as long as the class stays
 * loaded.
 */
package com.calsano.applock.data;

import android.content.Context;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import net.grandcentrix.tray.TrayPreferences;

/**
 * Holds the preference key names as static fields shared by every instance. The constructor passes
 * the name "AppPreference" and the number 1 to TrayPreferences.
 */
public final class AppPreference extends TrayPreferences {
    /**
     * This is the single Companion. It is built through the DefaultConstructorMarker constructor with null, and that
     * argument is never read.
     */
    public static final AppPreference.Companion Companion = new AppPreference.Companion((DefaultConstructorMarker)null);
    /**
     * Each field starts as the literal shown, but none is final, so the matching Companion setter
     * can replace it at run time and the getter then returns the replacement instead of this
     * literal.
     */
    private static String KEY_APPLOCK_STATUS = "app-lock-status";
    private static String KEY_APPLOCK_TURN_OFF_COUNT = "applock_turn_off_count";
    private static String KEY_APP_USAGE_COUNT = "app_usage_count";
    /**
     * The field name and its literal "has-pro" use different wording, so a text search for one
     * will not find uses of the other; callers reach it through getKEY_HAS_PURCHASED.
     */
    private static String KEY_HAS_PURCHASED = "has-pro";
    private static String KEY_IS_FIRST_LAUNCH = "first_launch";
    private static String KEY_IS_NOTE_UNLOCKED = "is_note_unlocked";
    private static String KEY_LOCKED_APPS = "locked-list";
    private static String KEY_NOTE = "note";
    private static String KEY_RELOCK_STATUS = "relock-on-screen-off";
    private static String KEY_SAVED_PASSWORD = "password";
    private static String KEY_SCREENLOCK_BACKGROUND = "screenlock_background";
    private static String KEY_SCREENLOCK_STATUS = "screenlock-status";
    private static String KEY_SCREENLOCK_STYLE = "screenlock-style";
    private static String KEY_SCREENUNLOCK_COUNT = "screen_unlock_count";
    private static String KEY_SECURITY_ANSWER = "security-answer";
    private static String KEY_SECURITY_QUESTION = "security-question";
    private static String KEY_SHOW_ACTION_BUTTON = "show_action_buttons";
    private static String KEY_SHOW_CLOCK = "show_clock";
    private static String KEY_VIRTUAL_BUTTON_HINT_SHOWN = "virtual_button_hint_shown";
    private static String KEY_VIRTUAL_BUTTON_POSITION = "virtual-button-position";
    private static String KEY_VITRUAL_BUTTON_STATUS = "virtual-button-status";

    /**
     * Adds no fields of its own, so all storage behavior comes from TrayPreferences with the fixed
     * module name and version passed to super.
     */
    public AppPreference(Context context) {
        // The super call must come first in Java, so TrayPreferences receives context before checkNotNullParameter is called
        // on it.
        super(context, "AppPreference", 1);
        Intrinsics.checkNotNullParameter(context, "context");
    }

    /**
     * Has no fields, so every getter and setter works directly on AppPreference's static fields,
     * and any Companion instance behaves the same as the shared Companion.
     */
    public static final class Companion {
        /**
         * Private, so code outside reaches a Companion only through the public marker constructor
         * or the shared Companion field.
         */
        private Companion() {
        }

        /**
         * The DefaultConstructorMarker argument is ignored; this only forwards to the private constructor.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Returns the current static value, which is "app-lock-status" until setKEY_APPLOCK_STATUS
         * runs; every getter below follows this same read-only pattern.
         */
        public final String getKEY_APPLOCK_STATUS() {
            return AppPreference.KEY_APPLOCK_STATUS;
        }

        /**
         * Null is rejected by checkNotNullParameter before the assignment, so a rejected call
         * leaves the old name in place; every setter below uses this check-then-assign order.
         * Example: setKEY_APPLOCK_STATUS("x") makes getKEY_APPLOCK_STATUS() return "x" through any
         * instance.
         */
        public final void setKEY_APPLOCK_STATUS(String value) {
            Intrinsics.checkNotNullParameter(value, "<set-?>");
            AppPreference.KEY_APPLOCK_STATUS = value;
        }

        public final String getKEY_APPLOCK_TURN_OFF_COUNT() {
            return AppPreference.KEY_APPLOCK_TURN_OFF_COUNT;
        }

        public final void setKEY_APPLOCK_TURN_OFF_COUNT(String value) {
            Intrinsics.checkNotNullParameter(value, "<set-?>");
            AppPreference.KEY_APPLOCK_TURN_OFF_COUNT = value;
        }

        public final String getKEY_APP_USAGE_COUNT() {
            return AppPreference.KEY_APP_USAGE_COUNT;
        }

        public final void setKEY_APP_USAGE_COUNT(String value) {
            Intrinsics.checkNotNullParameter(value, "<set-?>");
            AppPreference.KEY_APP_USAGE_COUNT = value;
        }

        public final String getKEY_HAS_PURCHASED() {
            return AppPreference.KEY_HAS_PURCHASED;
        }

        public final void setKEY_HAS_PURCHASED(String value) {
            Intrinsics.checkNotNullParameter(value, "<set-?>");
            AppPreference.KEY_HAS_PURCHASED = value;
        }

        public final String getKEY_IS_FIRST_LAUNCH() {
            return AppPreference.KEY_IS_FIRST_LAUNCH;
        }

        public final void setKEY_IS_FIRST_LAUNCH(String value) {
            Intrinsics.checkNotNullParameter(value, "<set-?>");
            AppPreference.KEY_IS_FIRST_LAUNCH = value;
        }

        public final String getKEY_IS_NOTE_UNLOCKED() {
            return AppPreference.KEY_IS_NOTE_UNLOCKED;
        }

        public final void setKEY_IS_NOTE_UNLOCKED(String value) {
            Intrinsics.checkNotNullParameter(value, "<set-?>");
            AppPreference.KEY_IS_NOTE_UNLOCKED = value;
        }

        public final String getKEY_LOCKED_APPS() {
            return AppPreference.KEY_LOCKED_APPS;
        }

        public final void setKEY_LOCKED_APPS(String value) {
            Intrinsics.checkNotNullParameter(value, "<set-?>");
            AppPreference.KEY_LOCKED_APPS = value;
        }

        public final String getKEY_NOTE() {
            return AppPreference.KEY_NOTE;
        }

        public final void setKEY_NOTE(String value) {
            Intrinsics.checkNotNullParameter(value, "<set-?>");
            AppPreference.KEY_NOTE = value;
        }

        public final String getKEY_RELOCK_STATUS() {
            return AppPreference.KEY_RELOCK_STATUS;
        }

        public final void setKEY_RELOCK_STATUS(String value) {
            Intrinsics.checkNotNullParameter(value, "<set-?>");
            AppPreference.KEY_RELOCK_STATUS = value;
        }

        /**
         * Returns only the key name, "password" by default, and never a stored value; reading the
         * value takes a separate TrayPreferences lookup with this name.
         */
        public final String getKEY_SAVED_PASSWORD() {
            return AppPreference.KEY_SAVED_PASSWORD;
        }

        public final void setKEY_SAVED_PASSWORD(String value) {
            Intrinsics.checkNotNullParameter(value, "<set-?>");
            AppPreference.KEY_SAVED_PASSWORD = value;
        }

        public final String getKEY_SCREENLOCK_BACKGROUND() {
            return AppPreference.KEY_SCREENLOCK_BACKGROUND;
        }

        public final void setKEY_SCREENLOCK_BACKGROUND(String value) {
            Intrinsics.checkNotNullParameter(value, "<set-?>");
            AppPreference.KEY_SCREENLOCK_BACKGROUND = value;
        }

        public final String getKEY_SCREENLOCK_STATUS() {
            return AppPreference.KEY_SCREENLOCK_STATUS;
        }

        /**
         * The names mix hyphens and underscores, for example "screenlock-status" here against
         * "screen_unlock_count" two fields below, and any lookup must match each literal character
         * for character.
         */
        public final void setKEY_SCREENLOCK_STATUS(String value) {
            Intrinsics.checkNotNullParameter(value, "<set-?>");
            AppPreference.KEY_SCREENLOCK_STATUS = value;
        }

        public final String getKEY_SCREENLOCK_STYLE() {
            return AppPreference.KEY_SCREENLOCK_STYLE;
        }

        public final void setKEY_SCREENLOCK_STYLE(String value) {
            Intrinsics.checkNotNullParameter(value, "<set-?>");
            AppPreference.KEY_SCREENLOCK_STYLE = value;
        }

        public final String getKEY_SCREENUNLOCK_COUNT() {
            return AppPreference.KEY_SCREENUNLOCK_COUNT;
        }

        public final void setKEY_SCREENUNLOCK_COUNT(String value) {
            Intrinsics.checkNotNullParameter(value, "<set-?>");
            AppPreference.KEY_SCREENUNLOCK_COUNT = value;
        }

        public final String getKEY_SECURITY_ANSWER() {
            return AppPreference.KEY_SECURITY_ANSWER;
        }

        public final void setKEY_SECURITY_ANSWER(String value) {
            Intrinsics.checkNotNullParameter(value, "<set-?>");
            AppPreference.KEY_SECURITY_ANSWER = value;
        }

        public final String getKEY_SECURITY_QUESTION() {
            return AppPreference.KEY_SECURITY_QUESTION;
        }

        public final void setKEY_SECURITY_QUESTION(String value) {
            Intrinsics.checkNotNullParameter(value, "<set-?>");
            AppPreference.KEY_SECURITY_QUESTION = value;
        }

        public final String getKEY_SHOW_ACTION_BUTTON() {
            return AppPreference.KEY_SHOW_ACTION_BUTTON;
        }

        public final void setKEY_SHOW_ACTION_BUTTON(String value) {
            Intrinsics.checkNotNullParameter(value, "<set-?>");
            AppPreference.KEY_SHOW_ACTION_BUTTON = value;
        }

        public final String getKEY_SHOW_CLOCK() {
            return AppPreference.KEY_SHOW_CLOCK;
        }

        public final void setKEY_SHOW_CLOCK(String value) {
            Intrinsics.checkNotNullParameter(value, "<set-?>");
            AppPreference.KEY_SHOW_CLOCK = value;
        }

        public final String getKEY_VIRTUAL_BUTTON_HINT_SHOWN() {
            return AppPreference.KEY_VIRTUAL_BUTTON_HINT_SHOWN;
        }

        public final void setKEY_VIRTUAL_BUTTON_HINT_SHOWN(String value) {
            Intrinsics.checkNotNullParameter(value, "<set-?>");
            AppPreference.KEY_VIRTUAL_BUTTON_HINT_SHOWN = value;
        }

        public final String getKEY_VIRTUAL_BUTTON_POSITION() {
            return AppPreference.KEY_VIRTUAL_BUTTON_POSITION;
        }

        public final void setKEY_VIRTUAL_BUTTON_POSITION(String value) {
            Intrinsics.checkNotNullParameter(value, "<set-?>");
            AppPreference.KEY_VIRTUAL_BUTTON_POSITION = value;
        }

        public final String getKEY_VITRUAL_BUTTON_STATUS() {
            return AppPreference.KEY_VITRUAL_BUTTON_STATUS;
        }

        /**
         * Like every setter here, this changes only the name; nothing already stored under the
         * previous name is moved, so such entries are no longer reached through the getter.
         */
        public final void setKEY_VITRUAL_BUTTON_STATUS(String value) {
            Intrinsics.checkNotNullParameter(value, "<set-?>");
            AppPreference.KEY_VITRUAL_BUTTON_STATUS = value;
        }

    }
}
