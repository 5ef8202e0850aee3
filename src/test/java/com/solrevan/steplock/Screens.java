/*
 * Static helpers that act as a user under Robolectric: start the app from its launcher entry, open
 * what an activity asked to start, tap a shown view by its text, lay out a list to reach a row,
 * and install fake packages. open checks the class of the started intent, so a flow that goes to
 * an unexpected screen fails right there.
 */
package com.solrevan.steplock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.solrevan.steplock.utils.PreferenceUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/** What the tests do as a user: start the launcher, open what an activity started, tap. */
public class Screens {

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Resolves the manifest's MAIN/LAUNCHER activity and starts it as Android's launcher does. */
    public static Activity launch() throws ClassNotFoundException {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context().getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ResolveInfo launcher = context().getPackageManager().resolveActivity(intent, 0);
        // The class comes from the manifest, so tests also check which activity is the launcher
        // entry.
        Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        // setup runs create, start, post-create, resume and visible, as when a screen is first
        // shown.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A later start: the intro was done before. */
    public static Activity launchAfterTheIntro() throws ClassNotFoundException {
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putBoolean(PreferenceUtils.PREFERENCE_FIRST_BOOT, false).commit();
        return launch();
    }

    /** Starts the activity that the given one started last, of the expected class. */
    public static <T extends Activity> T open(Activity from, Class<T> type) {
        // getNextStartedActivity consumes the recorded start, so each started activity can be
        // opened only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (!intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("started " + intent.getComponent());
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static void tap(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        // TextView matches any text containing the given one, ignoring case; the first shown match
        // is clicked and hidden views are skipped.
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : views) {
            if (view.isShown()) {
                view.performClick();
                // Idling runs whatever the click posted before the caller checks the outcome.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("nothing shown says " + text);
    }

    public static View row(RecyclerView list, int position) {
        // A fixed 480x800 layout binds the rows that fit; a position beyond them has no holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static void install(String packageName, String label, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // A version name is set because the picker leaves out packages without one.
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(context().getPackageManager()).installPackage(info);
    }
}
