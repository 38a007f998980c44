/*
 * Stores the history of identified tracks in linked tables (matches, tracks, albums, artists,
 * cover art, content providers, coupons) and exposes them through content URIs. A static
 * UriMatcher turns each URI into a code, and every operation switches on that code, with
 * getTableName mapping it to a table. Inserts and track updates first call findExistingId, so a
 * row with the same public key is reused rather than duplicated. Deletes cascade: a match takes
 * its unreferenced track or coupon with it, and a track takes any album, artist, cover art and
 * content-provider rows no other track still uses. Track and history queries join the tables,
 * history being a union of track matches and coupon matches sorted by date.
 */
package com.sonyericsson.trackid.model.android.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.sonyericsson.trackid.model.android.database.HistoryDatabase;

/**
 * Identifies the data pointed to by a URI. The URIs are defined at the top of
 * the class. The URIs with an id also contain the actual ID. All URIs except
 * for history can be inserted to.
 */
public class HistoryProviderInternal extends ContentProvider {

    /**
     * Collection URI for each table; adding "/<number>" addresses a single row by _id, as the
     * matcher registrations below allow for every table except history.
     */
    public static final Uri matchUri = Uri
            .parse("content://com.sonyericsson.trackid.internal.History/match");
    public static final Uri trackUri = Uri
            .parse("content://com.sonyericsson.trackid.internal.History/track");
    public static final Uri albumUri = Uri
            .parse("content://com.sonyericsson.trackid.internal.History/album");
    public static final Uri artistUri = Uri
            .parse("content://com.sonyericsson.trackid.internal.History/artist");
    public static final Uri coverArtUri = Uri
            .parse("content://com.sonyericsson.trackid.internal.History/coverart");
    public static final Uri couponUri = Uri
            .parse("content://com.sonyericsson.trackid.internal.History/coupon");
    public static final Uri historyUri = Uri
            .parse("content://com.sonyericsson.trackid.internal.History/history");
    public static final Uri contentProviderUri = Uri
            .parse("content://com.sonyericsson.trackid.internal.History/contentprovider");

    /**
     * Codes returned by uriMatcher and used only as switch labels in this class, so they just need
     * to be distinct; each table has a collection code and a single-row code, and history has only
     * a collection code.
     */
    private static final int MATCH = 1;
    private static final int MATCH_ID = 2;
    private static final int TRACK = 3;
    private static final int TRACK_ID = 4;
    private static final int ALBUM = 5;
    private static final int ALBUM_ID = 6;
    private static final int ARTIST = 7;
    private static final int ARTIST_ID = 8;
    private static final int COVERART = 9;
    private static final int COVERART_ID = 10;
    private static final int COUPON = 15;
    private static final int COUPON_ID = 16;
    private static final int CONTENTPROVIDER = 13;
    private static final int CONTENTPROVIDER_ID = 14;
    private static final int HISTORY = 17;

    /**
     * Static so that the static getTableName can use it too; a URI that matches no registration
     * yields NO_MATCH, which none of the switches handle.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);

    static {
        // "#" matches only a numeric segment, so "match/42" gives MATCH_ID while "match/abc" gives
        // no match; the authority string must equal the one in the URIs above.
        uriMatcher.addURI("com.sonyericsson.trackid.internal.History",
                "match",
                MATCH);
        uriMatcher.addURI("com.sonyericsson.trackid.internal.History",
                "match/#",
                MATCH_ID);
        uriMatcher.addURI("com.sonyericsson.trackid.internal.History",
                "track",
                TRACK);
        uriMatcher.addURI("com.sonyericsson.trackid.internal.History",
                "track/#",
                TRACK_ID);
        uriMatcher.addURI("com.sonyericsson.trackid.internal.History",
                "album",
                ALBUM);
        uriMatcher.addURI("com.sonyericsson.trackid.internal.History",
                "album/#",
                ALBUM_ID);
        uriMatcher.addURI("com.sonyericsson.trackid.internal.History",
                "artist",
                ARTIST);
        uriMatcher.addURI("com.sonyericsson.trackid.internal.History",
                "artist/#",
                ARTIST_ID);
        uriMatcher.addURI("com.sonyericsson.trackid.internal.History",
                "coverart",
                COVERART);
        uriMatcher.addURI("com.sonyericsson.trackid.internal.History",
                "coverart/#",
                COVERART_ID);
        uriMatcher.addURI("com.sonyericsson.trackid.internal.History",
                "contentprovider",
                CONTENTPROVIDER);
        uriMatcher.addURI("com.sonyericsson.trackid.internal.History",
                "contentprovider/#",
                CONTENTPROVIDER_ID);
        uriMatcher.addURI("com.sonyericsson.trackid.internal.History",
                "coupon",
                COUPON);
        uriMatcher.addURI("com.sonyericsson.trackid.internal.History",
                "coupon/#",
                COUPON_ID);
        // History is read-only through query; it has no single-row form and no table, so
        // getTableName and getType do not handle it.
        uriMatcher.addURI("com.sonyericsson.trackid.internal.History",
                "history",
                HISTORY);
    }

    /**
     * Set in onCreate; every other method assumes onCreate has already run.
     */
    private HistoryDatabase database = null;

    @Override
    public boolean onCreate() {
        // Returning true tells the framework the provider started; the database is obtained once
        // and shared by all operations.
        database = HistoryDatabase.getInstance(getContext());
        return true;
    }

    /**
     * Deletes rows and cascades to rows that are no longer referenced, by calling itself on child
     * URIs. The returned count covers only rows removed from the URI's own table, not rows removed
     * by the recursive calls. selectionArgs is never read, and selection is used only as an extra
     * filter on the reference-check queries of some single-row cases. An unmatched URI falls
     * through the switch, returns 0 and still triggers a notification.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Stays 0 when a single-row delete is skipped because the row is still referenced.
        int rowsAffected = 0;
        String id;
        String[] ids;
        // One builder per call; appendWhere adds to the builder's existing where text instead of
        // replacing it, so a case that needs a second filtered query has to create a new builder.
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        Cursor c;
        switch (uriMatcher.match(uri)) {
            case MATCH:
                // The where clause "1" is true for every row, so all matches are removed and
                // counted.
                rowsAffected = database.delete("match", "1", null);
                // With no matches left, nothing refers to any track or coupon, so both tables are
                // cleared; clearing tracks cascades further to albums, artists, cover art and
                // content providers.
                delete(HistoryProviderInternal.trackUri, null, null);
                delete(HistoryProviderInternal.couponUri, null, null);
                break;
            case MATCH_ID:
                // Segment 1 is the numeric id: for "match/42" the segments are "match" and "42",
                // giving "42".
                id = uri.getPathSegments().get(1);
                queryBuilder.setTables("match");
                queryBuilder.appendWhere("_id" + " = " + id);
                // The match row is read before it is deleted, because its track and coupon keys
                // are needed to decide what else to remove.
                c = database
                        .query(queryBuilder, null, selection, null, null);
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    String trackKey = c
                            .getString(c.getColumnIndex("match_track_key"));
                    String couponKey = c
                            .getString(c.getColumnIndex("match_coupon_key"));
                    // The match is removed before references are counted, so the count below only
                    // sees other matches.
                    rowsAffected = database.delete("match", "_id" + " = " + id,
                            null);
                    c.close();
                    // A fresh builder so that the where text does not pile onto the _id filter
                    // already appended above.
                    queryBuilder = new SQLiteQueryBuilder();
                    queryBuilder.setTables("match");
                    queryBuilder.appendWhere("match" + "."
                            + "match_track_key" + " = " + trackKey);
                    // Counts the remaining matches that still point to the same track; for two
                    // matches sharing track 7, deleting the first finds one left and keeps the
                    // track.
                    c = database
                            .query(queryBuilder, null, null, null, null);
                    // No reference to track left, remove it.
                    if (c.getCount() == 0) {
                        // A match with no track key is a coupon match, so its coupon is removed
                        // instead; since "= null" in SQL never matches, such a match always
                        // arrives here with a count of 0.
                        if (trackKey != null) {
                            delete(Uri.parse(HistoryProviderInternal.trackUri
                                            + "/" + trackKey),
                                    null,
                                    null);
                        }
                        else {
                            delete(Uri
                                            .parse(HistoryProviderInternal.couponUri
                                                    + "/"
                                                    + couponKey),
                                    null,
                                    null);
                        }
                    }
                }
                // Closes the second cursor, or the first one when no match row with that id was
                // found.
                c.close();
                break;
            // Removing all tracks leaves every dependent row unreferenced, so each dependent table
            // is cleared as well.
            case TRACK:
                rowsAffected = database.delete("track", "1", null);
                delete(HistoryProviderInternal.albumUri, null, null);
                delete(HistoryProviderInternal.artistUri, null, null);
                delete(HistoryProviderInternal.coverArtUri, null, null);
                delete(HistoryProviderInternal.contentProviderUri, null, null);
                break;
            case TRACK_ID:
                id = uri.getPathSegments().get(1);
                // Only the four foreign keys are needed to cascade the delete.
                ids = new String[] {
                        "track_album_key",
                        "track_artist_key",
                        "track_artwork_key",
                        "track_content_provider_key"
                };
                queryBuilder.setTables("track");
                queryBuilder.appendWhere("track" + "." + "_id" + " = " + id);
                c = database.query(queryBuilder, ids,
                        null, null, null);
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    String albumKey = c
                            .getString(c.getColumnIndex("track_album_key"));
                    String artistKey = c
                            .getString(c.getColumnIndex("track_artist_key"));
                    String artworkKey = c
                            .getString(c
                                    .getColumnIndex("track_artwork_key"));
                    String cpKey = c.getString(c.getColumnIndex("track_content_provider_key"));
                    // The track row is removed before the dependent deletes, so their reference
                    // checks no longer count this track; in the opposite order every dependent row
                    // would still look used and would be kept.
                    rowsAffected = database.delete("track", "_id" + " = " + id,
                            null);
                    // Each child delete removes its row only when no other track references it;
                    // with two tracks on album 5, deleting the first leaves album 5, and deleting
                    // the second removes it.
                    delete(Uri.parse(HistoryProviderInternal.albumUri + "/"
                            + albumKey), null, null);
                    delete(Uri.parse(HistoryProviderInternal.artistUri + "/"
                            + artistKey), null, null);
                    delete(Uri.parse(HistoryProviderInternal.coverArtUri + "/"
                            + artworkKey), null, null);
                    delete(Uri.parse(HistoryProviderInternal.contentProviderUri
                            + "/" + cpKey), null, null);
                }
                c.close();
                break;
            case ALBUM:
                // Removes every album regardless of whether tracks still refer to them.
                rowsAffected = database.delete("album", "1", null);
                break;
            case ALBUM_ID:
                // The reference check runs against the track table, not the album table; the
                // caller's selection narrows which tracks count as references.
                id = uri.getPathSegments().get(1);
                queryBuilder.setTables("track");
                queryBuilder.appendWhere("track" + "." + "track_album_key" + " = "
                        + id);
                c = database
                        .query(queryBuilder, null, selection, null, null);
                // No reference to album left, remove it.
                if (c.getCount() == 0) {
                    rowsAffected = database.delete("album", "_id" + " = " + id,
                            null);
                }
                c.close();
                break;
            case ARTIST:
                // Removes every artist without any reference check.
                rowsAffected = database.delete("artist", "1", null);
                break;
            case ARTIST_ID:
                // Artist rows are kept while any track, filtered by the caller's selection, still
                // names this artist.
                id = uri.getPathSegments().get(1);
                queryBuilder.setTables("track");
                queryBuilder.appendWhere("track" + "." + "track_artist_key" + " = "
                        + id);
                c = database
                        .query(queryBuilder, null, selection, null, null);
                // No reference to artist left, remove it.
                if (c.getCount() == 0) {
                    rowsAffected = database.delete("artist", "_id" + " = " + id,
                            null);
                }
                c.close();
                break;
            case COVERART:
                // Removes all cover art without any reference check.
                rowsAffected = database.delete("coverart", "1", null);
                break;
            case COVERART_ID:
                // Cover art is removed only when no track's artwork key still points at it.
                id = uri.getPathSegments().get(1);
                queryBuilder.setTables("track");
                queryBuilder.appendWhere("track" + "." + "track_artwork_key" + " = "
                        + id);
                c = database
                        .query(queryBuilder, null, selection, null, null);
                // No reference to cover art left, remove it.
                if (c.getCount() == 0) {
                    rowsAffected = database.delete("coverart", "_id" + " = " + id,
                            null);
                }
                c.close();
                break;
            case CONTENTPROVIDER:
                // Clears the whole content-provider table without any reference check.
                rowsAffected = database.delete("content_provider", "1", null);
                break;
            case CONTENTPROVIDER_ID:
                // A content-provider row is removed only when no track uses it any more.
                id = uri.getPathSegments().get(1);
                queryBuilder.setTables("track");
                queryBuilder.appendWhere("track" + "." + "track_content_provider_key" + " = " + id);
                c = database.query(queryBuilder, null, selection, null, null);
                // No reference to cp left, remove it.
                if (c.getCount() == 0) {
                    rowsAffected = database.delete("content_provider", "_id" + " = " + id,
                            null);
                }
                c.close();
                break;
            case COUPON:
                // Removes every coupon without consulting matches.
                rowsAffected = database.delete("coupon", "1", null);
                break;
            case COUPON_ID:
                // Coupons are deleted directly by id without a reference check; MATCH_ID calls
                // this only after confirming the coupon's match is gone.
                id = uri.getPathSegments().get(1);
                rowsAffected = database.delete("coupon", "_id" + " = " + id, null);
                break;
        }
        // Observers of the given URI are notified even when nothing was removed; each recursive
        // delete notifies its own URI.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsAffected;
    }

    /**
     * Maps each matched URI to a directory type for collections and an item type for single rows.
     * The strings are returned exactly as written. History and unmatched URIs throw
     * IllegalArgumentException.
     */
    @Override
    public String getType(Uri uri) {
        String type;
        switch (uriMatcher.match(uri)) {
            case MATCH:
                type = "vnd.sonyericsson.cursor.dir/vnd.trackid3.history.match ";
                break;
            case MATCH_ID:
                type = "vnd.sonyericsson.cursor.item/vnd.trackid3.history.match ";
                break;
            case TRACK:
                type = "vnd.sonyericsson.cursor.dir/vnd.trackid3.history.track ";
                break;
            case TRACK_ID:
                type = "vnd.sonyericsson.cursor.item/vnd.trackid3.history.track ";
                break;
            case ALBUM:
                type = "vnd.sonyericsson.cursor.dir/vnd.trackid3.history.album ";
                break;
            case ALBUM_ID:
                type = "vnd.sonyericsson.cursor.item/vnd.trackid3.history.album ";
                break;
            case ARTIST:
                type = "vnd.sonyericsson.cursor.dir/vnd.trackid3.history.artist ";
                break;
            case ARTIST_ID:
                type = "vnd.sonyericsson.cursor.item/vnd.trackid3.history.artist ";
                break;
            case COVERART:
                type = "vnd.sonyericsson.cursor.dir/vnd.trackid3.history.artwork ";
                break;
            case COVERART_ID:
                type = "vnd.sonyericsson.cursor.item/vnd.trackid3.history.artwork ";
                break;
            case CONTENTPROVIDER:
                type = "vnd.sonyericsson.cursor.dir/vnd.trackid3.history.contentprovider ";
                break;
            case CONTENTPROVIDER_ID:
                type = "vnd.sonyericsson.cursor.item/vnd.trackid3.history.contentprovider ";
                break;
            case COUPON:
                type = "vnd.sonyericsson.cursor.dir/vnd.trackid3.history.coupon ";
                break;
            case COUPON_ID:
                type = "vnd.sonyericsson.cursor.item/vnd.trackid3.history.coupon ";
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        return type;
    }

    /**
     * Inserts a row unless findExistingId finds one with the same public key, in which case that
     * row's _id is reused and the given values are not written. findExistingId returns 0 for
     * single-row URIs and history, so those always go to database.insert. Inserting an album with
     * the same album_id twice yields the same "album/<_id>" both times.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long rowId = findExistingId(uri, values);
        if (rowId == 0) {
            rowId = database.insert(getTableName(uri), "", values);
        }
        // A negative row id is reported as 0, giving for example ".../track/0" instead of
        // ".../track/-1".
        Uri insertUri = ContentUris.withAppendedId(uri, (rowId >= 0) ? rowId : 0);
        getContext().getContentResolver().notifyChange(insertUri, null);
        return insertUri;
    }

    /**
     * Builds the SQL for the URI's table, adds an _id filter for single-row URIs and a default
     * sort for most collections. Track lists, single tracks and history join the related tables.
     * History returns early with a union cursor, so only the other cases reach the common query
     * and notification step at the end.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri)) {
            case MATCH:
                queryBuilder.setTables(getTableName(uri));
                break;
            case MATCH_ID:
                queryBuilder.setTables(getTableName(uri));
                queryBuilder.appendWhere("_id" + " = " + uri.getPathSegments().get(1));
                break;
            case TRACK:
                queryBuilder.setTables(getTableName(uri));
                // Only a null projection switches to the joined view; with a projection the caller
                // reads the plain track table with its own selection.
                if (projection == null) {
                    // Several joined tables have an _id column, so track._id is aliased to _id and
                    // match._id to track_match_id to keep the names unique.
                    projection = new String[] {
                            "track" + "." + "_id" + " as " + "_id",
                            "track_id", "track_public_id",
                            "track_no", "track_title",
                            "track_provider", "track_branding",
                            "track_rank",
                            "track_spotify", "track_omnifone",
                            "track_pnid", "track_isrc",
                            "track_user_rating",
                            "track_community_rating",
                            "track_album_key", "track_artist_key",
                            "track_artwork_key", "track_content_provider_key",
                            "track_favorite", "match_date",
                            "album_id", "album_label",
                            "album_year",
                            "album_title", "artist_id",
                            "artist_title", "artwork_id",
                            "artwork_type", "artwork_size",
                            "artwork_url",
                            "content_provider_id", "content_provider_title", "match_id",
                            "match" + "." + "_id" + " as track_match_id"
                    };
                    // Listing tables with commas is an inner join, tied together by the where
                    // clauses below; a track missing any linked album, artist, cover art, content
                    // provider or match row is left out, and a track with two matches appears
                    // twice.
                    queryBuilder
                            .setTables("album, artist, coverart, content_provider, track, match");
                    queryBuilder
                            .appendWhere("track_album_key" + " = " + "album"
                                    + "." + "_id");
                    queryBuilder.appendWhere(" AND track_artist_key"
                            + " = " + "artist" + "."
                            + "_id");
                    queryBuilder
                            .appendWhere(" AND track_artwork_key"
                                    + " = " + "coverart"
                                    + "." + "_id");
                    queryBuilder
                            .appendWhere(" AND track_content_provider_key"
                                    + " = " + "content_provider" +
                                    "." + "_id");
                    queryBuilder
                            .appendWhere(" AND match_track_key"
                                    + " = " + "track" + "." + "_id");
                }
                // Newest match first when the caller gives no order.
                if (sortOrder == null || sortOrder.equals("")) {
                    sortOrder = "match_date"
                            + " DESC";
                }
                break;
            case TRACK_ID:
                // Any projection the caller passed is replaced, so a single track always comes
                // back in the full joined form.
                projection = new String[] {
                        "track" + "." + "_id" + " as " + "_id",
                        "track_id", "track_public_id", "track_no",
                        "track_title", "track_provider",
                        "track_branding", "track_rank",
                        "track_spotify", "track_omnifone",
                        "track_pnid", "track_isrc",
                        "track_user_rating",
                        "track_community_rating",
                        "track_album_key", "track_artist_key",
                        "track_artwork_key", "track_content_provider_key",
                        "track_favorite", "match_date",
                        "album_id", "album_label",
                        "album_year",
                        "album_title", "artist_id",
                        "artist_title", "artwork_id",
                        "artwork_type", "artwork_size",
                        "artwork_url",
                        "content_provider_id", "content_provider_title", "match_id",
                        "match" + "." + "_id" + " as track_match_id"
                };
                // The track id in the URI replaces any given selection.
                selection = null;
                selectionArgs = null;
                queryBuilder
                        .setTables("album, artist, coverart, content_provider, track, match");
                // Qualified with the table name because every joined table has an _id column.
                queryBuilder.appendWhere("track" + "." + "_id" + " = "
                        + uri.getPathSegments().get(1));
                queryBuilder.appendWhere(" AND track_album_key"
                        + " = " + "album" + "." + "_id");
                queryBuilder.appendWhere(" AND track_artist_key"
                        + " = " + "artist" + "." + "_id");
                queryBuilder.appendWhere(" AND track_artwork_key"
                        + " = " + "coverart" + "."
                        + "_id");
                queryBuilder.appendWhere(" AND track_content_provider_key"
                        + " = " + "content_provider" + "." + "_id");
                queryBuilder.appendWhere(" AND match_track_key"
                        + " = " + "track" + "." + "_id");
                break;
            case ALBUM:
                queryBuilder.setTables(getTableName(uri));
                if (sortOrder == null || sortOrder.equals("")) {
                    // Albums default to alphabetical order by title.
                    sortOrder = "album_title" + " ASC";
                }
                break;
            case ALBUM_ID:
                queryBuilder.setTables(getTableName(uri));
                // Single-row lookups filter on the numeric id from segment 1 and keep the caller's
                // projection and selection.
                queryBuilder.appendWhere("_id" + " = " + uri.getPathSegments().get(1));
                break;
            case ARTIST:
                queryBuilder.setTables(getTableName(uri));
                if (sortOrder == null || sortOrder.equals("")) {
                    // Artists default to alphabetical order by name.
                    sortOrder = "artist_title" + " ASC";
                }
                break;
            case ARTIST_ID:
                queryBuilder.setTables(getTableName(uri));
                queryBuilder.appendWhere("_id" + " = " + uri.getPathSegments().get(1));
                break;
            case COVERART:
                queryBuilder.setTables(getTableName(uri));
                if (sortOrder == null || sortOrder.equals("")) {
                    // Cover art defaults to ascending order of its public artwork id.
                    sortOrder = "artwork_id" + " ASC";
                }
                break;
            case COVERART_ID:
                queryBuilder.setTables(getTableName(uri));
                queryBuilder.appendWhere("_id" + " = " + uri.getPathSegments().get(1));
                break;
            case CONTENTPROVIDER:
                queryBuilder.setTables(getTableName(uri));
                if (sortOrder == null || sortOrder.equals("")) {
                    // Content providers default to alphabetical order by title.
                    sortOrder = "content_provider_title" + " ASC";
                }
                break;
            case CONTENTPROVIDER_ID:
                queryBuilder.setTables(getTableName(uri));
                queryBuilder.appendWhere("_id" + " = " + uri.getPathSegments().get(1));
                break;
            case COUPON:
                // Coupons have no default sort order.
                queryBuilder.setTables(getTableName(uri));
                break;
            case COUPON_ID:
                queryBuilder.setTables(getTableName(uri));
                queryBuilder.appendWhere("_id" + " = " + uri.getPathSegments().get(1));
                break;
            // Combines track matches and coupon matches in one cursor. Both projections list the
            // same number of columns in the same order, because a UNION pairs columns by position:
            // the track side puts null in the coupon columns and the coupon side puts null in the
            // track columns, while match_date, match_id and track_match_id are real on both sides.
            case HISTORY: {
                String[] trackProjection;
                String[] couponProjection;
                String trackQuery;
                String couponQuery;
                String[] queries;
                trackProjection = new String[] {
                        "track" + "." + "_id" + " as " + "_id",
                        "track_id", "track_public_id",
                        "track_no", "track_title",
                        "track_provider", "track_branding",
                        "track_rank",
                        "track_spotify", "track_omnifone",
                        "track_pnid", "track_isrc",
                        "track_user_rating",
                        "track_community_rating", "track_album_key",
                        "track_artist_key",
                        "track_artwork_key", "track_content_provider_key",
                        "track_favorite",
                        "match_date",
                        "album_id", "album_label",
                        "album_year", "album_title",
                        "artist_id", "artist_title",
                        "artwork_id", "artwork_type",
                        "artwork_size",
                        "artwork_url", "content_provider_id",
                        "content_provider_title",
                        "match_id", "match" + "."
                        + "_id" + " as track_match_id",
                        "null as code", "null as text",
                        "null as thumb_url", "null as url",
                        "null as valid_from", "null as valid_to"
                };
                couponProjection = new String[] {
                        "null as _id",
                        "null as track_id", "null as track_public_id",
                        "null as track_no", "null as track_title",
                        "null as track_provider", "null as track_branding",
                        "null as track_rank",
                        "null as track_spotify", "null as track_omnifone",
                        "null as track_pnid", "null as track_isrc",
                        "null as track_user_rating",
                        "null as track_community_rating", "null as track_album_key",
                        "null as track_artist_key",
                        "null as track_artwork_key", "null as track_content_provider_key",
                        "null as track_favorite", "match_date", "null as album_id",
                        "null as album_label", "null as album_year", "null as album_title",
                        "null as artist_id", "null as artist_title", "null as artwork_id",
                        "null as artwork_type", "null as artwork_size", "null as artwork_url",
                        "null as content_provider_id", "null as content_provider_title",
                        "match_id",
                        "match" + "." + "_id" + " as track_match_id",
                        "code", "text", "thumb_url", "url",
                        "valid_from", "valid_to"
                };
                // Same join as the joined track list, so only fully linked tracks that have a
                // match appear.
                queryBuilder.setTables("album, artist, coverart, content_provider, track, match");
                queryBuilder.appendWhere("track_album_key"
                        + " = " + "album" + "."
                        + "_id");
                queryBuilder.appendWhere(" AND track_artist_key"
                        + " = " + "artist" + "."
                        + "_id");
                queryBuilder.appendWhere(" AND track_artwork_key"
                        + " = " + "coverart" + "."
                        + "_id");
                queryBuilder.appendWhere(" AND track_content_provider_key"
                        + " = " + "content_provider" + "."
                        + "_id");
                queryBuilder.appendWhere(" AND match_track_key"
                        + " = " + "track" + "." + "_id");
                // buildQuery only produces SQL text; the caller's selection is placed in both
                // halves, so it must use columns present in both joins, such as match_date.
                trackQuery = queryBuilder.buildQuery(trackProjection, selection,
                        selectionArgs, null, null, null, null);
                SQLiteQueryBuilder couponBuilder = new SQLiteQueryBuilder();
                // Coupons are joined to the match that refers to them through match_coupon_key.
                couponBuilder.setTables("coupon, match");
                couponBuilder.appendWhere("match_coupon_key" + " = "
                        + "coupon" + "." + "_id");
                couponQuery = couponBuilder.buildQuery(couponProjection, selection,
                        selectionArgs, null, null, null, null);
                queries = new String[] {
                        trackQuery, couponQuery
                };
                // The sort order applies to the whole union, so by default track and coupon
                // matches are interleaved newest first.
                if (sortOrder == null || sortOrder.equals("")) {
                    sortOrder = "match_date"
                            + " DESC";
                }
                // Runs the union as raw SQL; no notification URI is set on this cursor.
                return database.rawQuery(queryBuilder.buildUnionQuery(queries,
                        sortOrder, null));
            }
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        Cursor c;
        // Common path for every case except history.
        c = database.query(queryBuilder, projection, selection,
                selectionArgs, sortOrder);
        // Lets the cursor learn of later notifyChange calls on this URI, such as those sent by the
        // write methods.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * Only the track collection URI is handled, as an upsert keyed by track_id: an existing track
     * is overwritten in place, otherwise a new row is inserted. The selection arguments are not
     * read. The return value is a row id cast to int, not a count: updating an existing track with
     * _id 12 returns 12. Any other URI changes nothing, returns 0 and still sends a notification.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        long rowId = 0;
        switch (uriMatcher.match(uri)) {
            case TRACK:
                long existingId = findExistingId(uri, values);
                // 0 means no track with that track_id exists.
                if (existingId == 0) {
                    rowId = database.insert(getTableName(uri), "", values);
                }
                else if (existingId > 0) {
                    // The row is updated by its _id, not by track_id, so only the row that was
                    // found is changed.
                    database.update(getTableName(uri),
                            values,
                            "_id" + " = " + existingId, null);
                    rowId = existingId;
                }
                else {
                    rowId = existingId;
                }
                break;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return (int) rowId;
    }

    /**
     * Maps a URI code to its table; collection and single-row codes share a table, and history or
     * unmatched URIs give null.
     */
    private static String getTableName(Uri uri) {
        String table = null;
        switch (uriMatcher.match(uri)) {
            case MATCH:
                table = "match";
                break;
            case MATCH_ID:
                table = "match";
                break;
            case TRACK:
                table = "track";
                break;
            case TRACK_ID:
                table = "track";
                break;
            case ALBUM:
                table = "album";
                break;
            case ALBUM_ID:
                table = "album";
                break;
            case ARTIST:
                table = "artist";
                break;
            case ARTIST_ID:
                table = "artist";
                break;
            case COVERART:
                table = "coverart";
                break;
            case COVERART_ID:
                table = "coverart";
                break;
            case CONTENTPROVIDER:
                table = "content_provider";
                break;
            case CONTENTPROVIDER_ID:
                table = "content_provider";
                break;
            case COUPON:
                table = "coupon";
                break;
            case COUPON_ID:
                table = "coupon";
                break;
        }
        return table;
    }

    /**
     * Checks if a match, track, album, artist, cover art, coupon or cp row with
     * the same public ID already exists. If it does, the ID is returned. If not,
     * 0 is returned.
     * 
     * @param uri Describe what kind of data this is.
     * @param values Contains the data.
     * @return the id of the existing row or 0.
     */
    private int findExistingId(Uri uri, ContentValues values) {
        // 0 is the not-found result that insert and update test for.
        int rowId = 0;
        Cursor cursor;
        StringBuffer selectionBuffer;
        switch (uriMatcher.match(uri)) {
            // Each table is keyed by its own public column: match_id, track_id, album_id,
            // artist_id, artwork_id, code or content_provider_id. The value is written as a quoted
            // SQL literal after escapeValue doubles any single quotes. When several rows share the
            // key, the first row's _id wins. Single-row URIs and history fall through and give 0.
            case MATCH:
                selectionBuffer = new StringBuffer()
                        .append("match_id" + " = '"
                                + escapeValue(values, "match_id") + "'");
                // Goes through this provider's own query, so the collection case and its default
                // sort apply.
                cursor = query(HistoryProviderInternal.matchUri, null, selectionBuffer
                        .toString(), null, null);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    rowId = cursor
                            .getInt(cursor.getColumnIndex("_id"));
                }
                cursor.close();
                break;
            case TRACK:
                // Tracks are looked up directly in the database, because query on trackUri with a
                // null projection would switch to the joined view, which only returns tracks
                // already linked to a match and all their related rows, and a new track would not
                // be found there.
                SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
                queryBuilder.setTables("track");
                queryBuilder.appendWhere("track_id"
                        + " = '" + escapeValue(values, "track_id") + "'");
                cursor = database.query(queryBuilder, null, null, null, null);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    rowId = cursor
                            .getInt(cursor.getColumnIndex("_id"));
                }
                cursor.close();
                break;
            case ALBUM:
                selectionBuffer = new StringBuffer()
                        .append("album_id" + " = '"
                                + escapeValue(values, "album_id") + "'");
                cursor = query(HistoryProviderInternal.albumUri, null, selectionBuffer
                        .toString(), null, null);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    rowId = cursor
                            .getInt(cursor.getColumnIndex("_id"));
                }
                cursor.close();
                break;
            case ARTIST:
                selectionBuffer = new StringBuffer()
                        .append("artist_id" + " = '"
                                + escapeValue(values, "artist_id") + "'");
                cursor = query(HistoryProviderInternal.artistUri, null, selectionBuffer
                        .toString(), null, null);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    rowId = cursor
                            .getInt(cursor.getColumnIndex("_id"));
                }
                cursor.close();
                break;
            case COVERART:
                selectionBuffer = new StringBuffer()
                        .append("artwork_id" + " = '"
                                + escapeValue(values, "artwork_id") + "'");
                cursor = query(HistoryProviderInternal.coverArtUri, null, selectionBuffer
                        .toString(), null, null);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    rowId = cursor
                            .getInt(cursor.getColumnIndex("_id"));
                }
                cursor.close();
                break;
            case COUPON:
                selectionBuffer = new StringBuffer()
                        .append("code" + " = '"
                                + escapeValue(values, "code") + "'");
                cursor = query(HistoryProviderInternal.couponUri, null, selectionBuffer
                        .toString(), null, null);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    rowId = cursor
                            .getInt(cursor.getColumnIndex("_id"));
                }
                cursor.close();
                break;
            case CONTENTPROVIDER:
                selectionBuffer = new StringBuffer()
                        .append("content_provider_id" + " = '"
                                + escapeValue(values, "content_provider_id") + "'");
                cursor = query(HistoryProviderInternal.contentProviderUri, null, selectionBuffer
                        .toString(), null, null);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    rowId = cursor
                            .getInt(cursor.getColumnIndex("_id"));
                }
                cursor.close();
                break;
        }
        return rowId;
    }

    /**
     * Doubles single quotes for use inside a quoted SQL literal, so O'Neil becomes O''Neil. The
     * key must be present in values: getAsString returns null for a missing key, and the replace
     * call then throws NullPointerException.
     */
    private static String escapeValue(ContentValues values, String key) {
        return values.getAsString(key).replace("'", "''");
    }
}
