/*
 * SQLite helper for a single-table database of pending searches. Each row holds an item id, a
 * fingerprint and a timestamp, plus an autoincrement id. save, delete and findAll each open the
 * database, run one statement and close it again, so no connection is held between calls. The
 * Insert, Delete and FindAll tasks build a new helper per run on the single executor thread owned
 * by PendingSearchDb.
 */
package com.sonyericsson.trackid.pendingsearch.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sonyericsson.trackid.TrackIdApplication;
import com.sonyericsson.trackid.pendingsearch.PendingItem;
import com.velnenor.trackidcommon.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PendingSearchDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "pending_search.db";
    /**
     * onUpgrade only logs, so raising this number without changing onUpgrade leaves the existing
     * table untouched.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "pending_search";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_ITEM_ID = "item_id";
    private static final String COLUMN_FINGERPRINT = "fingerprint";
    private static final String COLUMN_TIMESTAMP = "timestamp";

    public PendingSearchDatabaseHelper() {
        // Uses the application context, so background tasks can build a helper without an
        // Activity.
        super(TrackIdApplication.getAppContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        String createDatabaseSql = createTableSql();

        Log.d("Creating table: " + createDatabaseSql);
        sqLiteDatabase.execSQL(createDatabaseSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Log.d("Nothing to upgrade. Nothing will be done.");
    }

    public void save(PendingItem pendingItem) {
        SQLiteDatabase database = getWritableDatabase();
        if (database != null) {
            // Capacity 3 covers the three columns set here. The id column is filled by the
            // autoincrement primary key.
            ContentValues contentValues = new ContentValues(3);
            contentValues.put(COLUMN_ITEM_ID, pendingItem.getItemId());
            contentValues.put(COLUMN_FINGERPRINT, pendingItem.getFingerprint());
            contentValues.put(COLUMN_TIMESTAMP, pendingItem.getTimeStamp());

            database.insert(TABLE_NAME, null, contentValues);
            database.close();
        } else {
            Log.w("Could not get a writable database. Something is probably wrong with the database.");
        }
    }

    public void delete(String pendingItemId) {
        SQLiteDatabase database = getWritableDatabase();
        if (database != null) {
            String[] whereArgs = {pendingItemId};
            // Removes every row with this item id, so duplicates saved under one id all go.
            // Example: if id "a" was saved twice, binding "a" into item_id = ? deletes both rows.
            database.delete(TABLE_NAME, COLUMN_ITEM_ID + " = ?", whereArgs);
            database.close();
        } else {
            Log.w("Could not get a writable database. Something is probably wrong with the database.");
        }
    }

    public List<PendingItem> findAll() {
        SQLiteDatabase database = getReadableDatabase();
        List<PendingItem> pendingItemList = new ArrayList<>();
        if (database != null) {
            String sql = "select * from " + TABLE_NAME;
            Cursor cursor = database.rawQuery(sql, null);
            Log.d("Found " + cursor.getCount() + " pending items.");
            while (cursor.moveToNext()) {
                try {
                    // getColumnIndex returns -1 for an unknown column, and the read failure that
                    // follows is caught below. A bad row is therefore skipped rather than ending
                    // the scan.
                    String itemId = cursor.getString(cursor.getColumnIndex(COLUMN_ITEM_ID));
                    byte[] fingerprint = cursor.getBlob(cursor.getColumnIndex(COLUMN_FINGERPRINT));
                    long timeStamp = cursor.getLong(cursor.getColumnIndex(COLUMN_TIMESTAMP));
                    PendingItem pendingItem = new PendingItem(itemId, fingerprint, timeStamp);
                    pendingItemList.add(pendingItem);
                    Log.d("A pending item added to the pending items list.");
                } catch (Exception e) {
                    Log.e("Got exception: ", e);
                }
            }
            cursor.close();
            database.close();
        } else {
            Log.w("Could not get a writable database. Something is probably wrong with the database.");
        }
        // Empty, not null, when the table has no rows or the database could not be opened.
        return pendingItemList;
    }

    private String createTableSql() {
        // The if-not-exists clause keeps onCreate from failing if the table already exists.
        return "create table if not exists "
                + TABLE_NAME + "("
                + COLUMN_ID + " integer primary key autoincrement, "
                + COLUMN_ITEM_ID + " text not null, "
                + COLUMN_FINGERPRINT + " text not null, "
                + COLUMN_TIMESTAMP + " long" + ")";
    }
}
