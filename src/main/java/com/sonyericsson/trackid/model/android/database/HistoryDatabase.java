/*
 * Keeps one SQLiteOpenHelper on the trackid3 file for the whole app, builds the eight tables the
 * first time the file is created, and passes queries, inserts, updates and deletes straight to the
 * readable or writable database. Table names, columns and where clauses come from callers and are
 * not checked here.
 */
package com.sonyericsson.trackid.model.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import com.sonyericsson.trackid.dbmigration.v3.TrackID3HistoryDatabaseHelper;

/**
 * The oldest version's history database, trackid3, that the history and store content providers
 * read and write. Matches point at a track or a coupon; a track points at its album, artist, cover
 * art and content provider. The file is at a version below 20, so TrackID3HistoryDatabaseHelper
 * adds its migrated column when it opens the file.
 */
public class HistoryDatabase extends SQLiteOpenHelper {

    /**
     * Raising this runs onUpgrade on existing files, and onUpgrade changes nothing, so a schema
     * change here reaches only newly created files.
     */
    private static final int DATABASE_VERSION = 19;

    /**
     * Run in order by onCreate; the *_key columns hold other tables' _id values as plain integers
     * with no foreign key constraint.
     */
    private static final String[] CREATE_TABLES = {
            "create table match(_id integer primary key autoincrement, match_id text,"
                    + " match_date text, match_track_key integer, match_coupon_key integer)",
            "create table track(_id integer primary key autoincrement, track_id text,"
                    + " track_public_id text, track_no text, track_title text, track_provider text,"
                    + " track_branding text, track_rank text, track_spotify text,"
                    + " track_omnifone text, track_pnid text, track_isrc text,"
                    + " track_user_rating text, track_community_rating text,"
                    + " track_album_key integer, track_artist_key integer,"
                    + " track_artwork_key integer, track_content_provider_key integer,"
                    + " track_favorite integer)",
            "create table album(_id integer primary key autoincrement, album_id text,"
                    + " album_label text, album_year text, album_title text)",
            "create table artist(_id integer primary key autoincrement, artist_id text,"
                    + " artist_title text)",
            "create table coverart(_id integer primary key autoincrement, artwork_id text,"
                    + " artwork_type text, artwork_size text, artwork_url text)",
            "create table content_provider(_id integer primary key autoincrement,"
                    + " content_provider_id text, content_provider_title text)",
            "create table coupon(_id integer primary key autoincrement, code text, text text,"
                    + " thumb_url text, url text, valid_from text, valid_to text)",
            "create table store(_id integer primary key autoincrement, store_name text)"
    };

    private static HistoryDatabase sInstance;

    private HistoryDatabase(Context context) {
        // Sharing the helper's file name means both open the same file; null selects the default
        // cursor factory.
        super(context, TrackID3HistoryDatabaseHelper.DATABASE, null, DATABASE_VERSION);
    }

    /**
     * One instance for the app, on the application context.
     */
    public static synchronized HistoryDatabase getInstance(Context context) {
        if (sInstance == null) {
            // The application context keeps this process-long object from holding on to an
            // activity.
            sInstance = new HistoryDatabase(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Called only when the file does not exist yet; an exception from any statement propagates
        // out of the open.
        for (String sql : CREATE_TABLES) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public Cursor query(SQLiteQueryBuilder queryBuilder, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // Group by and having are always null, so callers can filter and sort but not group rows.
        return queryBuilder.query(getReadableDatabase(), projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    /**
     * No bind arguments are taken, so any values must already be in the SQL text.
     */
    public Cursor rawQuery(String sql) {
        return getReadableDatabase().rawQuery(sql, null);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        // Returns the new row's _id, or -1 when the insert fails.
        return getWritableDatabase().insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String where, String[] whereArgs) {
        return getWritableDatabase().update(table, values, where, whereArgs);
    }

    public int delete(String table, String where, String[] whereArgs) {
        // A null where deletes every row; the return is the count of rows removed.
        return getWritableDatabase().delete(table, where, whereArgs);
    }
}
