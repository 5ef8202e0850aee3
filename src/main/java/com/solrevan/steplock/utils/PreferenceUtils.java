/*
 * Holds the key names under which step-counting and settings state are kept in the default
 * SharedPreferences, plus read-only accessors for a few of them. StepUtils reads and writes the
 * offset, current-step, last-day and reset-time values through these constants. Changing a key's
 * string leaves data already stored under the old key unread.
 */
package com.solrevan.steplock.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceUtils {

    //Constants for preferences
    public static final String PREFERENCE_FIRST_BOOT = "PREFERENCE_FIRST_BOOT";
    public static final String PREFERENCE_STEP_DETECTION_ON = "PREFERENCE_STEP_DETECTION_ON";
    public static final String PREFERENCE_CURRENT_STEPS = "PREFERENCE_CURRENT_STEPS";
    public static final String PREFERENCE_STEPS_OFFSET = "PREFERENCE_STEPS_OFFSET";
    public static final String PREFERENCE_IS_PREMIUM = "PREFERENCE_IS_PREMIUM";
    public static final String PREFERENCE_LAST_DAY_STEP = "PREFERENCE_LAST_DAY_STEP";
    public static final String PREFERENCE_IS_FIRST_COUNT = "PREFERENCE_IS_FIRST_COUNT";
    //Setting preferences
    public static final String PREFERENCE_TIME_STEP_RESET = "pref_step_time_reset_key";
    /**
     * The PREFERENCE_TIME_STEP_RESET key above holds a millisecond timestamp, which StepUtils
     * reads and rewrites with getLong and putLong, unlike the int step keys.
     */
    public static final String PREFERENCE_SHOW_SYSTEM = "pref_show_system_key";

    /**
     * Defaults to false, so getAllApplications hides system apps until this setting has been
     * turned on.
     */
    public static boolean areSystemAppsVisible(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean(PREFERENCE_SHOW_SYSTEM, false);
    }

    //should consider moving this method from here to StepUtils ??
    public static int getCurrentTotalSteps(Context context) {
        // Reads the same key that StepUtils.setCurrentSteps writes, and returns 0 before any count
        // has been stored.
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sharedPreferences.getInt(PREFERENCE_CURRENT_STEPS, 0);
    }

    /**
     * Returns false when the flag has never been written.
     */
    public static boolean getPremiumStatus(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean(PREFERENCE_IS_PREMIUM, false);
    }

}
