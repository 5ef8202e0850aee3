/*
 * Launcher activity that, once the intro is done, shows today's step total and the stored blocked
 * apps, starts StepCounterService and listens for its step broadcasts. Adding goes through
 * AppListActivity. Whatever AddAppActivity returns, directly or forwarded by the picker, lands in
 * onActivityResult, which writes it to BlockedAppDataSource and reloads the adapter. The data
 * source is opened in onCreate and stays open until onDestroy, because later results and refreshes
 * read it.
 */
package com.solrevan.steplock.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrevan.steplock.R;
import com.solrevan.steplock.adapter.BlockedAppAdapter;
import com.solrevan.steplock.data.BlockedAppDataSource;
import com.solrevan.steplock.service.StepCounterService;
import com.solrevan.steplock.utils.PreferenceUtils;
import com.solrevan.steplock.utils.StepUtils;

/**
 * Launcher screen: today's steps and the stored blocked apps. The first start shows the intro
 * instead.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Null when onCreate took the first-boot branch; onDestroy uses that to know nothing was
     * opened or registered.
     */
    private BlockedAppDataSource mBlockedAppDataSource;
    private BlockedAppAdapter mBlockedAppAdapter;
    private TextView mTextViewSteps;

    // StepCounterService sends "STEPCOUNTERVALUE" after each new step total. The entries stay the
    // same; their rows are bound again to show the new progress.
    private BroadcastReceiver mStepReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showSteps();
            mBlockedAppAdapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An absent flag counts as a first boot, so a fresh install goes to the intro until false
        // is stored.
        if (PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(PreferenceUtils.PREFERENCE_FIRST_BOOT, true)) {
            IntroActivity.showIntroScreen(this);
            // Finishing keeps this launcher instance out of the back stack, and returning early
            // leaves every field null.
            finish();
            return;
        }

        setContentView(R.layout.activity_main);
        mTextViewSteps = findViewById(R.id.textViewSteps);
        showSteps();

        mBlockedAppDataSource = new BlockedAppDataSource(this);
        mBlockedAppDataSource.open();
        mBlockedAppAdapter = new BlockedAppAdapter(this, mBlockedAppDataSource.getAll());
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mBlockedAppAdapter);

        findViewById(R.id.buttonAddApp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AppListActivity hands its result on, so the answer arrives under this request
                // code, the only one onActivityResult accepts.
                startActivityForResult(new Intent(MainActivity.this, AppListActivity.class),
                        AddAppActivity.RESULT_ADD_INTENT);
            }
        });

        Intent serviceIntent = new Intent(this, StepCounterService.class);
        // On API 26 and later startForegroundService is used, which obliges the service to post
        // its foreground notification soon after starting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) startForegroundService(serviceIntent);
        else startService(serviceIntent);
        // Registered after the views and adapter exist, because the receiver touches both.
        LocalBroadcastManager.getInstance(this).registerReceiver(mStepReceiver, new IntentFilter("STEPCOUNTERVALUE"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a full onCreate registered the receiver and opened the data source, so both are
        // undone under one check.
        if (mBlockedAppDataSource != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mStepReceiver);
            mBlockedAppDataSource.close();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The only item, which is why onOptionsItemSelected opens settings without checking which
        // item was chosen.
        menu.add(R.string.label_settings);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        startActivity(new Intent(this, SettingsActivity.class));
        return true;
    }

    /**
     * Stores what AddAppActivity returns, whether it came straight back or through the picker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled results change nothing; past this check data is used without a null check.
        if (requestCode != AddAppActivity.RESULT_ADD_INTENT || resultCode != RESULT_OK) return;

        long id = data.getLongExtra(AddAppActivity.EXTRA_ENTRY_ID, -1);
        String packageName = data.getStringExtra(AddAppActivity.EXTRA_APP_PACKAGE_NAME);
        int steps = data.getIntExtra(AddAppActivity.EXTRA_APP_STEPS, 0);
        // Sunday first, '1' for an active day, as BlockedAppEntry reads it.
        StringBuilder days = new StringBuilder();
        // Example: Monday and Saturday off arrive as {true,false,true,true,true,true,false} and
        // are stored as "1011110".
        for (boolean day : data.getBooleanArrayExtra(AddAppActivity.EXTRA_APP_DAYS)) {
            days.append(day ? '1' : '0');
        }

        // The delete flag wins over editing; with neither flag a new row is created and the id
        // goes unused.
        if (data.getBooleanExtra(AddAppActivity.EXTRA_DELETE_APP, false)) {
            mBlockedAppDataSource.deleteById(id);
        } else if (data.getBooleanExtra(AddAppActivity.EXTRA_IS_EDITING, false)) {
            mBlockedAppDataSource.editById(id, packageName, steps, days.toString());
        } else {
            mBlockedAppDataSource.create(packageName, steps, days.toString());
        }
        // The adapter gets a fresh list from storage, so it shows exactly what was stored.
        mBlockedAppAdapter.updateEntries(mBlockedAppDataSource.getAll());
    }

    private void showSteps() {
        mTextViewSteps.setText(Integer.toString(StepUtils.getCurrentSteps(this)));
    }
}
