/*
 * Tests of what a start shows. On a first boot the launcher hands over to IntroActivity and
 * finishes, and leaving the intro by Skip, or by Done on the last slide, clears the first-boot
 * flag and starts MainActivity. On a later start MainActivity shows the stored step total and
 * blocked apps, starts StepCounterService and redraws when the step broadcast arrives.
 */
package com.solrevan.steplock;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrevan.steplock.activity.IntroActivity;
import com.solrevan.steplock.activity.MainActivity;
import com.solrevan.steplock.data.BlockedAppDataSource;
import com.solrevan.steplock.service.StepCounterService;
import com.solrevan.steplock.utils.PreferenceUtils;
import com.solrevan.steplock.utils.StepUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static com.solrevan.steplock.Screens.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Reads with the same true default MainActivity uses, so an unset flag counts as a first boot.
     */
    private boolean firstBoot() {
        return PreferenceManager.getDefaultSharedPreferences(context())
                .getBoolean(PreferenceUtils.PREFERENCE_FIRST_BOOT, true);
    }

    @Test
    public void firstStartShowsTheIntroAndSkipOpensTheMainScreen() throws Exception {
        Activity launcher = Screens.launch();
        assertTrue(launcher.isFinishing());
        IntroActivity intro = Screens.open(launcher, IntroActivity.class);
        // Tapping the title checks that the first slide is on screen, since tap fails when no
        // shown view has that text.
        Screens.tap(intro, context().getString(R.string.app_intro_1_title));
        Screens.tap(intro, "Skip");
        assertFalse(firstBoot());
        Screens.open(intro, MainActivity.class);
    }

    @Test
    public void doneOnTheFourthSlideOpensTheMainScreen() throws Exception {
        IntroActivity intro = Screens.open(Screens.launch(), IntroActivity.class);
        // Three taps on Next move from slide 1 to slide 4.
        for (int slide = 1; slide < 4; slide++) Screens.tap(intro, "Next");
        Screens.tap(intro, context().getString(R.string.app_intro_4_title));
        // Reaching the last slide leaves the flag set; only Done clears it.
        assertTrue(firstBoot());
        Screens.tap(intro, "Done");
        assertFalse(firstBoot());
        Screens.open(intro, MainActivity.class);
    }

    @Test
    public void laterStartShowsStepsAndBlockedAppsAndRefreshes() throws Exception {
        Screens.install("com.example.game", "Game", false);
        BlockedAppDataSource dataSource = new BlockedAppDataSource(context());
        dataSource.open();
        dataSource.create("com.example.game", 5000, "1111111");
        StepUtils.setCurrentSteps(context(), 1200);

        Activity main = Screens.launchAfterTheIntro();
        assertEquals(MainActivity.class, main.getClass());
        assertEquals(StepCounterService.class.getName(),
                shadowOf(main).getNextStartedService().getComponent().getClassName());
        TextView steps = main.findViewById(R.id.textViewSteps);
        assertEquals("1200", steps.getText().toString());
        RecyclerView list = main.findViewById(R.id.recyclerView);
        TextView name = Screens.row(list, 0).findViewById(R.id.textViewAppName);
        assertEquals("Game", name.getText().toString());

        StepUtils.setCurrentSteps(context(), 1300);
        LocalBroadcastManager.getInstance(context()).sendBroadcast(new Intent("STEPCOUNTERVALUE"));
        ShadowLooper.idleMainLooper();
        // Changing the stored total alone doesn't redraw; the broadcast makes MainActivity read it
        // again.
        assertEquals("1300", steps.getText().toString());
    }
}
