/*
 * Owns the SQLite "history" table and maps HistoryItem objects to and from its rows. Writes go
 * through createContentValues, and reads go through the private findAll(String), which builds one
 * HistoryItem per row. The "deleted" column splits rows into visible ones for findAll() and
 * deleted ones for findAllDeleted(). Each public method opens the database, does its work and
 * closes it again, so callers need no setup or teardown. Schema changes are handled by onUpgrade,
 * which adds columns step by step up to DATABASE_VERSION.
 */
package com.sonyericsson.trackid.history.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;

import com.sonyericsson.trackid.TrackIdApplication;
import com.sonyericsson.trackid.history.HistoryItem;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class for creating, updating and fetching {@link HistoryItem}s in a SQLiteDatabase.
 */
public class HistoryDatabaseHelper extends SQLiteOpenHelper {
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_IXDAVAN_ID = "ixdavan_id";
    private static final String COLUMN_SERVER_ID = "server_id";
    private static final String COLUMN_TRACKING_TIMESTAMP_MS = "tracking_timestamp_ms";
    private static final String COLUMN_TITLE = "title";
    private static final String COLUMN_ARTIST = "artist";
    private static final String COLUMN_ALBUM = "album";
    private static final String COLUMN_IMAGE_HREF = "image_href";
    private static final String COLUMN_DOMINANT_COLOR = "dominant_color";
    private static final String COLUMN_LOCATION_ACCURACY = "location_accuracy";
    private static final String COLUMN_LOCATION_LONGITUDE = "location_longitude";
    private static final String COLUMN_LOCATION_LATITUDE = "location_latitude";
    /**
     * Holds 1 for items marked deleted and 0 otherwise (default 0); findAll() keeps rows where it
     * is not 1, and findAllDeleted() keeps rows where it is 1.
     */
    private static final String COLUMN_DELETED_WAITING_FOR_SERVER_DELETE = "deleted";
    private static final String COLUMN_SERVER_DELETE_ATTEMPTS = "delete_attempts";
    private static final String COLUMN_ACTION = "action";
    private static final String COLUMN_PREVIEW = "preview_href";

    private static final String TABLE_NAME = "history";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version, so each new
     * column needs both a step there and an entry in createTableSql.
     */
    private static final int DATABASE_VERSION = 3;
    private static final String DATABASE_NAME = "history.db";
    /**
     * Written into the preview column in place of a Java null and turned back into null when rows
     * are read.
     */
    private static final String NULL_STRING = "NULL";

    /**
     * Constructor.
     */
    public HistoryDatabaseHelper() {
        // Uses the application context and passes no cursor factory, so the helper can be built
        // from any of the worker tasks.
        super(TrackIdApplication.getAppContext(), DATABASE_NAME, null,
                DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String table = createTableSql();
        Log.d("Creating table: " + table);
        db.execSQL(table);
    }

    @NonNull
    private String createTableSql() {
        // Only run for a fresh database, so this statement must give the same columns that a
        // version 1 table ends up with after every onUpgrade step.
        return "create table if not exists "
                + TABLE_NAME
                + "("
                + COLUMN_ID + " integer primary key autoincrement, "
                + COLUMN_IXDAVAN_ID + " text not null, "
                + COLUMN_SERVER_ID + " text, "
                + COLUMN_TRACKING_TIMESTAMP_MS + " float not null, "
                + COLUMN_TITLE + " text not null, "
                + COLUMN_ARTIST + " text, "
                + COLUMN_ALBUM + " text, "
                + COLUMN_IMAGE_HREF + " text, "
                + COLUMN_DOMINANT_COLOR + " text, "
                + COLUMN_LOCATION_ACCURACY + " float, "
                + COLUMN_LOCATION_LONGITUDE + " float, "
                + COLUMN_LOCATION_LATITUDE + " float,"
                + COLUMN_DELETED_WAITING_FOR_SERVER_DELETE + " integer default 0,"
                + COLUMN_SERVER_DELETE_ATTEMPTS + " integer default 0,"
                + COLUMN_ACTION + " text, "
                + COLUMN_PREVIEW + " text"
                + ")";
    }

    /**
     * Called when the local database needs to be upgraded.
     *
     * @param db SQLiteDatabase
     * @param oldVersion the database version where the update starts out from
     * @param newVersion the new version the local database is upgraded to
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("oldVersion: " + oldVersion);
        // Steps are cumulative: a version 1 database runs both blocks (action, then preview),
        // while a version 2 database runs only the second.
        if (oldVersion < 2) {
            Log.d("Adding new column \"action\" into history\" table ");
            db.execSQL("alter table " + TABLE_NAME + " add column " + COLUMN_ACTION + " text");

            ContentValues values = new ContentValues();
            // A null where clause updates every existing row, so rows from before this column
            // existed read back with the LISTEN adjective as their action.
            values.put(COLUMN_ACTION, HistoryItem.Action.LISTEN.adjective());
            db.update(TABLE_NAME, values, null, null);
        }
        if (oldVersion < 3) {
            Log.d("Adding new column \"preview href\" into history\" table ");
            db.execSQL("alter table " + TABLE_NAME + " add column " + COLUMN_PREVIEW + " text");

            ContentValues previewValues = new ContentValues();
            // Existing rows get an empty string, not NULL_STRING, so findAll returns "" for them
            // rather than null.
            previewValues.put(COLUMN_PREVIEW, "");
            db.update(TABLE_NAME, previewValues, null, null);
            Log.d("preview added");
        }
    }

    /**
     * Stores a {@link HistoryItem} in the local database.
     *
     * @param item the item to be stored in the db
     * @return the id of the stored item. -1 if the item could not be stored
     */
    public long save(HistoryItem item) {
        SQLiteDatabase db = getWritableDatabase();
        // Stays -1 when no database is available; when the insert fails, db.insert itself returns
        // -1.
        long id = -1;
        if (db != null) {
            ContentValues values = createContentValues(item);
            id = db.insert(TABLE_NAME, null, values);
            if (id == -1) {
                Log.e("Could not insert row to database.");
            }
            db.close();
        } else {
            Log.e("Could not get a writable database. Something is probably wrong with the database.");
        }
        // The id is written back even on failure, so the item can end up holding -1, which Create
        // then copies onto the original item.
        item.setDatabaseId(id);
        return id;
    }

    /**
     * Updates {@link HistoryItem} in the local database.
     *
     * @param item the item to be updated
     */
    public void update(HistoryItem item) {
        SQLiteDatabase db = getReadableDatabase();
        if (db != null) {
            ContentValues values = createContentValues(item);
            // Rows are matched only by the primary key, so an item whose id is -1 matches nothing,
            // updateResult is 0 and the error is logged.
            String whereClause = COLUMN_ID + " = ?";
            String whereArgs[] = new String[] {
                    String.valueOf(item.getDatabaseId())
            };
            int updateResult = db.update(TABLE_NAME, values, whereClause, whereArgs);
            if (updateResult == 0) {
                Log.e("Could not update item in database: "
                        + item.getTrackName());
            }
            db.close();
        } else {
            Log.e("Could get a writable database. The item with id "
                    + item.getDatabaseId() + " could not be updated.");
        }
    }

    /**
     * Deletes a {@link HistoryItem} from the local database.
     *
     * @param databaseId the database id of the item to delete
     */
    public void delete(long databaseId) {
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            // The result is the number of rows removed: 0 when no row has that id.
            int result = db.delete(TABLE_NAME, COLUMN_ID + " = ?",
                    new String[] {
                            String.valueOf(databaseId)
                    });
            Log.d("Deleted item, result: " + result);
            db.close();
        } else {
            Log.w("Could not get a writable database. Something is probably wrong with the database.");
        }
    }

    /**
     * Deletes all {@link HistoryItem}s from the local database.
     */
    public void deleteAll() {
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            // A null where clause removes every row, including rows flagged as deleted.
            db.delete(TABLE_NAME, null, null);
            Log.d("Deleted all historyitems from database");
            db.close();
        } else {
            Log.e("Could not get a writable database. Something is probably wrong with the database.");
        }
    }

    /**
     * Finds all non deleted {@link HistoryItem}s in the database.
     *
     * @return a List<HistoryItem>
     */
    public List<HistoryItem> findAll() {
        // Formats to "select * from history where deleted <> 1 order by tracking_timestamp_ms
        // desc", so the newest recognitions come first.
        String sql = "select * from %s where %s <> 1 order by %s desc";
        return findAll(String.format(sql, TABLE_NAME, COLUMN_DELETED_WAITING_FOR_SERVER_DELETE, COLUMN_TRACKING_TIMESTAMP_MS));
    }

    /**
     * Finds all deleted {@link HistoryItem}s in the database.
     *
     * @return a List<HistoryItem>
     */
    public List<HistoryItem> findAllDeleted() {
        String sql = "select * from %s where %s = 1 order by %s desc";
        return findAll(String.format(sql, TABLE_NAME, COLUMN_DELETED_WAITING_FOR_SERVER_DELETE, COLUMN_TRACKING_TIMESTAMP_MS));
    }

    /**
     * Runs the given raw query and builds one HistoryItem per row; with no database it logs a
     * warning and returns an empty list, never null.
     */
    private List<HistoryItem> findAll(String sql) {
        List<HistoryItem> list = new ArrayList<>();
        SQLiteDatabase db = getReadableDatabase();
        if (db != null) {
            Cursor cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                // Columns are looked up by name, so it does not matter that the upgraded action
                // and preview columns sit at the end of older tables.
                long databaseId = cursor.getLong(cursor.getColumnIndex(COLUMN_ID));
                String ixdavanId = cursor.getString(cursor
                        .getColumnIndex(COLUMN_IXDAVAN_ID));
                String serverId = cursor.getString(cursor.getColumnIndex(COLUMN_SERVER_ID));
                long timestampMs = cursor.getLong(cursor
                        .getColumnIndex(COLUMN_TRACKING_TIMESTAMP_MS));
                String title = cursor.getString(cursor.getColumnIndex(COLUMN_TITLE));
                String artist = cursor.getString(cursor.getColumnIndex(COLUMN_ARTIST));
                String album = cursor.getString(cursor.getColumnIndex(COLUMN_ALBUM));
                float locationAccuracy = cursor.getFloat(cursor
                        .getColumnIndex(COLUMN_LOCATION_ACCURACY));
                double longitude = cursor.getDouble(cursor
                        .getColumnIndex(COLUMN_LOCATION_LONGITUDE));
                double latitude = cursor.getDouble(cursor
                        .getColumnIndex(COLUMN_LOCATION_LATITUDE));
                int deleted = cursor.getInt(cursor
                        .getColumnIndex(COLUMN_DELETED_WAITING_FOR_SERVER_DELETE));
                int deleteAttempts = cursor.getInt(cursor
                        .getColumnIndex(COLUMN_SERVER_DELETE_ATTEMPTS));
                String imageHref = cursor.getString(cursor.getColumnIndex(COLUMN_IMAGE_HREF));
                String dominantColor = cursor.getString(cursor
                        .getColumnIndex(COLUMN_DOMINANT_COLOR));
                String action = cursor.getString(cursor
                        .getColumnIndex(COLUMN_ACTION));
                String previewHref = cursor.getString(cursor
                        .getColumnIndex(COLUMN_PREVIEW));
                // Reverses the sentinel written by createContentValues: "NULL" becomes null, while
                // "" stays "".
                if (previewHref.equals(NULL_STRING)) {
                    previewHref = null;
                }
                // Any nonzero value counts as deleted, although createContentValues only ever
                // writes 0 or 1.
                boolean isDeleted = deleted != 0;
                HistoryItem item = new HistoryItem(timestampMs, databaseId,
                        ixdavanId, serverId, title, artist,
                        album, imageHref, dominantColor, locationAccuracy, longitude, latitude,
                        isDeleted, deleteAttempts, action, previewHref);
                list.add(item);
            }
            cursor.close();
            db.close();
        } else {
            Log.w("Could not get a readable database. Something is probably wrong with the database.");
        }
        return list;
    }

    /**
     * The id column is never put here, so an insert lets autoincrement assign it and an update
     * leaves the key unchanged.
     */
    @NonNull
    private ContentValues createContentValues(HistoryItem historyItem) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_IXDAVAN_ID, historyItem.getIxdavanId());
        values.put(COLUMN_SERVER_ID, historyItem.getServerId());
        values.put(COLUMN_TRACKING_TIMESTAMP_MS, historyItem.getTimeStampMs());
        values.put(COLUMN_TITLE, historyItem.getTrackName());
        values.put(COLUMN_ARTIST, historyItem.getArtistName());
        values.put(COLUMN_ALBUM, historyItem.getAlbumName());
        values.put(COLUMN_LOCATION_ACCURACY, historyItem.getLocationAccuracy());
        values.put(COLUMN_LOCATION_LONGITUDE, historyItem.getLongitude());
        values.put(COLUMN_LOCATION_LATITUDE, historyItem.getLatitude());
        values.put(COLUMN_ACTION, historyItem.getActionAdjective());
        String href;
        // A null preview is stored as the "NULL" string; for example, an item with no preview is
        // saved as "NULL" and read back as null.
        if (historyItem.getPreviewHref() == null) {
            href = NULL_STRING;
        } else {
            href = historyItem.getPreviewHref();
        }
        values.put(COLUMN_PREVIEW, href);

        final Link image = historyItem.getImageLink();
        // Image columns are written only when a link with an href is present; an insert then
        // leaves them null, and an update keeps their previous values.
        if (image != null && image.href != null) {
            values.put(COLUMN_IMAGE_HREF, image.href);
            values.put(COLUMN_DOMINANT_COLOR, image.dominantColor);
        }

        // The boolean is stored as 1 or 0, matching the "= 1" and "<> 1" filters in the finder
        // queries.
        int deleted = historyItem.isDeleted() ? 1 : 0;
        values.put(COLUMN_DELETED_WAITING_FOR_SERVER_DELETE, deleted);
        values.put(COLUMN_SERVER_DELETE_ATTEMPTS, historyItem.deleteAttempts());
        return values;
    }
}
