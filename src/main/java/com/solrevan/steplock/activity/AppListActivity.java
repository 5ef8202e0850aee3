package com.solrevan.steplock.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrevan.steplock.adapter.AppListAdapter;
import com.solrevan.steplock.utils.PackageInfoUtils;

/**
 * The installed apps to pick one to block. A new app's AddAppActivity answers this screen's
 * caller directly; the edit of a blocked one answers here and is handed on.
 */
public class AppListActivity extends AppCompatActivity {

    private AppListAdapter mAppListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAppListAdapter = new AppListAdapter(this, PackageInfoUtils.getAllApplications(this));
        recyclerView.setAdapter(mAppListAdapter);
        setContentView(recyclerView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(resultCode, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAppListAdapter.clearAdapter();
    }
}
