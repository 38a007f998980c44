/*
 * Stores TrackID history in a local SQLite database with two tables: recognised user activities
 * and pending fingerprint items. A single helper instance is created with createInstance and later
 * fetched with getInstance. Every operation borrows the database through getDatabaseReference and
 * returns it through releaseDatabaseReference. A counter keeps one writable connection open while
 * calls are nested and closes it when the last borrower is done. Public methods read and write
 * rows through the private query, update and delete helpers. Changes that affect activities call
 * notifyUpdate, which signals observers registered on CONTENT_URI.
 */
package com.velnenor.trackidcommon.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.models.useractivity.PendingItem;
import com.velnenor.trackidcommon.models.useractivity.Source;
import com.velnenor.trackidcommon.models.useractivity.TrackedObject;
import com.velnenor.trackidcommon.models.useractivity.UserActivityData;
import com.velnenor.trackidcommon.util.DBUtils;
import com.velnenor.trackidcommon.util.Log;

import java.util.ArrayList;
import java.util.List;

public class HistoryDatabaseHelper extends SQLiteOpenHelper {

    private final static String TAG = "HistoryDatabaseHelper";

    public static final String DATABASE_NAME = "trackid.db";

    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade with the stored version the next
     * time the database is opened.
     */
    public static final int DATABASE_VERSION = 3;

    /**
     * Row count meaning nothing matched; callers compare against it so that a change notification
     * is only sent when rows were really affected.
     */
    private static final int DB_NO_UPDATE = 0;

    /**
     * Returned by delete when the SQL call throws; the public delete methods pass it through to
     * their callers.
     */
    public static final int DB_OPERATION_ERROR = -1;

    /**
     * Notification target used by notifyUpdate and attached to the cursor in
     * getActivityDataToPost.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.velnenor.trackidcommon/history");

    /**
     * The one shared instance; it stays null until createInstance has run.
     */
    private static HistoryDatabaseHelper mHelper = null;

    /**
     * Connection shared by all nested borrowers; it is null whenever mDBConnectionCount is zero
     * after a release.
     */
    private SQLiteDatabase mDatabase = null;

    /**
     * Number of outstanding getDatabaseReference calls not yet matched by
     * releaseDatabaseReference.
     */
    private int mDBConnectionCount = 0;

    /**
     * Kept only to reach the ContentResolver for change notifications and cursor notification
     * URIs.
     */
    private final Context mContext;

    // <<<<<<<<<<<<<<<<<<<<<<<<<<< SINGLETON CLASS PATTERN >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

    private HistoryDatabaseHelper(Context context) {
        // No cursor factory is given; SQLiteOpenHelper defers opening, so onCreate or onUpgrade
        // run on the first getWritableDatabase call, not here.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * Synchronized on the class so two threads cannot both create an instance; only the first
     * caller's context is kept and later context arguments are ignored.
     */
    public static synchronized HistoryDatabaseHelper createInstance(
            Context context) {
        if (mHelper == null) {
            mHelper = new HistoryDatabaseHelper(context);
        }
        return mHelper;
    }

    /**
     * Not synchronized and may return null if createInstance has not been called yet.
     */
    public static HistoryDatabaseHelper getInstance() {
        return mHelper;
    }

    // <<<<<<<<<<<<<<<<<<<<<<<<<<< INCAPSULATED DATABASE REFERENCE MANAGEMENT >>>>>>>>>>>>>>>>>

    private long getLastPendingTimestamp() {
        // Returns the pending_timestamp of the last row the unordered query returns, or -1 when
        // the table is empty or the query failed.
        long itemStamp = -1L;
        Cursor cursor = query("history_pending", null, null);
        if (cursor != null && cursor.moveToLast()) {
            String timestampStr = cursor.getString(cursor
                    .getColumnIndex("pending_timestamp"));
            itemStamp = Long.parseLong(timestampStr);
        }
        if (cursor != null) {
            cursor.close();
        }

        return itemStamp;
    }

    /**
     * Only the first borrower opens the database: at count zero any still-open previous handle is
     * closed and a fresh writable database is fetched. Nested borrowers receive the same handle
     * and only bump the count.
     */
    private synchronized SQLiteDatabase getDatabaseReference() {
        if (mDBConnectionCount == 0) {
            if (mDatabase != null) {
                if (mDatabase.isOpen()) {
                    mDatabase.close();
                }
            }
            // getWritableDatabase can throw while opening or upgrading; in that case the counter
            // is not incremented.
            mDatabase = getWritableDatabase();
        }
        mDBConnectionCount++;

        return mDatabase;
    }

    /**
     * Each call must match an earlier getDatabaseReference, or the counter drifts and the
     * connection is either closed under other borrowers or never closed.
     */
    private synchronized void releaseDatabaseReference() {
        mDBConnectionCount--;

        // The last borrower closes the connection and clears the field, so the next
        // getDatabaseReference opens a new one.
        if (mDBConnectionCount == 0) {
            if (mDatabase != null) {
                if (mDatabase.isOpen()) {
                    mDatabase.close();
                }
            }
            mDatabase = null;
        }
    }

    // <<<<<<<<<<<<<<<<<<<<<<<<<<< DATABASE OPERATIONS >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

    public synchronized long update(String table, String column, String value, String where,
            String filter) {
        // Stays 0 if no database reference could be obtained, so callers cannot tell that case
        // apart from "no rows matched".
        long rowCount = 0;
        ContentValues values = new ContentValues();
        // A null value writes SQL NULL into the column; removeImageLink relies on this to clear
        // links.
        if (value != null) {
            values.put(column, value);
        } else {
            values.putNull(column);
        }

        SQLiteDatabase db = getDatabaseReference();
        if (db != null) {
            // The single filter string is bound to the ? in where, so where must contain exactly
            // one placeholder.
            rowCount = db.update(table, values, where, new String[] {
                    filter
            });
            releaseDatabaseReference();
        }

        Log.d(TAG, "Updating : " + table + ", column : " + column + " to : " + value
                + " rowCount :" + rowCount);

        return rowCount;
    }

    /**
     * Deletes the given UserActivity.
     *
     * @param activity The UserActivity to delete from the database.
     * @return The number of rows affected or DB_OPERATION_ERROR on failure.
     */
    public synchronized int deleteUserActivity(UserActivityData activity) {

        // The id is bound as an argument rather than spliced into the SQL.
        int rows = delete("history_activity", "activity_id = ? ", new String[] {
                activity.id
        });

        // Observers are notified only when at least one row was removed; errors and zero-row
        // deletes stay silent.
        if (rows != DB_OPERATION_ERROR && rows != DB_NO_UPDATE) {
            notifyUpdate();
        }

        Log.d(TAG, "Deleting from HistoryTable ..." + rows);

        return rows;
    }

    /**
     * Deletes the given PendingItem.
     *
     * @param item The PendingItem to delete from the database.
     * @return The number of rows affected or DB_OPERATION_ERROR on failure.
     */
    public synchronized int deletePendingItem(PendingItem item) {

        // Unlike deleteUserActivity, this sends no change notification because pending rows are
        // not observed through CONTENT_URI.
        int rows = delete("history_pending", "pending_id = ? ", new String[] {
                item.id
        });

        Log.d(TAG, "Deleting from HistoryPendingTable ..." + rows);

        return rows;
    }

    /**
     * Returns the number of deleted rows, -1 if SQLite threw, or 0 if no database could be
     * borrowed. The reference is released in finally on every path.
     */
    private synchronized int delete(String table, String where, String[] ids) {
        int rows = 0;

        SQLiteDatabase db = getDatabaseReference();
        if (db != null) {
            try {
                rows = db.delete(table, where, ids);
            } catch (SQLException sql) {
                rows = DB_OPERATION_ERROR;
                Log.e(TAG, sql.toString());
            } catch (Exception ex) {
                rows = DB_OPERATION_ERROR;
                Log.e(TAG, ex.toString());
            } finally {
                releaseDatabaseReference();
            }
        }

        return rows;
    }

    /**
     * Get the stored UserActivities, newest first.
     *
     * @param activityId The value used to filter the UserActivities to retrieve.
     * @return A List with all of the retrieved UserActivities.
     */
    public synchronized List<UserActivityData> getUserActivities(String activityId) {
        List<UserActivityData> list = new ArrayList<UserActivityData>();

        // The query path used here binds no arguments, so the clause returned by createWhere must
        // be complete SQL on its own.
        String where = HistoryTable.createWhere(activityId);
        String order = "activity_published DESC";
        Cursor cursor = query("history_activity", where, order);
        // With no rows, or a failed query, the method returns an empty list rather than null,
        // unlike getPendingItems.
        if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
            Log.d(TAG, "Get user activities : " + cursor.getCount());
            while (cursor.moveToNext()) {
                //@formatter:off
                int _activity_id                    = cursor.getColumnIndex("activity_id");
                int _activity_published             = cursor.getColumnIndex("activity_published");
                int _activity_full_link             = cursor.getColumnIndex("activity_full_link");
                int _activity_full_link_type        = cursor.getColumnIndex("activity_full_link_type");
                int _activity_image_link            = cursor.getColumnIndex("activity_image_link");
                int _activity_submitted             = cursor.getColumnIndex("activity_submitted");
                int _activity_migrated              = cursor.getColumnIndex("activity_migrated");
                int _object_id                      = cursor.getColumnIndex("object_id");
                int _object_type = cursor.getColumnIndex("object_type");
                int _object_track = cursor.getColumnIndex("object_track");
                int _object_artist = cursor.getColumnIndex("object_artist");
                int _object_album_id = cursor.getColumnIndex("object_album_id");
                int _object_album_title = cursor.getColumnIndex("object_album_title");
                int _object_album_artist = cursor.getColumnIndex("object_album_artist");
                int _object_title = cursor.getColumnIndex("object_title");
                int _object_subtitle = cursor.getColumnIndex("object_subtitle");
                int _object_duration = cursor.getColumnIndex("object_duration");
                int _object_offset = cursor.getColumnIndex("object_offset");
                int _object_full_link = cursor.getColumnIndex("object_full_link");
                int _object_full_link_type = cursor.getColumnIndex("object_full_link_type");
                int _object_image_link = cursor.getColumnIndex("object_image_link");
                int _object_teleport_id = cursor.getColumnIndex("object_teleport_id");
                int _source_id = cursor.getColumnIndex("source_id");
                int _source_type = cursor.getColumnIndex("source_type");
                int _source_name = cursor.getColumnIndex("source_name");
                int _source_airing = cursor.getColumnIndex("source_airing");
                int _source_full_link = cursor.getColumnIndex("source_full_link");
                int _source_full_link_type = cursor.getColumnIndex("source_full_link_type");
                int _source_image_link = cursor.getColumnIndex("source_image_link");
                //@formatter:on

                UserActivityData activity = new UserActivityData();
                activity.id = cursor.getString(_activity_id);
                // Every activity read from this database is marked local.
                activity.isLocal = true;
                activity.published = cursor.getLong(_activity_published);
                String activityFullLink = cursor.getString(_activity_full_link);
                String activityFullLinkType = cursor.getString(_activity_full_link_type);
                // When no full link was stored, one is rebuilt from the activity id and the stored
                // link type.
                if (TextUtils.isEmpty(activityFullLink)) {
                    activity.fullLink = Link.getFullLink(activity.id, activityFullLinkType);
                } else {
                    activity.fullLink = Link.newFullLinkInstance(activityFullLink,
                            activityFullLinkType);
                }
                activity.mImageLink = Link.newImageLinkInstance(cursor
                        .getString(_activity_image_link));
                activity.submitted = cursor.getInt(_activity_submitted);
                // Only the value 1 counts as migrated; 0, NULL or any other number read as false.
                activity.isMigrated = (cursor.getInt(_activity_migrated) == 1) ? true
                        : false;
                activity.objectType = cursor.getString(_object_type);
                activity.sourceType = cursor.getString(_source_type);

                TrackedObject object = new TrackedObject();
                object.id = cursor.getString(_object_id);
                object.track = cursor.getString(_object_track);
                object.artist = cursor.getString(_object_artist);
                object.albumId = cursor.getString(_object_album_id);
                object.album = cursor.getString(_object_album_title);
                object.albumArtist = cursor.getString(_object_album_artist);
                object.title = cursor.getString(_object_title);
                object.subtitle = cursor.getString(_object_subtitle);
                object.duration = cursor.getLong(_object_duration);
                object.recognitionOffset = cursor.getLong(_object_offset);
                String objectFullLink = cursor.getString(_object_full_link);
                String objectFullLinkType = cursor.getString(_object_full_link_type);
                // For the object, a missing stored link is rebuilt from the object id and the full
                // type of the activity's object type. An unknown object type leaves fullLink
                // unset.
                if (TextUtils.isEmpty(objectFullLink)) {
                    UserActivityData.ObjectType objectTypeEnum = UserActivityData.ObjectType
                            .fromString(activity.objectType);
                    if (objectTypeEnum != null) {
                        object.fullLink = Link.getFullLink(object.id, objectTypeEnum.getFullType());
                    }
                } else {
                    object.fullLink = Link.newFullLinkInstance(objectFullLink, objectFullLinkType);
                }
                object.imageLink = Link.newImageLinkInstance(cursor.getString(_object_image_link));
                object.teleportId = cursor.getString(_object_teleport_id);
                activity.object = object;

                Source source = new Source();
                source.id = cursor.getString(_source_id);
                source.name = cursor.getString(_source_name);
                source.airingTime = cursor.getString(_source_airing);
                String sourceFullLink = cursor.getString(_source_full_link);
                String sourceFullLinkType = cursor.getString(_source_full_link_type);
                // Source links follow the same rule as activity links: the stored link wins,
                // otherwise it is derived from the source id and its stored type.
                if (TextUtils.isEmpty(sourceFullLink)) {
                    source.fullLink = Link.getFullLink(source.id, sourceFullLinkType);
                } else {
                    source.fullLink = Link.newFullLinkInstance(sourceFullLink, sourceFullLinkType);
                }
                source.imageLink = Link.newImageLinkInstance(cursor.getString(_source_image_link));
                activity.source = source;
                list.add(activity);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * Get the stored PendingItems, newest first.
     *
     * @param itemId The value used to filter the PendingItems to retrieve.
     * @return A List with all of the retrieved PendingItems, or null if none were found.
     */
    public synchronized List<PendingItem> getPendingItems(String itemId) {
        // Stays null when the query fails or matches nothing, so callers must check for null
        // instead of testing for an empty list.
        List<PendingItem> list = null;
        String where = HistoryPendingTable.createWhere(itemId);
        String order = "pending_timestamp DESC";
        // This overload binds the arguments from createWhereArgs to the placeholders in where; no
        // row limit is applied.
        Cursor cursor = query("history_pending", where, HistoryPendingTable.createWhereArgs(itemId),
                order, null);
        if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
            Log.d(TAG, "Get pending items : " + cursor.getCount());
            list = new ArrayList<PendingItem>();
            while (cursor.moveToNext()) {
                PendingItem item = new PendingItem();
                item.id = cursor.getString(cursor.getColumnIndex("pending_id"));
                // The fingerprint is read as a raw blob; id and timestamp are read back as
                // strings.
                item.fingerprint = cursor.getBlob(cursor.getColumnIndex("pending_finger"));
                item.timestamp = cursor.getString(cursor.getColumnIndex("pending_timestamp"));
                list.add(item);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * Returns the new row id, or -1 on failure. insertOrThrow raises on constraint errors instead
     * of returning -1, and both failure paths are mapped to -1 here.
     */
    private synchronized long insertUserActivty(UserActivityData activity) {
        SQLiteDatabase db = getDatabaseReference();
        long ret = -1;
        if (db != null) {
            db.beginTransaction();
            try {
                ContentValues values = HistoryTable.createInsert(activity);
                ret = db.insertOrThrow("history_activity", null, values);
                db.setTransactionSuccessful();
            } catch (SQLException ex) {
                Log.e(TAG, ex.toString());
                ret = -1;
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
                ret = -1;
            } finally {
                // Without setTransactionSuccessful, endTransaction rolls the insert back. It is
                // skipped if the connection was already closed.
                if (db.isOpen()) {
                    db.endTransaction();
                }
                releaseDatabaseReference();
            }
        }

        Log.d(TAG, "inserted : " + ret);

        return ret;
    }

    /**
     * Inserts the given UserActivity in the TrackID database, or updates its
     * published time if its object is already stored.
     *
     * @param activity The UserActivity to insert in the database.
     * @return a utility int for the caller.
     */
    public synchronized long insertOrUpdate(UserActivityData activity) {
        long rows = -1;
        // An activity without an object id is neither stored nor updated, and -1 is returned.
        if (!TextUtils.isEmpty(activity.object.id)) {
            // Returns the _id of a row with the same object, or 0 when there is none; 0 is the
            // only value taken as "not stored yet".
            rows = checkObject(activity.object.id);
            // Holding a reference across the nested update or insert keeps the count above zero.
            // Those calls then reuse this connection instead of closing and reopening it between
            // steps.
            SQLiteDatabase db = getDatabaseReference();
            if (db != null) {
                if (rows != 0) { // UPDATE
                    // Only the published time changes, on every row with this object id; the
                    // return value is a row count, not a row id. No notification is sent for this
                    // path.
                    rows = update("history_activity", "activity_published",
                            activity.published.toString(), "object_id = ? ",
                            activity.object.id);
                    Log.d(TAG, "Updating local item position : " + rows);
                } else { // INSERT
                    // On the insert path the result is the new row id, and observers are notified
                    // only if the insert succeeded.
                    rows = insertUserActivty(activity);
                    Log.d(TAG, "Inserting local item position : " + rows);
                    if (rows != -1) {
                        notifyUpdate();
                    }
                }
                releaseDatabaseReference();
            }
        }
        return rows;
    }

    /**
     * Inserts the given PendingItem in the TrackID database.
     *
     * @param item The PendingItem to insert in the database.
     * @return a utility int for the caller.
     */
    public synchronized long insertPendingActivity(PendingItem item) {
        SQLiteDatabase db = getDatabaseReference();
        long ret = -1;
        if (db != null) {
            db.beginTransaction();
            try {
                // Both timestamps are divided by 1000 with integer division, so two items in the
                // same block of 1000 count as duplicates. For example, 1500 and 1999 both give 1
                // and the second is skipped, while 2000 gives 2 and is inserted. An empty table
                // gives -1 / 1000 = 0.
                long lastItemPending = Long.parseLong(item.timestamp) / 1000;
                // This nested query borrows another reference while the transaction is open; the
                // counter is above zero, so it runs on the same connection.
                long lastItemSaved = getLastPendingTimestamp() / 1000;
                boolean insert = lastItemPending != lastItemSaved;

                if (insert) {
                    ContentValues values = HistoryPendingTable.createInsert(item);
                    ret = db.insertOrThrow("history_pending", null, values);
                }

                // The transaction is marked successful even when the insert was skipped, so that
                // path ends with a commit of nothing.
                db.setTransactionSuccessful();
            } catch (SQLException ex) {
                Log.e(TAG, ex.toString());
                ret = -1;
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
                ret = -1;
            } finally {
                if (db.isOpen()) {
                    db.endTransaction();
                }
                releaseDatabaseReference();
            }
        }

        Log.d(TAG, "Inserted pending : " + ret);

        return ret;
    }

    private long checkObject(String data) {
        Cursor cursor = null;
        // The value is quoted inline with sqlEscapeString because this query overload binds no
        // arguments.
        String where = "object_id = " + DatabaseUtils.sqlEscapeString(data);
        cursor = query("history_activity", where, null);
        long found = 0;
        if (cursor != null && !cursor.isClosed() && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                // Only the first matching row's _id is returned, however many rows share the
                // object id.
                found = cursor.getInt(cursor.getColumnIndex("_id"));
            }
        }
        if (cursor != null) {
            cursor.close();
        }

        return found;
    }

    /**
     * Shortcut with no row limit and no bound arguments.
     */
    private synchronized Cursor query(String table, String where, String order) {
        return query(table, where, order, null);
    }

    /**
     * Shortcut with no bound arguments.
     */
    private synchronized Cursor query(String table, String where, String order, String limit) {
        return query(table, where, null, order, limit);
    }

    /**
     * As above, with whereArgs bound to the ? placeholders of where (null for none).
     */
    private synchronized Cursor query(String table, String where, String[] whereArgs, String order,
            String limit) {
        // The reference is taken before building the SQL and released in finally whenever a
        // database was obtained.
        SQLiteDatabase db = getDatabaseReference();

        Cursor cursor = null;

        boolean querySuccess = false;
        try {
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables(table);
            // A null or empty where produces no WHERE clause, so every row of the table is
            // selected.
            if (!TextUtils.isEmpty(where)) {
                qb.appendWhere(where);
            }

            // Null columns select all columns; order and limit are passed through as raw SQL
            // fragments.
            String query = qb.buildQuery(null, null, null, null, order, limit);
            Log.d(TAG, " executing search : " + query);
            if (db != null) {
                // If no database was borrowed, cursor stays null while querySuccess still becomes
                // true, so callers receive null.
                cursor = db.rawQuery(query, whereArgs);
            }

            querySuccess = true;
        } catch (SQLiteException se) {
            Log.e(TAG, se.toString());
        } catch (SQLException sql) {
            Log.e(TAG, sql.toString());
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        } finally {
            // The original cursor is copied and closed before the reference is released below, so
            // callers only ever hold the copy. On any exception the method returns null.
            if (querySuccess) {
                if (cursor != null) {
                    Log.d(TAG, "Count : " + cursor.getCount());
                    Cursor c = DBUtils.copyCursor(cursor);
                    cursor.close();
                    cursor = c;
                }
            }
            if (db != null) {
                releaseDatabaseReference();
            }
        }

        return cursor;
    }

    /**
     * Retrieves the UserActivity data that should be posted
     * to the server.
     *
     * @return The latest UserActivity that has not been submitted to the server.
     */
    public synchronized UserActivityData getActivityDataToPost() {
        UserActivityData activity = null;

        // Picks unsubmitted rows with fewer than five attempts: the fewest attempts first, then
        // the highest _id. For example, with rows (_id 3, 0 attempts), (_id 5, 0 attempts) and
        // (_id 7, 2 attempts), row 5 is returned.
        String where = "activity_submitted = 0 AND activity_attempts < 5";
        String order = "activity_attempts ASC, _id DESC";
        String limit = "1";
        Cursor cursor = query("history_activity", where, order, limit);
        if (cursor == null) {
            return null;
        }
        // Attaches the history URI so that notifyUpdate calls reach observers of this cursor.
        cursor.setNotificationUri(mContext.getContentResolver(), CONTENT_URI);

        cursor.getCount();

        // With no qualifying row the result is null; the cursor is closed on both paths.
        if (cursor.moveToFirst()) {
            //@formatter:off
            int _activity_id = cursor.getColumnIndex("activity_id");
            int _activity_published = cursor.getColumnIndex("activity_published");
            @SuppressWarnings("unused")
            int _activity_action = cursor.getColumnIndex("activity_action");
            int _activity_submitted = cursor.getColumnIndex("activity_submitted");
            int _activity_attempts = cursor.getColumnIndex("activity_attempts");
            int _activity_migrated = cursor.getColumnIndex("activity_migrated");

            int _object_id = cursor.getColumnIndex("object_id");
            int _object_type = cursor.getColumnIndex("object_type");
            int _object_track = cursor.getColumnIndex("object_track");
            int _object_artist = cursor.getColumnIndex("object_artist");
            int _object_album_id = cursor.getColumnIndex("object_album_id");
            int _object_album_title = cursor.getColumnIndex("object_album_title");
            int _object_album_artist = cursor.getColumnIndex("object_album_artist");
            int _object_title = cursor.getColumnIndex("object_title");
            int _object_subtitle = cursor.getColumnIndex("object_subtitle");
            int _object_duration = cursor.getColumnIndex("object_duration");
            int _object_offset = cursor.getColumnIndex("object_offset");
            int _object_teleport_id = cursor.getColumnIndex("object_teleport_id");

            int _source_id = cursor.getColumnIndex("source_id");
            int _source_type = cursor.getColumnIndex("source_type");
            int _source_airing = cursor.getColumnIndex("source_airing");
            //@formatter:on

            activity = new UserActivityData();
            activity.isLocal = true;
            activity.id = cursor.getString(_activity_id);
            activity.published = cursor.getLong(_activity_published);
            activity.submitted = cursor.getInt(_activity_submitted);
            activity.attempts = cursor.getInt(_activity_attempts);
            activity.isMigrated =
                    (cursor.getInt(_activity_migrated) == 1) ? true : false;

            activity.objectType = cursor.getString(_object_type);
            activity.sourceType = cursor.getString(_source_type);

            activity.object = new TrackedObject();
            activity.object.id = cursor.getString(_object_id);
            // trackId is filled from the same object_id column as id.
            activity.object.trackId = cursor.getString(_object_id);
            activity.object.track = cursor.getString(_object_track);
            activity.object.artist = cursor.getString(_object_artist);
            activity.object.albumId = cursor.getString(_object_album_id);
            activity.object.album = cursor.getString(_object_album_title);
            activity.object.albumArtist = cursor.getString(_object_album_artist);
            activity.object.title = cursor.getString(_object_title);
            activity.object.subtitle = cursor.getString(_object_subtitle);
            activity.object.duration = cursor.getLong(_object_duration);
            activity.object.recognitionOffset = cursor.getLong(_object_offset);
            activity.object.teleportId = cursor.getString(_object_teleport_id);

            // Only the source id and airing time are read here; links, images and names are not
            // rebuilt for posting.
            activity.source = new Source();
            activity.source.id = cursor.getString(_source_id);
            activity.source.airingTime = cursor.getString(_source_airing);
        }
        cursor.close();
        return activity;
    }

    /**
     * Sets the given UserActivity's number of attempts post to the server.
     *
     * @param activity The UserActivity to be updated.
     * @return Utility int for the caller.
     */
    public synchronized long incrementActivityPostAttempts(UserActivityData activity) {
        long rows = -1;
        if (activity != null && !TextUtils.isEmpty(activity.id)) {
            // The count comes from the in-memory activity, not the database. Null attempts gives
            // "1", and attempts 2 gives "3". Once the stored value reaches 5,
            // getActivityDataToPost no longer returns the row.
            String attempts = (activity.attempts == null) ? "1" : String.valueOf(activity.attempts + 1);
            rows = update("history_activity", "activity_attempts", attempts, "activity_id = ? ",
                    activity.id);
            // Observers are notified only when a row actually changed.
            if (rows != -1 && rows != DB_NO_UPDATE) {
                notifyUpdate();
            }
        }
        return rows;
    }

    /**
     * Updates the given UserActivity so that it is marked as submitted to the server.
     *
     * @param activity The UserActivity to be updated.
     * @return Utility int for the caller.
     */
    public synchronized long setActivitySubmitted(UserActivityData activity) {
        long rows = -1;
        if (activity != null && !TextUtils.isEmpty(activity.id)) {
            // Setting the flag to 1 removes the row from the getActivityDataToPost selection for
            // good.
            rows = update("history_activity", "activity_submitted", "1", "activity_id = ? ",
                    activity.id);
            if (rows != -1 && rows != DB_NO_UPDATE) {
                notifyUpdate();
            }
        }
        return rows;
    }

    public synchronized boolean deleteAll() {
        // A null where clause removes every row; the result is false only if either delete
        // reported DB_OPERATION_ERROR, so an unavailable database still yields true.
        int history = delete("history_activity", null, null);
        int pending = delete("history_pending", null, null);
        return history != DB_OPERATION_ERROR && pending != DB_OPERATION_ERROR;
    }

    /**
     * Gets the number of UserActivities that are
     * currently in the TrackID database.
     *
     * @return The count.
     */
    public synchronized long getHistoryCount() {
        long count = -1;
        SQLiteDatabase db = getDatabaseReference();
        if (db != null) {
            try {
                // Counts every row in the activity table; -1 means the count failed or no database
                // was available.
                count = DatabaseUtils.queryNumEntries(db, "history_activity");
            } catch (SQLException sql) {
                Log.e(TAG, sql.toString());
                count = -1;
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
                count = -1;
            } finally {
                releaseDatabaseReference();
            }
        }
        return count;
    }

    /**
     * Removes the given image link from all fields in the database.
     *
     * @param imageLink The image link to remove.
     * @return Utility int for the caller.
     */
    public synchronized long removeImageLink(String imageLink) {
        Log.i(TAG, "Removing image link = [" + imageLink + "]");
        long rows = -1;
        if (!TextUtils.isEmpty(imageLink)) {
            boolean notify = false;
            // Every matching column is set to NULL through update's null-value path. Object images
            // and activity images are cleared in two separate statements.
            long objectImagesRows = update("history_activity", "object_image_link", null,
                    "object_image_link = ?", imageLink);
            if (objectImagesRows != -1 && objectImagesRows != DB_NO_UPDATE) {
                notify = true;
            }

            long activityImagesRows = update("history_activity", "activity_image_link", null,
                    "activity_image_link = ?", imageLink);

            if (activityImagesRows != -1 && activityImagesRows != DB_NO_UPDATE) {
                notify = true;
            }

            // The affected-row counts are summed, for example 2 object rows plus 1 activity row
            // gives 3. The object count alone is returned if either update reports -1.
            rows = (activityImagesRows != -1 && objectImagesRows != -1) ? objectImagesRows
                    + activityImagesRows : objectImagesRows;

            if (notify) {
                notifyUpdate();
            }
        }
        return rows;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs once when the database file is first created, creating both the activity and
        // pending tables.
        db.execSQL(HistoryTable.createTable());
        db.execSQL(HistoryPendingTable.createTable());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "Upgrading DB from version : " + oldVersion + " to : " + newVersion);

        // Drop and create a new Database.
        if (oldVersion == 1) {
            // Upgrading from version 1 discards all stored activities and pending items before the
            // tables are recreated.
            db.execSQL(HistoryTable.dropTable());
            db.execSQL(HistoryPendingTable.dropTable());
            onCreate(db);
        } else {
            // One statement is chosen from the old version alone, whatever the target version;
            // null means nothing to run.
            String sql = HistoryTable.getUpgradeSql(oldVersion);
            if (sql != null) {
                try {
                    // The SQL error is logged and not rethrown, so onUpgrade still returns
                    // normally and the upgrade completes.
                    db.execSQL(sql);
                } catch (SQLException e) {
                    Log.i(TAG,
                            "Upgrading caused an SQL error. This might be to SQLite "
                                    + "not supporting the ADD IF NOT EXIST for columns. "
                                    + e.getMessage());
                }
            }
        }

    }

    private void notifyUpdate() {
        // No specific observer is excluded, so every observer registered for CONTENT_URI is told
        // the history changed.
        mContext.getContentResolver().notifyChange(CONTENT_URI, null);
    }
}
