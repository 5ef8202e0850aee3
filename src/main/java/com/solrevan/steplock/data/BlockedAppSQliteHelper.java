/*
 * Defines the blocked-apps table and lets SQLiteOpenHelper create it in blocked_apps.db the first
 * time the database is opened. BlockedAppDataSource builds its queries from these column and table
 * constants.
 */
package com.solrevan.steplock.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class BlockedAppSQliteHelper extends SQLiteOpenHelper {

    public static final String TABLE_BLOCKED_APPS = "blocked_apps_db";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_PACKAGE_NAME = "package_name";
    public static final String COLUMN_STEPS = "steps";
    public static final String COLUMN_DAYS = "days";

    public static final String DATABASE_NAME = "blocked_apps.db";
    /**
     * Raising this makes the next open call onUpgrade, which drops the table and every stored
     * entry before recreating it empty.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * The autoincrement id is never reused after a delete; steps and days are stored in text
     * columns.
     */
    private static final String DATABASE_CREATE = "create table "
            + TABLE_BLOCKED_APPS + "(" + COLUMN_ID
            + " integer primary key autoincrement, " + COLUMN_PACKAGE_NAME
            + " text not null, " + COLUMN_STEPS + " text not null, " + COLUMN_DAYS + " text not null);";

    public BlockedAppSQliteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(BlockedAppSQliteHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BLOCKED_APPS);
        onCreate(db);
    }

}
