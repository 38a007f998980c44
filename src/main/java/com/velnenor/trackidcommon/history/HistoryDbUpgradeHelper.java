/*
 * Reads history matches out of a legacy SQLite database file so they can be carried over, and then
 * removes that file. Creating the helper drops every table except match, track and artist;
 * onCreate and onUpgrade only log, so the schema is never built or altered here. getOldData joins
 * the three remaining tables and copies the rows into an in-memory cursor before closing the
 * database. It then turns each row into a MigrationItem with a millisecond timestamp.
 * deleteAndDrop removes one match by id and deletes the whole database file once the match table
 * is empty.
 */
package com.velnenor.trackidcommon.history;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;

import com.velnenor.trackidcommon.models.Data;
import com.velnenor.trackidcommon.models.MigrationItem;
import com.velnenor.trackidcommon.util.Log;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Database upgrading class.
 * This is for migrating previous data to the new schema if existing.
 * This class just migrates the history table.
 */
public class HistoryDbUpgradeHelper extends SQLiteOpenHelper {
    /**
     * A file on disk at a lower version reaches onUpgrade, which only logs, so its tables are read
     * as they are; a file at a higher version would reach the default onDowngrade, which throws.
     */
    private static final int DATABASE_VERSION = 50;
    private static final String DATABASE_NAME = "trackid3";
    private static final String TAG = "HistoryDbUpgradeHelper";

    public static final String TABLE_ALBUM = "album";
    public static final String TABLE_ARTIST = "artist";
    public static final String TABLE_ARTWORK = "coverart";
    public static final String TABLE_CONTENT_PROVIDER = "content_provider";
    public static final String TABLE_COUPON = "coupon";
    public static final String TABLE_FILE_CACHE = "file_cache";
    public static final String TABLE_FINGERPRINT = "fingerprint";
    public static final String TABLE_STORE = "store";
    private static final String TABLE_TRACK = "track";
    private static final String TABLE_MATCH = "match";

    public static final String MATCH_KEY = "_id";
    public static final String TRACK_KEY = "_id";
    public static final String ARTIST_KEY = "_id";
    public static final String MATCH_DATE = "match_date";
    public static final String MATCH_TRACK_KEY = "match_track_key";
    public static final String TRACK_ARTIST_KEY = "track_artist_key";
    public static final String TRACK_PUBLIC_ID = "track_public_id";
    public static final String TRACK_TITLE = "track_title";
    public static final String ARTIST_TITLE = "artist_title";

    public HistoryDbUpgradeHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Because clearTables runs here, constructing the helper opens the database for writing,
        // which creates an empty file if none exists. Call isDatabaseAvailable before constructing
        // it when only checking for old data.
        clearTables();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "onCreate");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "Upgrading DB from version : " + oldVersion + "to : " + newVersion);
    }

    /**
     * Gets the old data from the old database.
     * @return List of old userdata.
     */
    public List<MigrationItem> getOldData() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        Cursor copiedCursor;
        try {
            SQLiteQueryBuilder query = new SQLiteQueryBuilder();
            // Listing three tables makes an implicit cross join; the two appended where clauses
            // narrow it to rows where a match points at its track and that track points at its
            // artist.
            query.setTables(TABLE_MATCH + "," + TABLE_TRACK + "," + TABLE_ARTIST);
            // Only the match key is qualified, because all three tables use _id as their key; the
            // row loop later looks that column up by the bare name _id.
            String[] resultColumns = new String[]{
                    TABLE_MATCH + "." + MATCH_KEY, MATCH_DATE,
                    TRACK_PUBLIC_ID, TRACK_TITLE, ARTIST_TITLE};
            // appendWhere concatenates text, so the trailing " AND " is what joins this clause to
            // the next one; dropping it produces invalid SQL.
            query.appendWhere(MATCH_TRACK_KEY + " = " + TABLE_TRACK + "." + TRACK_KEY + " AND ");
            query.appendWhere(TABLE_ARTIST + "." + ARTIST_KEY + " = " + TABLE_TRACK + "."
                    + TRACK_ARTIST_KEY);

            String historyQueries = query.buildQuery(resultColumns, null, null, null, null, null);
            Log.d(TAG, " executing search : " + historyQueries);
            if (db != null) {
                cursor = db.rawQuery(historyQueries, null);
            }
        } catch (SQLException e) {
            Log.e(TAG, e.toString());
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {
            // The copy is made in finally so the database can be closed before any rows are read.
            // If the query failed, the cursor is null and copyCursor returns null, which makes the
            // method return null rather than an empty list.
            copiedCursor = copyCursor(cursor);
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        // The list stays null when no cursor was produced, and is empty when the query ran but
        // matched nothing. A row that throws while being read is logged and skipped, so the list
        // can be shorter than the row count.
        List<MigrationItem> list = null;
        if (copiedCursor != null && !copiedCursor.isClosed()) {
            list = new ArrayList<MigrationItem>();
            while (copiedCursor.moveToNext()) {
                try {
                    String id = copiedCursor.getString(copiedCursor.getColumnIndex(MATCH_KEY));
                    MigrationItem item = new MigrationItem(id);
                    item.data = new Data();
                    item.data.publicId = buildTrackId(copiedCursor);
                    // A parsable date becomes its epoch milliseconds, stored as a decimal string;
                    // an unparsable one falls back to the current time, so the item is still kept.
                    long formatted = getFormattedDate(copiedCursor.getString(copiedCursor
                            .getColumnIndex(MATCH_DATE)));
                    item.timestamp = formatted + "";
                    String title = copiedCursor.getString(copiedCursor.getColumnIndex(TRACK_TITLE));
                    item.data.title = title;
                    String artist = copiedCursor.getString(copiedCursor.getColumnIndex(ARTIST_TITLE));
                    item.data.artist = artist;
                    list.add(item);
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }
            copiedCursor.close();
        }
        return list;
    }

    /**
     * Builds the public id of the track.
     * @param cursor the cursor
     * @return the public id, or an empty string.
     */
    private String buildTrackId(Cursor cursor) {
        StringBuilder builder = new StringBuilder();
        // getString can return null for a null column; TextUtils.isEmpty treats null as empty, so
        // a missing public id yields "".
        String trackPublicId = cursor.getString(cursor.getColumnIndex(TRACK_PUBLIC_ID));
        if (!TextUtils.isEmpty(trackPublicId)) {
            builder.append(trackPublicId);
        }
        return builder.toString();
    }

    /**
     * Deletes a match and removes the old database file once no matches remain.
     */
    public boolean deleteAndDrop(Context context, String id) {
        boolean success = true;
        // The delete uses a writable connection that is closed before the count check reopens the
        // database for reading.
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            try {
                db.delete(TABLE_MATCH, MATCH_KEY + " = ?", new String[]{id});
            } catch (SQLException e) {
                Log.e(TAG, e.toString());
                success = false;
            } catch (Exception ge) {
                Log.e(TAG, ge.toString());
                success = false;
            } finally {
                db.close();
            }
        }
        // The database is reopened even when the delete failed, but the emptiness check below is
        // skipped in that case, so the file is only removed after a successful delete.
        db = getReadableDatabase();
        // Run new query when done to check if we can delete db file.
        if (success) {
            Cursor cursor = db.query(TABLE_MATCH, null, null, null, null, null, null);
            if (cursor != null) {
                // An empty match table means nothing is left to migrate, so the whole database
                // file is deleted.
                if (cursor.getCount() == 0) {
                    dropAll(context);
                }
                cursor.close();
            }
        }
        db.close();
        return success;
    }

    public void dropAll(Context context) {
        // Only the main database file is removed, using File.delete; a failure is logged and not
        // reported to the caller.
        File f = context.getDatabasePath(DATABASE_NAME);
        if (f.exists()) {
            if (!f.delete()) {
                Log.e(TAG, "Deletion of old db file failed.");
            }
        }
    }

    /**
     * This is static and only checks the file, so it can run without constructing the helper,
     * since construction would create the file.
     */
    public static boolean isDatabaseAvailable(Context context) {
        boolean exist = false;
        if (context != null) {
            File f = context.getDatabasePath(DATABASE_NAME);
            exist = f.exists();
        }
        return exist;
    }

    private void clearTables() {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_ALBUM);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_ARTWORK);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTENT_PROVIDER);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_STORE);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_FILE_CACHE);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_COUPON);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_FINGERPRINT);
        } catch (SQLException e) {
            Log.e(TAG, e.toString());
        } finally {
            db.close();
        }
    }

    /**
     * Makes a deep copy of the passed cursor and returns it, closing the
     * original cursor.
     *
     * Passing null would return null.
     *
     * @param dbCursor - A cursor rendered by the successfully performed
     *            query.
     * @return A clone of the provided Cursor.
     */
    private Cursor copyCursor(Cursor dbCursor) {

        MatrixCursor cpyCursor = null;

        // Clone the contents of the cursor if it is not null.
        if (dbCursor != null) {
            String[] colnames = dbCursor.getColumnNames();
            cpyCursor = new MatrixCursor(colnames);
            // moveToFirst must come before the do-while loop because the loop reads the current
            // row first. The count check keeps an empty cursor from being read at all.
            dbCursor.moveToFirst();

            // Move the whole cursor into the cpyCursor.
            if (dbCursor.getCount() > 0) {
                do {
                    // Put each cpy data set into a separate row.
                    MatrixCursor.RowBuilder row = cpyCursor.newRow();
                    for (int i = 0; i < colnames.length; i++) {
                        // Every value is copied with getString, so numeric columns arrive in the
                        // copy as text. The row loop reads everything as strings anyway.
                        row.add(dbCursor.getString(i));
                    }
                } while (dbCursor.moveToNext());
            }
            // Close the original query cursor and return the copy we made.
            dbCursor.close();
        }
        return cpyCursor;
    }

    /**
     * Takes old date format and converts it to new format of milliseconds.
     * @param dateString formatted date
     * @return millisecond from epoch.
     */
    private long getFormattedDate(String dateString) {
        // The pattern expects a UTC timestamp with a literal Z, and parsing in GMT keeps the
        // device's local offset out of the result. A null string is not caught here; the exception
        // reaches the per-row catch in getOldData, and that row is skipped.
        SimpleDateFormat originalDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        originalDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        long fDate;
        try {
            fDate = originalDateFormat.parse(dateString).getTime();
        } catch (ParseException e) {
            Log.d(TAG, "Cannot parse date " + e.toString());
            fDate = System.currentTimeMillis();
        }
        return fDate;
    }
}
