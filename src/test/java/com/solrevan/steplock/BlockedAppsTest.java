/*
 * Robolectric tests that drive the add, edit and delete flows as a user would. The main screen
 * opens the picker, a picked row opens AddAppActivity, and its result is handed back by hand to
 * the activity that asked. Each test starts with one user app installed and a BlockedAppDataSource
 * opened on the same database MainActivity reads, so stored rows can be checked directly.
 */
package com.solrevan.steplock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrevan.steplock.activity.AddAppActivity;
import com.solrevan.steplock.activity.AppListActivity;
import com.solrevan.steplock.activity.MainActivity;
import com.solrevan.steplock.data.BlockedAppDataSource;
import com.solrevan.steplock.model.AppListEntry;
import com.solrevan.steplock.model.BlockedAppEntry;
import com.solrevan.steplock.utils.PackageInfoUtils;
import com.solrevan.steplock.utils.PreferenceUtils;
import com.solrevan.steplock.view.SquareToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.solrevan.steplock.Screens.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BlockedAppsTest {

    private BlockedAppDataSource mDataSource;
    private MainActivity mMain;

    /**
     * The game is the only user app, so it is row 0 of the picker.
     */
    @Before
    public void installAnApp() {
        Screens.install("com.example.game", "Game", false);
        mDataSource = new BlockedAppDataSource(context());
        mDataSource.open();
    }

    private void startMainScreen() throws Exception {
        mMain = (MainActivity) Screens.launchAfterTheIntro();
    }

    /**
     * The main screen starts only when a test has not already started it. Clicking row 0 picks the
     * game, and the picker is returned so AddAppActivity can be opened from it.
     */
    private AppListActivity openPicker() throws Exception {
        if (mMain == null) startMainScreen();
        Screens.tap(mMain, context().getString(R.string.label_add));
        AppListActivity picker = Screens.open(mMain, AppListActivity.class);
        ViewGroup content = picker.findViewById(android.R.id.content);
        // row lays the list out first, because RecyclerView creates no holders before a layout
        // pass.
        Screens.row((RecyclerView) content.getChildAt(0), 0).performClick();
        return picker;
    }

    /** Hands what the screen returned to the one that asked, as Android does. */
    private void returnResult(Activity from, Activity to, Class<?> requested) {
        // The class given must match what to started for a result, since the request code
        // delivered with from's result is looked up from that start.
        shadowOf(to).receiveResult(new Intent(to, requested), shadowOf(from).getResultCode(),
                shadowOf(from).getResultIntent());
    }

    private String steps(AddAppActivity add) {
        return ((EditText) add.findViewById(R.id.editTextTotalSteps)).getText().toString();
    }

    private BlockedAppEntry onlyEntry() {
        List<BlockedAppEntry> entries = mDataSource.getAll();
        assertEquals(1, entries.size());
        return entries.get(0);
    }

    @Test
    public void addPicksAnAppSetsTheGoalAndStoresIt() throws Exception {
        AppListActivity picker = openPicker();
        // A new app finishes the picker at once, so AddAppActivity answers the main screen
        // directly, under the picker's request.
        assertTrue(picker.isFinishing());
        AddAppActivity add = Screens.open(picker, AddAppActivity.class);
        // Default goal 1000; + adds 100 for 1100; from 50, - stops at 0; from an empty field +
        // gives 100, which is the goal stored.
        assertEquals("1000", steps(add));
        Screens.tap(add, "+");
        assertEquals("1100", steps(add));
        ((EditText) add.findViewById(R.id.editTextTotalSteps)).setText("50");
        Screens.tap(add, "-");
        assertEquals("0", steps(add));
        ((EditText) add.findViewById(R.id.editTextTotalSteps)).setText("");
        Screens.tap(add, "+");
        assertEquals("100", steps(add));
        Screens.tap(add, context().getString(R.string.label_add));
        returnResult(add, mMain, AppListActivity.class);

        BlockedAppEntry entry = onlyEntry();
        assertEquals("com.example.game", entry.getPackageName());
        assertEquals(100, entry.getSteps());
        assertEquals("1111111", entry.getDays());
        RecyclerView list = mMain.findViewById(R.id.recyclerView);
        assertEquals("Game", ((TextView) Screens.row(list, 0).findViewById(R.id.textViewAppName)).getText().toString());
    }

    /**
     * Cancel finishes AddAppActivity, and the result it returns creates no row.
     */
    @Test
    public void cancelStoresNothing() throws Exception {
        AddAppActivity add = Screens.open(openPicker(), AddAppActivity.class);
        Screens.tap(add, context().getString(R.string.label_cancel));
        assertTrue(add.isFinishing());
        returnResult(add, mMain, AppListActivity.class);
        assertTrue(mDataSource.getAll().isEmpty());
    }

    @Test
    public void editFromTheMainList() throws Exception {
        mDataSource.create("com.example.game", 5000, "1111111");
        startMainScreen();
        // A stored row on the main list opens AddAppActivity directly with that entry's goal; one
        // + on 5000 is saved as an edit of 5100.
        Screens.row((RecyclerView) mMain.findViewById(R.id.recyclerView), 0).performClick();
        AddAppActivity add = Screens.open(mMain, AddAppActivity.class);
        assertEquals("5000", steps(add));
        Screens.tap(add, "+");
        Screens.tap(add, context().getString(R.string.label_edit));
        returnResult(add, mMain, AddAppActivity.class);
        assertEquals(5100, onlyEntry().getSteps());
    }

    @Test
    public void pickingABlockedAppEditsItThroughThePicker() throws Exception {
        mDataSource.create("com.example.game", 3000, "1111111");
        AppListActivity picker = openPicker();
        // An app already stored shows a toast and still opens AddAppActivity, now prefilled with
        // the stored goal.
        assertEquals(context().getString(R.string.toast_entry_exists), ShadowToast.getTextOfLatestToast());
        AddAppActivity add = Screens.open(picker, AddAppActivity.class);
        assertEquals("3000", steps(add));
        Screens.tap(add, "-");
        Screens.tap(add, context().getString(R.string.label_edit));
        // This time the result goes to the picker, which finishes and forwards it; 3000 minus one
        // - gives 2900.
        returnResult(add, picker, AddAppActivity.class);
        assertTrue(picker.isFinishing());
        returnResult(picker, mMain, AppListActivity.class);
        assertEquals(2900, onlyEntry().getSteps());
    }

    @Test
    public void deleteAsksAndConfirmRemovesWhileCancelKeeps() throws Exception {
        mDataSource.create("com.example.game", 3000, "1111111");
        // Cancel runs first, so the entry still exists for the confirm pass; the delete goes
        // through even with the steps field emptied.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            AddAppActivity add = Screens.open(openPicker(), AddAppActivity.class);
            ((EditText) add.findViewById(R.id.editTextTotalSteps)).setText("");
            Screens.tap(add, context().getString(R.string.label_delete));
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
            // Dialog button clicks post their work, so the looper is idled before checking.
            ShadowLooper.idleMainLooper();
            assertEquals(button == DialogInterface.BUTTON_POSITIVE, add.isFinishing());
            returnResult(add, mMain, AddAppActivity.class);
            assertEquals(button == DialogInterface.BUTTON_POSITIVE, mDataSource.getAll().isEmpty());
        }
    }

    @Test
    public void premiumUsersChooseDaysOthersKeepEveryDay() throws Exception {
        AddAppActivity add = Screens.open(openPicker(), AddAppActivity.class);
        SquareToggleButton monday = add.findViewById(R.id.tgl_mon);
        // Without the premium flag the day toggles can't be clicked, and every day stays active.
        assertFalse(monday.isClickable());
        Screens.tap(add, context().getString(R.string.label_add));
        returnResult(add, mMain, AppListActivity.class);
        assertEquals("1111111", onlyEntry().getDays());
        mDataSource.deleteById(onlyEntry().getId());

        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putBoolean(PreferenceUtils.PREFERENCE_IS_PREMIUM, true).commit();
        add = Screens.open(openPicker(), AddAppActivity.class);
        monday = add.findViewById(R.id.tgl_mon);
        assertTrue(monday.isClickable());
        monday.performClick();
        ((SquareToggleButton) add.findViewById(R.id.tgl_sat)).performClick();
        Screens.tap(add, context().getString(R.string.label_add));
        returnResult(add, mMain, AppListActivity.class);
        // Monday and Saturday switched off, counted from Sunday, give "1011110".
        assertEquals("1011110", onlyEntry().getDays());
    }

    /**
     * System apps, apps without a version name and this app itself are left out; the rest sort by
     * label, with Game from the setup between Alpha and Zeta.
     */
    @Test
    public void pickerListsUserAppsByNameLeavingOutThisAppSystemAppsAndUnversionedOnes() {
        Screens.install("com.example.zeta", "Zeta", false);
        Screens.install("com.example.alpha", "Alpha", false);
        Screens.install("com.example.system", "System", true);
        Screens.install("com.example.unversioned", "Unversioned", false);
        shadowOf(context().getPackageManager()).getInternalMutablePackageInfo("com.example.unversioned").versionName = null;
        List<String> names = new ArrayList<>();
        for (AppListEntry entry : PackageInfoUtils.getAllApplications(context())) names.add(entry.getName());
        assertEquals(Arrays.asList("Alpha", "Game", "Zeta"), names);
    }
}
