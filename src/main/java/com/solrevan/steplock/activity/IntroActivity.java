/*
 * Shows a four-slide introduction on a single primary-colour background and, when the user skips
 * or finishes it, records that the first boot is over and opens MainActivity. showIntroScreen lets
 * other code start it from any context.
 */
package com.solrevan.steplock.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.appintro.AppIntro;
import com.github.appintro.AppIntroFragment;
import com.solrevan.steplock.R;
import com.solrevan.steplock.utils.PreferenceUtils;

public class IntroActivity extends AppIntro {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // One colour is shared by all four slides.
        int backgroundColor = ContextCompat.getColor(this, R.color.primaryColor);

        addSlide(AppIntroFragment.newInstance(
                getResources().getString(R.string.app_intro_1_title),
                getResources().getString(R.string.app_intro_1),
                R.drawable.intro4, backgroundColor));

        addSlide(AppIntroFragment.newInstance(
                getResources().getString(R.string.app_intro_2_title),
                getResources().getString(R.string.app_intro_2),
                R.drawable.intro1, backgroundColor));

        addSlide(AppIntroFragment.newInstance(
                getResources().getString(R.string.app_intro_3_title),
                getResources().getString(R.string.app_intro_3),
                R.drawable.intro3, backgroundColor));

        addSlide(AppIntroFragment.newInstance(
                getResources().getString(R.string.app_intro_4_title),
                getResources().getString(R.string.app_intro_4),
                R.drawable.intro2, backgroundColor));

    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        exitToMain();
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        exitToMain();
    }

    /**
     * Skip and done both land here, so either one marks the first boot as over before this screen
     * closes and MainActivity opens.
     */
    private void exitToMain() {
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .edit().putBoolean(PreferenceUtils.PREFERENCE_FIRST_BOOT, false).apply();
        finish();
        startActivity(new Intent(IntroActivity.this, MainActivity.class));
    }

    /**
     * Static entry point, so callers need only a Context and not this class's intent details.
     */
    public static void showIntroScreen(Context context) {
        context.startActivity(new Intent(context, IntroActivity.class));
    }

}
