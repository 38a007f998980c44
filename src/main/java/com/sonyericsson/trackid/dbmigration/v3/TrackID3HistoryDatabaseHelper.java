/*
 * Opens the existing "trackid3" history database and exposes the rows not yet migrated. Opening at
 * version 20 runs onUpgrade for an older file, which adds a migrated column defaulting to 0, so
 * every existing match starts as pending. getAllNonMigrated joins match, track and artist for
 * pending rows, newest first, and markAsMigrated sets one match to 1 so later reads skip it. Each
 * call opens and closes its own database handle.
 */
package com.sonyericsson.trackid.dbmigration.v3;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.sonyericsson.trackid.TrackIdApplication;
import com.velnenor.trackidcommon.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TrackID3HistoryDatabaseHelper extends SQLiteOpenHelper {

    private static final String MATCH_TABLE = "match";

    private static final int DATABASE_VERSION = 20;

    public static final String DATABASE = "trackid3";

    /**
     * These are the values stored in COLUMN_MIGRATED; the select filter compares against the
     * literal 0.
     */
    private static final int MIGRATED = 1;

    private static final int NOT_MIGRATED = 0;

    private static final String COLUMN_MIGRATED = "migrated";

    public TrackID3HistoryDatabaseHelper() {
        super(TrackIdApplication.getAppContext(), DATABASE, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No schema is created here, because an absent database means there is nothing to migrate.
        Log.i("trackid3 database did not exist. If there are no database then nothing should "
                + "be done.");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("Will now add the migrated column.");
        // Adds the migrated column to match, and every existing row receives the default 0 (not
        // migrated).
        db.execSQL(createUpdateSql());
    }

    public List<TrackID3HistoryItem> getAllNonMigrated() {
        List<TrackID3HistoryItem> historyItems = new ArrayList<>();
        SQLiteDatabase database = null;
        // A failure to open is logged and leaves database null, so the method returns an empty
        // list instead of throwing.
        try {
            database = getReadableDatabase();
        } catch(SQLiteException e) {
            Log.w("Could not open database", e);
        }
        if (database != null) {
            Cursor cursor = null;
            String sql = createSelectSql();
            try {
                cursor = database.rawQuery(sql, null);
                // historyItems is replaced only after the whole cursor is parsed, so if the query
                // or the parsing throws, the early return yields the empty list.
                historyItems = parseCursor(cursor);
            } catch (Throwable throwable) {
                return historyItems;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                database.close();
            }
        } else {
            Log.w("Could not get a readable trackid3 database. No items will be migrated this"
                    + " time around");
        }
        return historyItems;
    }

    public void markAsMigrated(String matchId) {
        SQLiteDatabase database = getWritableDatabase();
        if (database != null) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(COLUMN_MIGRATED, MIGRATED);
            try {
                // Rows are matched by match_id, and an id with no row updates nothing; the handle
                // is closed even if the update throws.
                database.update(MATCH_TABLE, contentValues, "match_id = ?", new String[]{matchId});
            } finally {
                database.close();
            }
        } else {
            Log.w("Could not get a writable database. The match with id " + matchId + " will not "
                    + "be marked as migrated and will be migrated next time.");
        }

    }

    private List<TrackID3HistoryItem> parseCursor(Cursor cursor) {
        List<TrackID3HistoryItem> historyItems = new ArrayList<>();
        // Columns are looked up by name on each row, and the match_date string is handed to
        // TrackID3HistoryItem, which parses it.
        while(cursor.moveToNext()) {
            String matchId = cursor.getString(cursor.getColumnIndex("match_id"));
            String date = cursor.getString(cursor.getColumnIndex("match_date"));
            String publicId = cursor.getString(cursor.getColumnIndex("track_public_id"));
            String track = cursor.getString(cursor.getColumnIndex("track_title"));
            String artist = cursor.getString(cursor.getColumnIndex("artist_title"));
            TrackID3HistoryItem trackID3HistoryItem = new TrackID3HistoryItem(matchId, publicId,
                    track, artist, date);
            historyItems.add(trackID3HistoryItem);
        }
        return historyItems;
    }

    private String createUpdateSql() {
        // The not null default 0 clause lets the column be added to a table that already has rows.
        return "alter table " + MATCH_TABLE + " add column " + COLUMN_MIGRATED + " integer not "
                + "null default 0";
    }

    private String createSelectSql() {
        // Inner joins through match_track_key and track_artist_key leave out any match without a
        // track or artist row, and match.migrated = 0 limits the result to pending rows.
        return "SELECT match.match_id, match_date, track_public_id, track_title, artist_title " +
                "FROM match,track,artist " +
                "WHERE (match_track_key = track._id " +
                "AND artist._id = track.track_artist_key " +
                "AND match.migrated = 0) " +
                "order by match_date desc";
    }
}
