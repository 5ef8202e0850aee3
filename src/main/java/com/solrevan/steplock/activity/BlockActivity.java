/*
 * Covers a blocked app with a screen showing that app's icon and name and the steps still needed,
 * all built from the package name and step counts in the launching intent. As soon as the screen
 * pauses or stops, it starts the home screen and finishes itself, so leaving it lands the user on
 * the home screen.
 */
package com.solrevan.steplock.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.solrevan.steplock.R;
import com.solrevan.steplock.utils.PackageInfoUtils;

public class BlockActivity extends AppCompatActivity {

    private static String TAG = "BlockActivity";

    public static String EXTRA_FOREGROUND_APP = "EXTRA_FOREGROUND_APP";
    public static String EXTRA_REQUIRED_STEPS = "EXTRA_REQUIRED_STEPS";
    public static String EXTRA_CURRENT_STEPS = "EXTRA_CURRENT_STEPS";

    /**
     * Set once the home intent has been sent, so when onPause and then onStop both fire, home is
     * launched only once.
     */
    private boolean mIsQuitting;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_block);

        Intent intent = getIntent();
        String appPackageName = intent.getStringExtra(EXTRA_FOREGROUND_APP);
        int requiredSteps = intent.getIntExtra(EXTRA_REQUIRED_STEPS, 0);
        int currentSteps = intent.getIntExtra(EXTRA_CURRENT_STEPS, 0);

        ImageView foregroundAppIcon = findViewById(R.id.imageViewForegroundAppIcon);
        TextView appNameTextView = findViewById(R.id.textViewAppName);
        TextView remainingSteps = findViewById(R.id.textViewSteps);

        Drawable appIcon = PackageInfoUtils
                .getAppIconFromPackageName(getApplicationContext(),appPackageName);
        String appName = PackageInfoUtils
                .getAppNameFromPackageName(getApplicationContext(),appPackageName);
        // For example 5000 required with 3200 taken shows 1800; nothing clamps it, so a surplus
        // shows as a negative number.
        int stepsRemaining = requiredSteps - currentSteps;

        foregroundAppIcon.setImageDrawable(appIcon);
        appNameTextView.setText(appName);
        remainingSteps.setText(Integer.toString(stepsRemaining));

    }

    private void goBackToHomeScreen() {
        if(!mIsQuitting) {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            // NEW_TASK with CLEAR_TASK starts the home activity in a fresh task, clearing any task
            // it already had.
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(startMain);
            mIsQuitting = true;
            finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "[CALL] onStop");
        goBackToHomeScreen();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "[CALL] onPause");
        goBackToHomeScreen();
    }
}
