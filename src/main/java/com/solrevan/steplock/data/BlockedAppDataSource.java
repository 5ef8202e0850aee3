/*
 * Wraps the blocked-apps SQLite table with insert, update, delete and lookup calls; each row holds
 * an id, a package name, a step count and a days string. open must run before any other call,
 * since it assigns the database that every query uses, and close releases it through the helper.
 * Reads turn cursor rows into BlockedAppEntry objects by column position 0 to 3. That order
 * matches both allColumns and the table's own column order used by select *.
 */
package com.solrevan.steplock.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.solrevan.steplock.model.BlockedAppEntry;

import java.util.ArrayList;

public class BlockedAppDataSource {
    private static String TAG = "BlockedAppDataSource";

    // Database fields
    private SQLiteDatabase database;
    private BlockedAppSQliteHelper dbHelper;
    /**
     * This order fixes the positions read in getAll and cursorToObject; reordering it means
     * changing those index reads as well.
     */
    private String[] allColumns = { BlockedAppSQliteHelper.COLUMN_ID,
            BlockedAppSQliteHelper.COLUMN_PACKAGE_NAME,
            BlockedAppSQliteHelper.COLUMN_STEPS,
            BlockedAppSQliteHelper.COLUMN_DAYS };

    public BlockedAppDataSource(Context context) {
        dbHelper = new BlockedAppSQliteHelper(context);
    }

    public void open() throws SQLException {
        // On first use, getWritableDatabase creates the file and the table through the helper's
        // onCreate.
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    public void create(String packageName, int steps, String days) {
        ContentValues values = new ContentValues();
        values.put(BlockedAppSQliteHelper.COLUMN_PACKAGE_NAME, packageName);
        values.put(BlockedAppSQliteHelper.COLUMN_STEPS, steps);
        values.put(BlockedAppSQliteHelper.COLUMN_DAYS, days);
        // insert returns the new row id, or -1 if the insert fails.
        long insertId = database.insert(BlockedAppSQliteHelper.TABLE_BLOCKED_APPS, null, values);
        Log.d(TAG, "[SQLITE] Blocked App Entry add with ID " + insertId);
        // The id is a long, so concatenating it into the where clause puts only digits and at most
        // a minus sign into the SQL.
        Cursor cursor = database.query(BlockedAppSQliteHelper.TABLE_BLOCKED_APPS, allColumns,
                BlockedAppSQliteHelper.COLUMN_ID + " = " + insertId, null, null, null, null);
        cursor.moveToFirst();
        cursorToObject(cursor);
        cursor.close();
    }

    public void editById(long id, String packageName, int steps, String days) {
        ContentValues values = new ContentValues();
        values.put(BlockedAppSQliteHelper.COLUMN_PACKAGE_NAME, packageName);
        values.put(BlockedAppSQliteHelper.COLUMN_STEPS, steps);
        values.put(BlockedAppSQliteHelper.COLUMN_DAYS, days);
        Log.d(TAG, "[SQLITE] Editing Blocked App Entry add with ID " + id);
        // Every column except the id is overwritten; an id with no matching row updates nothing.
        database.update(BlockedAppSQliteHelper.TABLE_BLOCKED_APPS, values, BlockedAppSQliteHelper.COLUMN_ID + " = " + id, null);
    }

    public void deleteById(long id) {
        database.delete(BlockedAppSQliteHelper.TABLE_BLOCKED_APPS,
                BlockedAppSQliteHelper.COLUMN_ID + " = " + id, null);
        Log.d(TAG, "[SQLITE] Deliting Blocked App Entry add with ID " + id);
    }

    public ArrayList<BlockedAppEntry> getAll() {
        ArrayList<BlockedAppEntry> entries = new ArrayList<BlockedAppEntry>();

        Cursor cursor = database.query(BlockedAppSQliteHelper.TABLE_BLOCKED_APPS,
                allColumns, null, null, null, null, null);

        cursor.moveToFirst();
        // On an empty cursor, moveToFirst leaves it after the last row, so an empty table yields
        // an empty list.
        while (!cursor.isAfterLast()) {
            BlockedAppEntry entry = new BlockedAppEntry(
                    cursor.getLong(0),
                    cursor.getString(1),
                    cursor.getInt(2),
                    cursor.getString(3));
            entries.add(entry);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return entries;
    }

    public BlockedAppEntry getByPackageName(String packageName) {
        // The package name is bound as an argument rather than concatenated, so any characters in
        // it are matched literally.
        Cursor cursor = database.rawQuery("select * from " + BlockedAppSQliteHelper.TABLE_BLOCKED_APPS + " where " +
                BlockedAppSQliteHelper.COLUMN_PACKAGE_NAME + " = ?", new String[]{packageName});
        if (cursor.moveToFirst()) {
            // Both an empty result and a null id end in a null return, which AppListAdapter takes
            // to mean no entry exists for the package.
            if (!(cursor.isNull(0))) {
                BlockedAppEntry entry = cursorToObject(cursor);
                if (cursor != null) {
                    cursor.close();
                }
                return entry;
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return null;
    }

    public boolean isEmpty() {
        Cursor cursor = database.rawQuery("SELECT * FROM " + BlockedAppSQliteHelper.TABLE_BLOCKED_APPS, null);
        if (cursor.moveToFirst()) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }

    /**
     * Expects the cursor to sit on a row whose first four columns are id, package name, steps and
     * days, in that order.
     */
    private BlockedAppEntry cursorToObject(Cursor cursor) {
        BlockedAppEntry entry = new BlockedAppEntry(cursor.getLong(0),
                cursor.getString(1),
                cursor.getInt(2),
                cursor.getString(3));
        entry.setId(cursor.getLong(0));
        return entry;
    }
}
