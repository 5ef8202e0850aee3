package com.solrevan.steplock.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

public class StepUtils {

    //Tag for logcat
    private static String TAG = "StepUtils";

    //Edit offset step
    public static void setStepsOffset(Context context, int totalSteps) {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(PreferenceUtils.PREFERENCE_STEPS_OFFSET, totalSteps);
        // commit writes synchronously, so a read right after this returns the new value.
        editor.commit();
    }

    //Get steps offset
    public static int getStepsOffset(Context context) {

        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sharedPreferences.getInt(PreferenceUtils.PREFERENCE_STEPS_OFFSET, 0);
    }

    //Edit currentStep value and save it on sharedPrefences
    public static void setCurrentSteps(Context context, int currentSteps) {

        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putInt(PreferenceUtils.PREFERENCE_CURRENT_STEPS, currentSteps);
        editor.commit();
    }

    //Retrieve currentSteps count
    public static int getCurrentSteps(Context context) {

        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        return sharedPreferences.getInt(PreferenceUtils.PREFERENCE_CURRENT_STEPS, 0);
    }

    /**
     * The offset is computed from the current count before that count is zeroed; swapping the two
     * writes would subtract 0. With offset 500 and current 1200, the offset becomes -700 and
     * current becomes 0.
     */
    public static void resetStepsCounter(Context context) {
        Log.d(TAG, "[UTIL] Resetting Steps, Before : " + getCurrentSteps(context) + ", " + getStepsOffset(context));
        // Subtract the current steps from the offset and bring the current steps down to zero
        setStepsOffset(context, getStepsOffset(context) - getCurrentSteps(context));
        setCurrentSteps(context, 0);
        Log.d(TAG, "[UTIL] Resetting Steps, After : " + getCurrentSteps(context) + ", " + getStepsOffset(context));
    }

    /**
     * Returns true when a daily reset is due and moves the stored day and reset time forward; the
     * step values are not touched here.
     */
    public static boolean checkLastStep(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);

        int dayToday = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        // -1 never matches a day of year, so a first run counts as a new day.
        int lastDayRecorded = sharedPreferences.getInt(PreferenceUtils.PREFERENCE_LAST_DAY_STEP, -1);

        Log.v(TAG, "[SERVICE] Last day recorded : " + lastDayRecorded);
        Log.v(TAG, "[SERVICE] Current day recorded : " + dayToday);

        // Get Time
        long currentTime = new Date().getTime();

        Log.v(TAG, "[SERVICE] Current Time : " + currentTime);

        // With no stored time this defaults to now, so the elapsed time is 0 and no reset is due.
        long timeToReset = sharedPreferences.getLong(
                PreferenceUtils.PREFERENCE_TIME_STEP_RESET, currentTime);


        Log.v(TAG, "[SERVICE] Time To Reset : " + timeToReset);

        // Check the time elapsed between time reset and current time
        boolean isPassTime = (((currentTime - timeToReset) >
                TimeUnit.DAYS.toMillis(1)) ? true : false);

        // Check if it's the dawn of a new day
        if (dayToday != lastDayRecorded && isPassTime) {

            Log.d(TAG, "[SERVICE] Dawn of a new day, resetting Steps value");

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(PreferenceUtils.PREFERENCE_LAST_DAY_STEP, dayToday);


            // Adjust the day depending of the sharedpreferences seeted
            Date currentReset = new Date(timeToReset);

            // The latest past time with the stored hour and minute. For example, a stored time of
            // 22:30 checked at 23:00 becomes 22:30 today; checked at 07:00 it becomes 22:30
            // yesterday, and that day is recorded, so today's 22:30 reset is still due.
            Calendar newReset = new GregorianCalendar();
            newReset.set(Calendar.HOUR_OF_DAY, currentReset.getHours());
            newReset.set(Calendar.MINUTE, currentReset.getMinutes());
            newReset.set(Calendar.SECOND, 0);
            newReset.set(Calendar.MILLISECOND, 0);
            if (newReset.getTimeInMillis() > currentTime) {
                newReset.add(Calendar.DAY_OF_YEAR, -1);
                editor.putInt(PreferenceUtils.PREFERENCE_LAST_DAY_STEP, newReset.get(Calendar.DAY_OF_YEAR));
            }

            editor.putLong(PreferenceUtils.PREFERENCE_TIME_STEP_RESET
                    , newReset.getTimeInMillis());

            Log.d(TAG, "[SERVICE] Setting time reset value to : " + newReset.getTimeInMillis());

            // One commit writes the new day and the new reset time together.
            editor.commit();

            return true;
        }

        return false;
    }
}
