/*
 * Opens the older SQLite database "trackid.db" at schema version 3 so its history and pending
 * search rows can be read out for migration. History rows are selected by an integer migrated
 * flag, turned into MigrationHistoryItem objects newest first, and later flagged one object id at
 * a time. Pending search rows are read all at once and deleted one pending id at a time. Each
 * public method gets its own database from the helper and closes it before returning. The nested
 * History and PendingSearch classes hold the table and column names shared by the SQL builders and
 * the cursor parsing.
 */
package com.sonyericsson.trackid.dbmigration.v4;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sonyericsson.trackid.TrackIdApplication;
import com.sonyericsson.trackid.pendingsearch.PendingItem;
import com.velnenor.trackidcommon.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Used for migrating data from old TrackID database in different formats.
 */
public class MigrationDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "trackid.db";

    /**
     * Passed to SQLiteOpenHelper: a file with no schema version gets onCreate, and an older
     * version gets onUpgrade.
     */
    private static final int VERSION = 3;
    private static final int VERSION_1 = 1;
    /**
     * Stored in the activity_migrated column. The column defaults to 0, so rows start out
     * unmigrated.
     */
    private static final int MIGRATED = 1;
    private static final int NOT_MIGRATED = 0;

    public MigrationDatabaseHelper() {
        super(TrackIdApplication.getAppContext(), DATABASE_NAME, null, VERSION);
    }

    /**
     * Both statements use "if not exists", so onUpgrade can call this on a database that already
     * holds the pending search table without losing it.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("Creating table " + History.TABLE_NAME +
                ". This is probably due to an upgrade from version 1");
        db.execSQL(createHistoryTableSql());
        Log.i("Creating table " + PendingSearch.TABLE_NAME + ".");
        db.execSQL(createPendingSearchTableSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("Upgrading database from " + oldVersion + " to " + newVersion);
        // Only an upgrade from version 1 rebuilds the schema: the history table and its rows are
        // dropped and both tables are created if absent. Upgrading from version 2 changes nothing.
        if (oldVersion == VERSION_1) {
            db.execSQL("drop table if exists " + History.TABLE_NAME);
            onCreate(db);
        } else {
            Log.d("No upgrade needed. Nothing will be done. NOTHING!");
        }
    }

    public List<MigrationHistoryItem> getAllNonMigratedHistoryItems() {
        List<MigrationHistoryItem> historyItems = new ArrayList<MigrationHistoryItem>();
        String query = createHistoryItemSelectSql();
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = getReadableDatabase();
            cursor = database.rawQuery(query, null);
            // parseHistoryItemCursor builds a new list, so if it throws, this assignment never
            // happens and the empty list created above is returned.
            historyItems = parseHistoryItemCursor(cursor);
        } catch (Throwable e) {
            // Catch-all so that a failing migration read does not stop the app; the list
            // collected so far is returned.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null) {
                database.close();
            }
        }
        return historyItems;
    }

    /**
     * Flags every history row whose object_id equals the argument. An id with no row changes
     * nothing. The id is bound as a parameter, so no quoting is needed.
     */
    public void markHistoryItemAsMigrated(String objectId) {
        ContentValues contentValues = new ContentValues(1);
        contentValues.put(History.COLUMN_MIGRATED, MIGRATED);
        SQLiteDatabase database = getWritableDatabase();
        if (database != null) {
            database.update(
                    History.TABLE_NAME,
                    contentValues,
                    History.COLUMN_OBJECT_ID + " = ?",
                    new String[]{objectId});

            database.close();
        } else {
            Log.e("Could not get a writable database. The item will not be marked as migrated and" +
                    " will be migrated the next time the migration is executed.");
        }
    }

    /**
     * Returns all the pending items from the database.
     *
     * @return List of pending items, may be an empty list
     */
    public List<PendingItem> getAllPendingItems() {
        List<PendingItem> itemList = new ArrayList<PendingItem>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = getReadableDatabase();
            cursor = db.rawQuery("select * from " + PendingSearch.TABLE_NAME, null);
            // An empty table skips the loop and returns the empty list.
            if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
                Log.d("Get pending items : " + cursor.getCount());
                while (cursor.moveToNext()) {
                    String id = cursor.getString(cursor
                            .getColumnIndex(PendingSearch.COLUMN_PENDING_ID));
                    byte[] fingerprint = cursor.getBlob(cursor
                            .getColumnIndex(PendingSearch.COLUMN_PENDING_FINGERPRINT));
                    Long timestamp = cursor.getLong(cursor
                            .getColumnIndex(PendingSearch.COLUMN_PENDING_TIMESTAMP));

                    PendingItem pendingItem = new PendingItem(id, fingerprint, timestamp);
                    itemList.add(pendingItem);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return itemList;
    }

    /**
     * Deletes every pending row with this id. Each call opens and closes a writable database, so
     * migrating n items opens it n times.
     */
    public void deletePendingItem(String pendingId) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(PendingSearch.TABLE_NAME, PendingSearch.COLUMN_PENDING_ID + " = ?",
                new String[]{pendingId});
        db.close();
    }

    /**
     * The id and activity_migrated columns defined here are not selected by
     * createHistoryItemSelectSql.
     */
    private String createHistoryTableSql() {
        StringBuilder sql = new StringBuilder();
        sql.append("create table if not exists ")
                .append(History.TABLE_NAME)
                .append(" (")
                .append("id")
                .append(" integer primary key autoincrement, ")
                .append(History.COLUMN_OBJECT_ID)
                .append(" text not null, ")
                .append(History.COLUMN_OBJECT_TRACK)
                .append(" text not null, ")
                .append(History.COLUMN_OBJECT_ARTIST)
                .append(" text not null, ")
                .append(History.COLUMN_OBJECT_ALBUM_TITLE)
                .append(" text, ")
                .append(History.COLUMN_OBJECT_ALBUM_ARTIST)
                .append(" text, ")
                .append(History.COLUMN_ACTIVITY_PUBLISHED)
                .append(" text not null, ")
                .append(History.COLUMN_MIGRATED)
                .append(" integer not null default 0")
                .append(")");

        String sqlStr = sql.toString();
        Log.d("table sql = " + sqlStr);
        return sqlStr;
    }

    /**
     * Yields "select object_id, object_track, object_artist, object_album_title,
     * object_album_artist, activity_published from history_activity where activity_migrated = 0
     * order by activity_published desc".
     */
    private String createHistoryItemSelectSql() {
        StringBuilder query = new StringBuilder("select ");
        for (int i = 0; i < History.COLUMNS.length; i++) {
            query.append(History.COLUMNS[i]);
            if (i != History.COLUMNS.length - 1) {
                query.append(", ");
            }
        }
        query.append(" from ");
        query.append(History.TABLE_NAME);
        query.append(" where ");
        query.append(History.COLUMN_MIGRATED);
        query.append(" = ");
        query.append(NOT_MIGRATED);
        query.append(" order by ");
        query.append(History.COLUMN_ACTIVITY_PUBLISHED);
        query.append(" desc");

        return query.toString();
    }

    /**
     * The album artist column is selected but not read here. If activity_published is not numeric
     * text, Long.valueOf throws, and the catch-all in getAllNonMigratedHistoryItems returns an
     * empty list.
     */
    private List<MigrationHistoryItem> parseHistoryItemCursor(Cursor cursor) {
        List<MigrationHistoryItem> historyItems = new ArrayList<MigrationHistoryItem>();
        while (cursor.moveToNext()) {
            String objectId = cursor.getString(cursor.getColumnIndex(History.COLUMN_OBJECT_ID));
            String ixdavanId = cursor.getString(cursor.getColumnIndex(History.COLUMN_OBJECT_ID));
            String trackName = cursor.getString(cursor.getColumnIndex(History.COLUMN_OBJECT_TRACK));
            String artistName = cursor.getString(cursor.getColumnIndex(
                    History.COLUMN_OBJECT_ARTIST));
            String albumName = cursor.getString(cursor.getColumnIndex(
                    History.COLUMN_OBJECT_ALBUM_TITLE));
            String activityPublished = cursor.getString(cursor.getColumnIndex(
                    History.COLUMN_ACTIVITY_PUBLISHED));

            // activity_published is stored as text and is converted here, e.g. "1234" becomes
            // 1234L for the tracking timestamp.
            MigrationHistoryItem historyItem = new MigrationHistoryItem(
                    Long.valueOf(activityPublished), objectId, ixdavanId, trackName, artistName,
                    albumName);
            historyItems.add(historyItem);
        }
        return historyItems;
    }

    /**
     * The fingerprint column is nullable, while the id and timestamp columns must have values.
     */
    private String createPendingSearchTableSql() {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ")
                .append(PendingSearch.TABLE_NAME)
                .append(" (")
                .append("id")
                .append(" integer primary key autoincrement, ")
                .append(PendingSearch.COLUMN_PENDING_ID)
                .append(" text not null, ")
                .append(PendingSearch.COLUMN_PENDING_FINGERPRINT)
                .append(" BLOB, ")
                .append(PendingSearch.COLUMN_PENDING_TIMESTAMP)
                .append(" text not null")
                .append(")");
        return sql.toString();
    }

    /**
     * Names of the pending search table and its columns, used by the create statement, the read
     * and the delete.
     */
    private class PendingSearch {
        private static final String TABLE_NAME = "history_pending";
        private static final String COLUMN_PENDING_ID = "pending_id";
        private static final String COLUMN_PENDING_FINGERPRINT = "pending_finger";
        private static final String COLUMN_PENDING_TIMESTAMP = "pending_timestamp";
    }

    /**
     * COLUMNS fixes the column list and its order in the history select.
     */
    private static class History {
        private static final String TABLE_NAME = "history_activity";
        private static final String COLUMN_OBJECT_ID = "object_id";
        private static final String COLUMN_OBJECT_TRACK = "object_track";
        private static final String COLUMN_OBJECT_ARTIST = "object_artist";
        private static final String COLUMN_OBJECT_ALBUM_TITLE = "object_album_title";
        private static final String COLUMN_OBJECT_ALBUM_ARTIST = "object_album_artist";
        private static final String COLUMN_ACTIVITY_PUBLISHED = "activity_published";
        private static final String COLUMN_MIGRATED = "activity_migrated";

        private static final String[] COLUMNS = new String[]{
                COLUMN_OBJECT_ID,
                COLUMN_OBJECT_TRACK,
                COLUMN_OBJECT_ARTIST,
                COLUMN_OBJECT_ALBUM_TITLE,
                COLUMN_OBJECT_ALBUM_ARTIST,
                COLUMN_ACTIVITY_PUBLISHED};
    }
}
