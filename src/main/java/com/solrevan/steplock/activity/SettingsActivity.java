/*
 * Preference screen loaded from R.xml.preferences, with a click handler added for the step reset
 * time. Tapping that preference opens a time picker preset from the stored value, or from the
 * current time when nothing is stored. Confirming writes back a ms time carrying the chosen hour
 * and minute.
 */
package com.solrevan.steplock.activity;

import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import com.solrevan.steplock.R;
import com.solrevan.steplock.utils.PreferenceUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The settings that PreferenceUtils names: system apps in the picker and the daily step reset
 * time, kept as a time in ms whose hour and minute StepUtils.checkLastStep reads.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        findPreference(PreferenceUtils.PREFERENCE_TIME_STEP_RESET).setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The stored date part is kept and only hour and minute change, so the saved time
                // may lie in the past.
                final Calendar resetTime = new GregorianCalendar();
                resetTime.setTimeInMillis(sharedPref.getLong(PreferenceUtils.PREFERENCE_TIME_STEP_RESET,
                        resetTime.getTimeInMillis()));
                new TimePickerDialog(SettingsActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Seconds and ms are zeroed so the stored time is exactly the chosen
                        // minute, e.g. 21:45:00.000 rather than 21:45 plus whatever second the
                        // clock showed.
                        resetTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        resetTime.set(Calendar.MINUTE, minute);
                        resetTime.set(Calendar.SECOND, 0);
                        resetTime.set(Calendar.MILLISECOND, 0);
                        // commit writes synchronously, so a read right after the dialog closes
                        // sees the new value.
                        sharedPref.edit().putLong(PreferenceUtils.PREFERENCE_TIME_STEP_RESET,
                                resetTime.getTimeInMillis()).commit();
                    }
                }, resetTime.get(Calendar.HOUR_OF_DAY), resetTime.get(Calendar.MINUTE),
                        DateFormat.is24HourFormat(SettingsActivity.this)).show();
                return true;
            }
        });
    }
}
