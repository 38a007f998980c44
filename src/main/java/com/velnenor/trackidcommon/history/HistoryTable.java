/*
 * Defines the history_activity table and builds the SQL and values used to manage it. Column names
 * and query fragments are shared constants. createTable emits the CREATE statement, getUpgradeSql
 * an ALTER for one old version and dropTable the DROP statement. createInsert maps a
 * UserActivityData into ContentValues keyed by those columns, and createWhere builds an escaped
 * match on the activity id. The pending-post selection and order pick unsubmitted rows with fewer
 * than five attempts, fewest attempts first, then newest row.
 */
package com.velnenor.trackidcommon.history;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.models.useractivity.UserActivityData;
import com.velnenor.trackidcommon.util.Log;

/**
 * Implementing BaseColumns supplies the _ID column used as the autoincrement primary key and in
 * the post ordering.
 */
public class HistoryTable implements BaseColumns {

    private static final String TAG = "HistoryTable";

    public static final String TABLE_NAME = "history_activity";

    // Activity fields
    public static final String ACTIVITY_ID = "activity_id";
    /**
     * Stored as text, so the default descending sort compares text values, not parsed times.
     */
    public static final String ACTIVITY_PUBLISHED = "activity_published";
    public static final String ACTIVITY_ACTION = "activity_action";
    public static final String ACTIVITY_VERB = "activity_verb";
    public static final String ACTIVITY_FULL_LINK = "activity_full_link";
    public static final String ACTIVITY_FULL_LINK_TYPE = "activity_full_link_type";
    public static final String ACTIVITY_IMAGE_LINK = "activity_image_link";
    /**
     * Integer flag with default 0; rows still at 0 are candidates for posting.
     */
    public static final String ACTIVITY_SUBMITTED = "activity_submitted";
    /**
     * Counts posting tries; a row stops being selected for posting once this reaches five.
     */
    public static final String ACTIVITY_ATTEMPTS = "activity_attempts";
    /**
     * createInsert sets this to 1 only when the data is flagged migrated; otherwise the column
     * default 0 applies.
     */
    public static final String ACTIVITY_MIGRATED = "activity_migrated";

    // Object fields
    public static final String OBJECT_ID = "object_id";
    public static final String OBJECT_TYPE = "object_type";
    public static final String OBJECT_TRACK = "object_track";
    public static final String OBJECT_ARTIST = "object_artist";
    public static final String OBJECT_ALBUM_ID = "object_album_id";
    public static final String OBJECT_ALBUM_TITLE = "object_album_title";
    public static final String OBJECT_ALBUM_ARTIST = "object_album_artist";
    public static final String OBJECT_TITLE = "object_title";
    public static final String OBJECT_SUBTITLE = "object_subtitle";
    public static final String OBJECT_OMNI_ID = "object_omnifone";
    /**
     * Present in createTable and also added to existing tables by getUpgradeSql when the old
     * version is 2.
     */
    public static final String OBJECT_TELEPORT_ID = "object_teleport_id";
    /**
     * Duration and offset are stored as text built from the values' toString.
     */
    public static final String OBJECT_DURATION = "object_duration";
    public static final String OBJECT_OFFSET = "object_offset";
    public static final String OBJECT_FULL_LINK = "object_full_link";
    public static final String OBJECT_FULL_LINK_TYPE = "object_full_link_type";
    public static final String OBJECT_IMAGE_LINK = "object_image_link";

    // Source field
    public static final String SOURCE_ID = "source_id";
    public static final String SOURCE_TYPE = "source_type";
    public static final String SOURCE_NAME = "source_name";
    public static final String SOURCE_AIRING = "source_airing";
    public static final String SOURCE_FULL_LINK = "source_full_link";
    public static final String SOURCE_FULL_LINK_TYPE = "source_full_link_type";
    public static final String SOURCE_IMAGE_LINK = "source_image_link";

    // Query
    public static final String ACTIVITY_DEFAULT_SORT_ORDER = ACTIVITY_PUBLISHED + " DESC";

    /**
     * Each fragment has one ? placeholder, so exactly one selection argument must be passed with
     * it.
     */
    public static final String OBJECT_ID_QUERY = OBJECT_ID + " = ? ";
    public static final String SOURCE_ID_QUERY = SOURCE_ID + " = ? ";
    public static final String ACTIVITY_ID_QUERY = ACTIVITY_ID + " = ? ";

    // Query to read the latest item which isn't posted to the server

    /** Amount of attempts tagging will be retried before giving up **/
    private static final String ACTIVITY_TO_POST_MAX_ATTEMPTS = "5";

    /**
     * Only one pending row is read at a time.
     */
    public static final String ACTIVITY_TO_POST_LIMIT = "1";
    /**
     * With the maximum of 5 this reads activity_submitted = 0 AND activity_attempts < 5.
     */
    public static final String ACTIVITY_TO_POST_SELECTION =
            ACTIVITY_SUBMITTED + " = 0 AND " + ACTIVITY_ATTEMPTS
                    + " < " + ACTIVITY_TO_POST_MAX_ATTEMPTS;
    /**
     * Fewer attempts come first; among equal attempts the higher _id, the later inserted row,
     * wins. Example: rows (id 4, attempts 1) and (id 7, attempts 0) give id 7, and rows (id 4,
     * attempts 0) and (id 7, attempts 0) also give id 7.
     */
    public static final String ACTIVITY_TO_POST_ORDER_BY =
            ACTIVITY_ATTEMPTS + " ASC, " + _ID + " DESC";

    /**
     * Private so the class serves only as a holder of static schema helpers.
     */
    private HistoryTable() {
    }

    /**
     * IF NOT EXISTS leaves an existing table untouched. activity_id is unique, and activity_id,
     * activity_published and object_id are not null, so values lacking any of them are rejected by
     * the database on insert.
     */
    public static String createTable() {
        StringBuilder activitySql = new StringBuilder();
        activitySql.append("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(");
        activitySql.append(_ID + " integer primary key autoincrement, ");
        activitySql.append(ACTIVITY_ID + " text not null unique, ");
        activitySql.append(ACTIVITY_PUBLISHED + " text not null, ");
        activitySql.append(ACTIVITY_ACTION + " text, ");
        activitySql.append(ACTIVITY_VERB + " text, ");
        activitySql.append(ACTIVITY_FULL_LINK + " text, ");
        activitySql.append(ACTIVITY_FULL_LINK_TYPE + " text, ");
        activitySql.append(ACTIVITY_IMAGE_LINK + " text, ");
        activitySql.append(ACTIVITY_SUBMITTED + " integer not null default 0, ");
        activitySql.append(ACTIVITY_ATTEMPTS + " integer not null default 0, ");
        activitySql.append(ACTIVITY_MIGRATED + " integer not null default 0, ");
        activitySql.append(OBJECT_ID + " text not null, ");
        activitySql.append(OBJECT_TYPE + " text, ");
        activitySql.append(OBJECT_TRACK + " text, ");
        activitySql.append(OBJECT_ARTIST + " text, ");
        activitySql.append(OBJECT_ALBUM_ID + " text, ");
        activitySql.append(OBJECT_ALBUM_TITLE + " text, ");
        activitySql.append(OBJECT_ALBUM_ARTIST + " text, ");
        activitySql.append(OBJECT_TITLE + " text, ");
        activitySql.append(OBJECT_SUBTITLE + " text, ");
        activitySql.append(OBJECT_OMNI_ID + " text, ");
        activitySql.append(OBJECT_DURATION + " text, ");
        activitySql.append(OBJECT_OFFSET + " text, ");
        activitySql.append(OBJECT_FULL_LINK + " text, ");
        activitySql.append(OBJECT_FULL_LINK_TYPE + " text, ");
        activitySql.append(OBJECT_IMAGE_LINK + " text, ");
        activitySql.append(OBJECT_TELEPORT_ID + " text, ");
        activitySql.append(SOURCE_ID + " text, ");
        activitySql.append(SOURCE_TYPE + " text,");
        activitySql.append(SOURCE_NAME + " text,");
        activitySql.append(SOURCE_AIRING + " text,");
        activitySql.append(SOURCE_FULL_LINK + " text,");
        activitySql.append(SOURCE_FULL_LINK_TYPE + " text,");
        activitySql.append(SOURCE_IMAGE_LINK + " text");
        activitySql.append(");");

        Log.d(TAG, "Table Activity : " + activitySql.toString());

        return activitySql.toString();
    }

    /**
     * Only an old version of 2 yields a statement; any other version returns null, which the
     * caller must treat as nothing to apply.
     */
    public static String getUpgradeSql(int oldVersion) {
        String sql = null;
        switch (oldVersion) {
            case 2:
                StringBuilder builder = new StringBuilder();
                builder.append("ALTER")
                        .append(" TABLE ")
                        .append(TABLE_NAME)
                        .append(" ADD ")
                        .append(OBJECT_TELEPORT_ID)
                        .append(" text;");
                sql = builder.toString();
                break;
            default:
                break;
        }
        return sql;
    }

    /**
     * Returns null for null data. Ids, names and similar fields are put even when null, writing
     * SQL NULL, while link fields are put only when non-empty, so their columns stay null on
     * insert.
     */
    public static ContentValues createInsert(UserActivityData data) {
        ContentValues builder = null;
        if (data != null) {
            builder = new ContentValues();

            // Activity
            builder.put(ACTIVITY_ID, data.id);
            builder.put(ACTIVITY_PUBLISHED, data.published);
            // Full link
            Link link = data.fullLink;
            if (link != null) {
                if (!TextUtils.isEmpty(link.href)) {
                    builder.put(ACTIVITY_FULL_LINK, link.href);
                }
                if (!TextUtils.isEmpty(link.type)) {
                    builder.put(ACTIVITY_FULL_LINK_TYPE, link.type);
                }
            }

            // Image Link
            link = data.mImageLink;
            if (!Link.isEmpty(link)) {
                // Only the href is kept; the image link's type has no column.
                builder.put(ACTIVITY_IMAGE_LINK, link.href);
            }
            // Local sync
            if (data.submitted != null) {
                // Left out when null so the column default 0 applies on insert.
                builder.put(ACTIVITY_SUBMITTED, data.submitted);
            }
            // False puts nothing, so an insert gets the default 0 and an update using these values
            // leaves the stored flag unchanged.
            if (data.isMigrated) {
                builder.put(ACTIVITY_MIGRATED, 1);
            }

            // Object
            builder.put(OBJECT_TYPE, data.objectType);
            if (data.object != null) {
                builder.put(OBJECT_ID, data.object.id);
                builder.put(OBJECT_TRACK, data.object.track);
                builder.put(OBJECT_ARTIST, data.object.artist);
                builder.put(OBJECT_ALBUM_ID, data.object.albumId);
                builder.put(OBJECT_ALBUM_TITLE, data.object.album);
                builder.put(OBJECT_ALBUM_ARTIST, data.object.albumArtist);
                builder.put(OBJECT_TITLE, data.object.title);
                builder.put(OBJECT_SUBTITLE, data.object.subtitle);
                if (data.object.duration != null) {
                    // Converted with toString to match the text column.
                    builder.put(OBJECT_DURATION, data.object.duration.toString());
                }
                if (data.object.recognitionOffset != null) {
                    builder.put(OBJECT_OFFSET, data.object.recognitionOffset.toString());
                }

                if (data.object.fullLink != null) {
                    if (!TextUtils.isEmpty(data.object.fullLink.href)) {
                        builder.put(OBJECT_FULL_LINK, data.object.fullLink.href);
                    }
                    if (!TextUtils.isEmpty(data.object.fullLink.type)) {
                        builder.put(OBJECT_FULL_LINK_TYPE, data.object.fullLink.type);
                    }
                }

                if (data.object.imageLink != null) {
                    if (!TextUtils.isEmpty(data.object.imageLink.href)) {
                        builder.put(OBJECT_IMAGE_LINK, data.object.imageLink.href);
                    }
                }
                // Put even when null, which stores SQL NULL.
                builder.put(OBJECT_TELEPORT_ID, data.object.teleportId);
            }

            // Source
            builder.put(SOURCE_TYPE, data.sourceType);
            if (data.source != null) {
                builder.put(SOURCE_ID, data.source.id);
                builder.put(SOURCE_NAME, data.source.name);
                builder.put(SOURCE_AIRING, data.source.airingTime);

                if (data.source.fullLink != null) {
                    if (!TextUtils.isEmpty(data.source.fullLink.href)) {
                        builder.put(SOURCE_FULL_LINK, data.source.fullLink.href);
                    }
                    if (!TextUtils.isEmpty(data.source.fullLink.type)) {
                        builder.put(SOURCE_FULL_LINK_TYPE, data.source.fullLink.type);
                    }
                }

                if (data.source.imageLink != null) {
                    if (!TextUtils.isEmpty(data.source.imageLink.href)) {
                        builder.put(SOURCE_IMAGE_LINK, data.source.imageLink.href);
                    }
                }
            }
        }
        return builder;
    }

    /**
     * Drops the table with all its rows; IF EXISTS makes this do nothing when the table is absent.
     */
    public static String dropTable() {
        Log.d(TAG, "Upgrading db from version, dropping table");
        StringBuilder builder = new StringBuilder();
        builder.append("DROP TABLE IF EXISTS ");
        builder.append(TABLE_NAME);
        return builder.toString();
    }

    /**
     * A null or empty id returns an empty string instead of a condition, so the caller must check
     * for that.
     */
    public static String createWhere(String id) {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(id)) {
            // Example: id abc'd gives history_activity.activity_id = 'abc''d', the inner quote
            // doubled by the escaping.
            builder.append(TABLE_NAME + "." + ACTIVITY_ID + " = ");
            // Quotes and escapes the id as an SQL string literal
            DatabaseUtils.appendEscapedSQLString(builder, id);
        }
        return builder.toString();
    }
}
