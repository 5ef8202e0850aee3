/*
 * Tests of step counting and blocking. Sensor readings fed to StepCounterService become a daily
 * total shown on the main screen, and switching to a blocked app under its goal on an active day
 * opens BlockActivity. Further tests cover the daily reset against the stored reset time and how
 * BlockedAppEntry computes progress and active days.
 */
package com.solrevan.steplock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.TextView;

import com.solrevan.steplock.activity.BlockActivity;
import com.solrevan.steplock.data.BlockedAppDataSource;
import com.solrevan.steplock.model.BlockedAppEntry;
import com.solrevan.steplock.service.MyAccessibilityService;
import com.solrevan.steplock.service.StepCounterService;
import com.solrevan.steplock.utils.PreferenceUtils;
import com.solrevan.steplock.utils.StepUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import static com.solrevan.steplock.Screens.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StepsAndBlockTest {

    /**
     * Fake step-counter sensor; walk sends readings from it to every registered listener.
     */
    private final Sensor mStepCounter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);

    /**
     * The reading is the sensor's running count, not a step delta; idling lets the resulting
     * broadcast reach MainActivity.
     */
    private void walk(int reading) {
        SensorEvent event = SensorEventBuilder.newBuilder(mStepCounter, new float[]{reading}).build();
        shadowOf((SensorManager) context().getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(event);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void countingStepsUpdatesTheTotalAndTheMainScreen() throws Exception {
        shadowOf((SensorManager) context().getSystemService(Context.SENSOR_SERVICE)).addSensor(mStepCounter);
        Activity main = Screens.launchAfterTheIntro();
        StepCounterService service = Robolectric.buildService(StepCounterService.class,
                shadowOf(main).getNextStartedService()).create().startCommand(0, 1).get();
        assertEquals(context().getString(R.string.notification_title),
                shadowOf(shadowOf(service).getLastForegroundNotification()).getContentTitle());

        TextView steps = main.findViewById(R.id.textViewSteps);
        // The first reading of 5000 only sets a baseline, 5040 adds 40, a drop to 0 as after a
        // reboot adds nothing, and 15 then adds 15 for 55.
        int[][] readingsAndTotals = {{5000, 0}, {5040, 40}, {0, 40}, {15, 55}};
        for (int[] readingAndTotal : readingsAndTotals) {
            walk(readingAndTotal[0]);
            assertEquals(readingAndTotal[1], StepUtils.getCurrentSteps(context()));
            assertEquals(Integer.toString(readingAndTotal[1]), steps.getText().toString());
        }
    }

    private Intent openedAfterSwitchingTo(String packageName) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        // A new accessibility service is built for each call and given a window change for that
        // package.
        Robolectric.buildService(MyAccessibilityService.class).create().get().onAccessibilityEvent(event);
        ShadowLooper.idleMainLooper();
        // Starts from the service go through the application, so that is where the next started
        // activity is read; null means nothing was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aBlockedAppUnderItsGoalOpensTheBlockScreen() {
        Screens.install("com.example.game", "Game", false);
        BlockedAppDataSource dataSource = new BlockedAppDataSource(context());
        dataSource.open();
        dataSource.create("com.example.game", 5000, "1111111");
        StepUtils.setCurrentSteps(context(), 1200);
        Robolectric.buildService(StepCounterService.class).create();

        Intent block = openedAfterSwitchingTo("com.example.game");
        assertEquals(BlockActivity.class.getName(), block.getComponent().getClassName());
        ActivityController<BlockActivity> controller = Robolectric.buildActivity(BlockActivity.class, block).setup();
        BlockActivity blockActivity = controller.get();
        assertEquals("Game", ((TextView) blockActivity.findViewById(R.id.textViewAppName)).getText().toString());
        // Remaining steps: goal 5000 minus 1200 walked gives 3800.
        assertEquals("3800", ((TextView) blockActivity.findViewById(R.id.textViewSteps)).getText().toString());

        // Stopping the block screen finishes it and starts exactly one activity, the home screen.
        controller.pause().stop();
        assertTrue(blockActivity.isFinishing());
        Intent home = shadowOf(blockActivity).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertNull(shadowOf(blockActivity).getNextStartedActivity());
    }

    @Test
    public void noBlockWhenTheGoalIsMetTheDayIsOffOrTheAppIsNotBlocked() {
        // DAY_OF_WEEK counts Sunday as 1, so minus 1 gives the day-string index with Sunday at 0.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        StringBuilder everyDayButToday = new StringBuilder("1111111");
        everyDayButToday.setCharAt(today, '0');
        BlockedAppDataSource dataSource = new BlockedAppDataSource(context());
        dataSource.open();
        dataSource.create("com.example.walked", 1000, "1111111");
        dataSource.create("com.example.dayoff", 5000, everyDayButToday.toString());
        StepUtils.setCurrentSteps(context(), 1000);
        Robolectric.buildService(StepCounterService.class).create();

        // No block for a goal met exactly (1000 of 1000), a day switched off today, a package with
        // no entry, or an event without a package name.
        for (String packageName : new String[]{"com.example.walked", "com.example.dayoff", "com.example.free", null}) {
            assertNull(packageName, openedAfterSwitchingTo(packageName));
        }
    }

    @Test
    public void stepsResetOnANewDayPastTheResetTime() {
        // A reset sets the offset to the old offset minus the current total, 500 minus 1200 giving
        // -700, and the total then reads 0.
        StepUtils.setStepsOffset(context(), 500);
        StepUtils.setCurrentSteps(context(), 1200);
        StepUtils.resetStepsCounter(context());
        assertEquals(-700, StepUtils.getStepsOffset(context()));
        assertEquals(0, StepUtils.getCurrentSteps(context()));

        assertFalse("no reset time stored", StepUtils.checkLastStep(context()));
        TimeZone zone = TimeZone.getDefault();
        long day = TimeUnit.DAYS.toMillis(1);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context());
        Calendar reset = null;
        try {
            // Found at 23:00, the reset is today's 22:30; found at 07:00, it is yesterday's.
            for (int hour : new int[]{23, 7}) {
                // The zone offset makes local time exactly hour:00: with a = now mod one day,
                // local time is a + ((36+hour)h - a) mod day - 12h, which equals hour mod a day;
                // subtracting 12h keeps the offset within plus or minus 12 hours.
                long offset = (TimeUnit.HOURS.toMillis(36 + hour) - System.currentTimeMillis() % day) % day
                        - TimeUnit.HOURS.toMillis(12);
                TimeZone.setDefault(new SimpleTimeZone((int) offset, "At" + hour));
                reset = new GregorianCalendar();
                // A reset time two days back, with no last-step day stored, makes a reset due.
                reset.add(Calendar.DAY_OF_YEAR, -2);
                reset.set(Calendar.HOUR_OF_DAY, 22);
                reset.set(Calendar.MINUTE, 30);
                reset.set(Calendar.SECOND, 0);
                reset.set(Calendar.MILLISECOND, 0);
                preferences.edit().remove(PreferenceUtils.PREFERENCE_LAST_DAY_STEP)
                        .putLong(PreferenceUtils.PREFERENCE_TIME_STEP_RESET, reset.getTimeInMillis()).commit();
                assertTrue(StepUtils.checkLastStep(context()));
                // The stored reset moves to the latest 22:30 already passed: two days forward at
                // 23:00, one day at 07:00.
                reset.add(Calendar.DAY_OF_YEAR, hour == 23 ? 2 : 1);
                assertEquals(reset.getTimeInMillis(), preferences.getLong(PreferenceUtils.PREFERENCE_TIME_STEP_RESET, 0));
                assertFalse("same day", StepUtils.checkLastStep(context()));
            }
            // As if it were 16 hours later, 23:00 today: today's reset is due.
            preferences.edit().putLong(PreferenceUtils.PREFERENCE_TIME_STEP_RESET,
                    reset.getTimeInMillis() - TimeUnit.HOURS.toMillis(16)).commit();
            assertTrue(StepUtils.checkLastStep(context()));
        } finally {
            // Restoring the default zone keeps later tests in the same JVM on their usual zone.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void progressAndActiveDays() {
        BlockedAppEntry entry = new BlockedAppEntry(1, "com.example.game", 1000, "0100000");
        // Percentages are floored, so 999 of 1000 gives 99, and capped, so 1500 gives 100.
        assertEquals(0, entry.getProgressPercentage(0));
        assertEquals(99, entry.getProgressPercentage(999));
        assertEquals(100, entry.getProgressPercentage(1500));
        // "0100000" counts from Sunday, so index 1 is the only active day.
        assertTrue(entry.isDayActive(1));
        assertFalse(entry.isDayActive(0));
    }
}
