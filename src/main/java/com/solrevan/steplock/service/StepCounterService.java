/*
 * Runs as a foreground service that keeps a step count and opens BlockActivity over apps whose
 * step goal is not yet met. onCreate opens the blocked-app data source, registers a local receiver
 * for the package names that MyAccessibilityService rebroadcasts, subscribes to the step counter
 * and step detector sensors, and posts the ongoing notification. onDestroy releases the data
 * source, receiver and sensors. Step counter readings update the totals stored through StepUtils
 * and then announce a change, while each window event looks up the package's rule and compares its
 * goal with the stored steps and today's weekday.
 */
package com.solrevan.steplock.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.solrevan.steplock.R;
import com.solrevan.steplock.activity.BlockActivity;
import com.solrevan.steplock.activity.MainActivity;
import com.solrevan.steplock.data.BlockedAppDataSource;
import com.solrevan.steplock.model.BlockedAppEntry;
import com.solrevan.steplock.utils.PreferenceUtils;
import com.solrevan.steplock.utils.StepUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class StepCounterService extends Service implements SensorEventListener {

    private static String CHANNEL_ID = "StepCounterNotificationChannel";
    private static String TAG = "StepCounterService";

    private SensorManager mSensorManager;
    private Sensor mStepCounterSensor;
    /**
     * Detector events are only logged; the totals come from the counter sensor alone.
     */
    private Sensor mStepDetectorSensor;

    public LocalBroadcastManager mBroadcaster;
    public Receiver mReceiver;

    /**
     * Opened in onCreate and closed in onDestroy; the receiver's lookups run against it in
     * between.
     */
    BlockedAppDataSource mBlockedAppDataSource;

    SharedPreferences sharedPref;

    private class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra is the package that MyAccessibilityService put in; it can be null, which
            // checkIfAppIsBlocked treats as nothing to block.
            String pkg = intent.getExtras().getString("package");
            Log.d(TAG, "[SERVICE] Received window state change for " + pkg);
            checkIfAppIsBlocked(pkg);
        }
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "[SERVICE] Creating the StepCounterService");
        super.onCreate();

        sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        mBroadcaster = LocalBroadcastManager.getInstance(this);
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mStepCounterSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        mStepDetectorSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        mBlockedAppDataSource = new BlockedAppDataSource(this);
        // The source is opened before the receiver is registered, since every received event
        // queries it.
        mBlockedAppDataSource.open();
        mReceiver = new Receiver();
        mBroadcaster.registerReceiver(mReceiver, new IntentFilter("com.solrevan.steplock.receiveEvent"));

        registerStepCounterListener();
        startForegroundNotification();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "[SERVICE] Destroying the StepCounterService");
        super.onDestroy();
        mBlockedAppDataSource.close();
        mBroadcaster.unregisterReceiver(mReceiver);
        unregisterStepCounterListener();
    }

    private void startForegroundNotification() {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android 8.0 (API 26); older versions build the
        // notification without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Default", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher_light)
                .setContentTitle(getResources().getString(R.string.notification_title))
                .setContentText(getResources().getString(R.string.notification_info))
                .setColor(getResources().getColor(R.color.primaryColor))
                .setContentIntent(pendingIntent);
        // Promoting the service to the foreground with this notification lets it keep listening
        // while the app is not visible.
        startForeground(1337, notificationBuilder.build());
    }

    private void registerStepCounterListener() {
        Log.d(TAG, "[LISTENER] Registering step counter listeners");
        // Both sensors deliver to onSensorChanged at the fastest rate, and that method tells them
        // apart by type.
        mSensorManager.registerListener(this, mStepCounterSensor, SensorManager.SENSOR_DELAY_FASTEST);
        mSensorManager.registerListener(this, mStepDetectorSensor, SensorManager.SENSOR_DELAY_FASTEST);
    }
    private void unregisterStepCounterListener() {
        Log.d(TAG, "[LISTENER] Unregistering step counter listeners");
        mSensorManager.unregisterListener(this, mStepCounterSensor);
        mSensorManager.unregisterListener(this, mStepDetectorSensor);
    }

    private void checkIfAppIsBlocked(final String packageName) {
        // When StepUtils.checkLastStep is true, the counter is reset and this window event blocks
        // nothing.
        if(StepUtils.checkLastStep(getApplicationContext())) {
            StepUtils.resetStepsCounter(getApplicationContext());
            return;
        }

        final int currentSteps = StepUtils.getCurrentSteps(getApplicationContext());

        // Some window events carry no package name, and no app is blocked then.
        if(packageName == null) return;
        Log.v(TAG, "[SERVICE] Checking if " + packageName + " is blocked at all");
        BlockedAppEntry blockedAppEntry = mBlockedAppDataSource.getByPackageName(packageName);
        if(blockedAppEntry != null) {
            // A block needs three things at once: a rule for the package, fewer stored steps than
            // its goal, and today marked active in its day mask.
            if(currentSteps < blockedAppEntry.getSteps()) {
                // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one yields
                // mask positions 0 to 6; a Wednesday gives 4 - 1 = 3.
                int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
                Log.v(TAG, "[SERVICE] Checking if " + packageName + " is blocked on day " + currentDay);
                if(blockedAppEntry.isDayActive(currentDay)) {
                    Log.v(TAG, "[SERVICE] Blocking " + packageName);
                    Intent i = new Intent(getApplicationContext(), BlockActivity.class);
                    // Starting an activity from the application context, outside any task,
                    // requires FLAG_ACTIVITY_NEW_TASK.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra(BlockActivity.EXTRA_FOREGROUND_APP, packageName);
                    // The goal and the count read above travel with the package to BlockActivity.
                    i.putExtra(BlockActivity.EXTRA_REQUIRED_STEPS, blockedAppEntry.getSteps());
                    i.putExtra(BlockActivity.EXTRA_CURRENT_STEPS, currentSteps);
                    getApplicationContext().startActivity(i);
                }
            }
        }
    }

    private void setDefaultStepResetTime() {
        // A stored 0 means no reset time yet. The default becomes midnight at the start of today
        // in the device's time zone, and an existing value is never overwritten.
        long stepsDefaultResetTime = sharedPref.getLong(PreferenceUtils.PREFERENCE_TIME_STEP_RESET, 0);
        if(stepsDefaultResetTime == 0) {
            Calendar calendar = new GregorianCalendar();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            stepsDefaultResetTime = calendar.getTimeInMillis();

            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putLong(PreferenceUtils.PREFERENCE_TIME_STEP_RESET, stepsDefaultResetTime);
            Log.d(TAG, "[SERVICE] Setting default step reset time at : " + stepsDefaultResetTime);
            // commit writes synchronously, so the value is stored before the next sensor event
            // reads it.
            editor.commit();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        Sensor sensor = event.sensor;
        float[] values = event.values;
        // Without any values, the reading stays -1.
        int value = -1;
        if (values.length > 0) {
            value = (int) values[0];
        }
        Context context = getApplicationContext();
        if (sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
            Log.d(TAG, "[SERVICE] Step Counter Offset : " + StepUtils.getStepsOffset(context));
            Log.d(TAG, "[SERVICE] Step Counter Total : " + StepUtils.getCurrentSteps(context));
            // The flag defaults to true, so the first reading while the preference is unset takes
            // the first-count branch.
            Boolean isFirstTimeCounting = sharedPref.getBoolean(PreferenceUtils.PREFERENCE_IS_FIRST_COUNT, true);
            Log.d(TAG, "[SERVICE] isFirstTimeCounting : " + isFirstTimeCounting);

            setDefaultStepResetTime();

            // The first reading only seeds the stored steps and resets the counter, then clears
            // the flag so later readings take the other branch.
            if(isFirstTimeCounting) {
                StepUtils.setCurrentSteps(context, value);
                StepUtils.resetStepsCounter(context);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean(PreferenceUtils.PREFERENCE_IS_FIRST_COUNT, false);
                editor.commit();
            } else {
                if (StepUtils.checkLastStep(context)) {
                    StepUtils.resetStepsCounter(context);
                } else {
                    // a reading of 0 means the sensor restarted, so keep the steps counted so far as offset
                    if (value == 0) StepUtils.setStepsOffset(context, StepUtils.getCurrentSteps(context));
                    // Stored steps are the raw reading plus the offset. With offset 0, a reading
                    // of 500 stores 500; if the sensor later reports 0, the offset becomes 500, so
                    // a following reading of 20 stores 520.
                    StepUtils.setCurrentSteps(context, value + StepUtils.getStepsOffset(context));
                }
            }
            // The broadcast carries no extras, so any listener must read the new count itself.
            Intent intent = new Intent("STEPCOUNTERVALUE");
            mBroadcaster.sendBroadcast(intent);
        } else if (sensor.getType() == Sensor.TYPE_STEP_DETECTOR) {
            Log.v(TAG, "[SERVICE] Step Detector Triggered (" + value + ")");
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }
}
