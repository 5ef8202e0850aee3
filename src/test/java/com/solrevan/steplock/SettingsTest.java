/*
 * Opens SettingsActivity through the main screen's options menu, then checks both preferences by
 * list position. Position 0 switches on system apps in the picker, and position 1 opens the
 * reset-time dialog whose choice is stored as a long.
 */
package com.solrevan.steplock;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.ListView;

import com.solrevan.steplock.activity.MainActivity;
import com.solrevan.steplock.activity.SettingsActivity;
import com.solrevan.steplock.utils.PackageInfoUtils;
import com.solrevan.steplock.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.GregorianCalendar;

import static com.solrevan.steplock.Screens.context;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private SettingsActivity mSettings;

    /**
     * The menu is built in a RoboMenu and its item is selected by hand, so no real action bar is
     * needed.
     */
    @Before
    public void openSettingsFromTheMenu() throws Exception {
        MainActivity main = (MainActivity) Screens.launchAfterTheIntro();
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        MenuItem settings = menu.getItem(0);
        assertEquals(context().getString(R.string.label_settings), settings.getTitle().toString());
        main.onOptionsItemSelected(settings);
        mSettings = Screens.open(main, SettingsActivity.class);
    }

    /**
     * performItemClick goes through the list's click handling as a tap on that row would, and
     * idling lets a posted dialog appear.
     */
    private void tapSetting(int position) {
        ListView list = mSettings.getListView();
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        ShadowLooper.idleMainLooper();
    }

    private int pickerSize() {
        return PackageInfoUtils.getAllApplications(context()).size();
    }

    @Test
    public void showSystemAppsLetsThePickerListThem() {
        Screens.install("com.example.system", "System", true);
        // Only a system app is installed and this app is left out, so the list is empty until the
        // setting is switched on.
        assertEquals(0, pickerSize());
        tapSetting(0);
        assertEquals(1, pickerSize());
        assertEquals("System", PackageInfoUtils.getAllApplications(context()).get(0).getName());
    }

    @Test
    public void theChosenResetTimeIsStoredAsALongWithThatHourAndMinute() {
        tapSetting(1);
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime sets the dialog's picker, and the positive button then calls onTimeSet with
        // 21:45.
        dialog.updateTime(21, 45);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Calendar reset = new GregorianCalendar();
        reset.setTimeInMillis(PreferenceManager.getDefaultSharedPreferences(context())
                .getLong(PreferenceUtils.PREFERENCE_TIME_STEP_RESET, 0));
        // Only hour and minute are checked, because the date comes from the stored or current
        // time.
        assertEquals(21, reset.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, reset.get(Calendar.MINUTE));
    }
}
