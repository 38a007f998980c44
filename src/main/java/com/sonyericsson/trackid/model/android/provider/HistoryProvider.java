/*
 * Serves a history database of recognised matches, tracks, albums, artists, cover art and content
 * providers through the content provider interface, with a collection URI and a numeric single-row
 * URI for each of the six tables. A static UriMatcher turns every URI into an integer code, and
 * each public method switches on that code; getTableName maps the same code to a table. Insert and
 * track update first call findExistingId, which looks up the row by its external id column, so an
 * item already stored is reused instead of duplicated. Deletes cascade: removing a match removes
 * its track once no other match refers to it, and removing a track then offers its album, artist,
 * cover art and content provider rows for deletion, each removed only when no track still
 * references it.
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

public class HistoryProvider extends ContentProvider {

    /**
     * Public base URI for the track collection. Delete builds cascading "track/<id>" URIs from it
     * and notifies it after any successful delete.
     */
    public final static Uri trackUri = Uri.parse("content://com.sonyericsson.trackid.History/track");
    private final static Uri albumUri = Uri.parse("content://com.sonyericsson.trackid.History/album");
    private final static Uri artistUri = Uri.parse("content://com.sonyericsson.trackid.History/artist");
    private final static Uri coverArtUri = Uri
            .parse("content://com.sonyericsson.trackid.History/coverart");
    private final static Uri contentProviderUri = Uri
            .parse("content://com.sonyericsson.trackid.History/contentprovider");
    /**
     * Used only by findExistingId, which looks up matches through this provider's own query.
     */
    private static Uri matchUri = Uri.parse("content://com.sonyericsson.trackid.History/match");

    /**
     * Built once in the static block below and shared by every method. Each method switches on the
     * code it returns.
     */
    private static final UriMatcher uriMatcher;

    /**
     * The codes are only switch labels and must stay distinct. Each single-row code is its
     * collection code plus one, for example TRACK_VAL 3 and TRACK_ID_VAL 4.
     */
    private static final int TRACK_VAL = 3;
    private static final int TRACK_ID_VAL = 4;
    private static final int COVERART_VAL = 9;
    private static final int COVERART_ID_VAL = 10;
    private static final int CONTENT_PROVIDER_VAL = 13;
    private static final int CONTENT_PROVIDER_ID_VAL = 14;
    private static final int MATCH_VAL = 1;
    private static final int MATCH_ID_VAL = 2;
    private static final int ALBUM_VAL = 5;
    private static final int ALBUM_ID_VAL = 6;
    private static final int ARTIST_VAL = 7;
    private static final int ARTIST_ID_VAL = 8;

    /*
     * (non-Javadoc)
     * @see android.content.ContentProvider#delete(android.net.Uri,
     * java.lang.String, java.lang.String[])
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Returns the number of rows removed from the table the URI names. Rows removed by the
        // cascading recursive calls are not added to it.
        final HistoryDatabase db = HistoryDatabase.getInstance(getContext());
        int count = 0;
        // Collection URIs and unknown URIs fall to the default case, so nothing is deleted, 0 is
        // returned and no change is notified.
        switch (uriMatcher.match(uri)) {
            case MATCH_ID_VAL:
                // Segment 1 is the numeric id after the table name, for example "42" for match/42.
                // The matcher's '#' pattern guarantees it holds only digits.
                final String matchId = uri.getPathSegments().get(1);
                final SQLiteQueryBuilder selectQueryBuilder = new SQLiteQueryBuilder();
                selectQueryBuilder.setTables("match");
                selectQueryBuilder.appendWhere("_id = " + matchId);
                // The caller's selection is ANDed with the id restriction, so a selection that
                // excludes the row leaves nothing to delete.
                final Cursor selectCursor = db.query(
                        selectQueryBuilder, null, selection, null, null);
                if (!selectCursor.moveToFirst()) {
                    selectCursor.close();
                    break;
                }
                // The track key has to be read while the match row still exists, because the
                // cascade below needs it after the row is gone.
                final String matchedTrackId = selectCursor.getString(selectCursor
                        .getColumnIndex("match_track_key"));
                selectCursor.close();
                count = db.delete("match", "_id = " + matchId,
                        null);

                // let's delete the orphaned track as well
                final SQLiteQueryBuilder selectTrackQueryBuilder = new SQLiteQueryBuilder();
                selectTrackQueryBuilder.setTables("match");
                selectTrackQueryBuilder.appendWhere("match.match_track_key = "
                        + matchedTrackId);
                // Counts the matches still left for the same track. For example, if track 7 has
                // matches 42 and 43, deleting 42 leaves one match and the track stays. Deleting 43
                // then finds none and deletes track/7, which cascades further.
                final Cursor selectTrackCursor = db.query(
                        selectTrackQueryBuilder, null, null, null, null);
                // The match was deleted above - Empty return means no more
                // matches for the selected track
                if (selectTrackCursor.getCount() == 0) {
                    // Delete the track
                    delete(Uri.parse(trackUri + "/" + matchedTrackId), null, null);
                }
                selectTrackCursor.close();
                break;
            // Deleting a track needs its four foreign keys, so they are read before the row is
            // removed.
            case TRACK_ID_VAL:
                final String id = uri.getPathSegments().get(1);
                final String[] cols = {
                        "track_album_key",
                        "track_artist_key",
                        "track_artwork_key",
                        "track_content_provider_key" };
                final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                qb.setTables("track");
                qb.appendWhere("track._id = " + id);
                final Cursor cursor = db.query(qb, cols,
                        null, null, null);
                // An unknown track id ends the case with count 0 and no cascade.
                if (!cursor.moveToFirst()) {
                    cursor.close();
                    break;
                }
                final String albumId = cursor.getString(cursor
                        .getColumnIndex("track_album_key"));
                final String artistId = cursor.getString(cursor
                        .getColumnIndex("track_artist_key"));
                final String coverArtId = cursor.getString(cursor
                        .getColumnIndex("track_artwork_key"));
                final String contentProviderId = cursor.getString(cursor
                        .getColumnIndex("track_content_provider_key"));
                // Only this count reaches the caller. The related rows are handled by separate
                // recursive calls.
                count = db.delete("track", "_id = " + id, null);

                // Delete orphaned items from other tables.
                delete(Uri.parse(albumUri + "/" + albumId), null, null);
                // Each recursive call reaches one of the orphan cases below. Because the track row
                // is already gone, it no longer counts as a reference. A key read as null gives a
                // segment such as "null", which '#' does not match, so that call does nothing.
                delete(Uri.parse(artistUri + "/" + artistId), null, null);
                delete(Uri.parse(coverArtUri + "/" + coverArtId), null, null);
                delete(Uri.parse(contentProviderUri + "/" + contentProviderId),
                        null, null);
                // FIXME: Cursor may leak if an exception is thrown.
                cursor.close();
                break;

            // The below cases (ALBUM_ID,ARTIST_ID, COVER_ART_ID,
            // CONTENT_PROVIDER_ID)
            // are to support automatic deletion of orphaned objects
            case ALBUM_ID_VAL:
                // The orphan cases all follow one pattern: count the tracks whose key column
                // equals the id, and delete the row only when that count is zero.
                final String albumDeleteId = uri.getPathSegments().get(1);
                final SQLiteQueryBuilder albumRefQb = new SQLiteQueryBuilder();
                albumRefQb.setTables("track");
                albumRefQb.appendWhere("track."
                        + "track_album_key" + " = "
                        + albumDeleteId);
                // For example, if album 5 is used by tracks 7 and 8, deleting track 7 and then
                // album/5 still finds track 8, so the album stays and count remains 0.
                final Cursor albumRefCursor = db.query(albumRefQb, null,
                        selection, null, null);
                // When the album is still referenced, count stays 0, so this call sends no
                // notification.
                if (albumRefCursor.getCount() == 0) {
                    count = db.delete("album", "_id = "
                            + albumDeleteId, null);
                }
                // FIXME: Cursor may leak if an exception is thrown.
                albumRefCursor.close();
                break;

            case ARTIST_ID_VAL:
                // Same orphan check as for albums, using track_artist_key against the artist
                // table.
                final String artistDeleteId = uri.getPathSegments().get(1);
                final SQLiteQueryBuilder artistRefQb = new SQLiteQueryBuilder();
                artistRefQb.setTables("track");
                artistRefQb.appendWhere("track."
                        + "track_artist_key" + " = "
                        + artistDeleteId);
                final Cursor artistRefCursor = db.query(artistRefQb, null,
                        selection, null, null);
                if (artistRefCursor.getCount() == 0) {
                    count = db.delete("artist", "_id = "
                            + artistDeleteId, null);
                }
                // FIXME: Cursor may leak if an exception is thrown.
                artistRefCursor.close();
                break;

            case COVERART_ID_VAL:
                // Same orphan check, using track_artwork_key against the table named coverart.
                final String coverartDeleteId = uri.getPathSegments().get(1);
                final SQLiteQueryBuilder coverartRefQb = new SQLiteQueryBuilder();
                coverartRefQb.setTables("track");
                coverartRefQb.appendWhere("track."
                        + "track_artwork_key" + " = "
                        + coverartDeleteId);
                final Cursor coverartRefCursor = db.query(coverartRefQb,
                        null, selection, null, null);
                if (coverartRefCursor.getCount() == 0) {
                    count = db.delete("coverart", "_id = "
                            + coverartDeleteId, null);
                }
                // FIXME: Cursor may leak if an exception is thrown.
                coverartRefCursor.close();
                break;

            case CONTENT_PROVIDER_ID_VAL:
                // Same orphan check, using track_content_provider_key against the content_provider
                // table.
                final String contentProviderDeleteId = uri.getPathSegments()
                        .get(1);
                final SQLiteQueryBuilder contentPovRefQb = new SQLiteQueryBuilder();
                contentPovRefQb.setTables("track");
                contentPovRefQb.appendWhere("track."
                        + "track_content_provider_key"
                        + " = " + contentProviderDeleteId);
                final Cursor contentPovRefCursor = db.query(
                        contentPovRefQb, null, selection, null, null);
                if (contentPovRefCursor.getCount() == 0) {
                    count = db.delete("content_provider",
                            "_id = " + contentProviderDeleteId, null);
                }
                contentPovRefCursor.close();
                break;

            default:
                // noop
        }
        // The default track query joins all six tables, so any deletion can change those joined
        // rows. Observers of the track collection are therefore notified as well as those of the
        // URI that was passed in.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
            getContext().getContentResolver().notifyChange(trackUri, null);
        }
        return count;
    }

    /*
     * (non-Javadoc)
     * @see android.content.ContentProvider#getType(android.net.Uri)
     */
    @Override
    public String getType(Uri uri) {
        // Collection codes get a ".dir" MIME type and single-row codes an ".item" type, with the
        // same suffix for both forms of one table.
        String base = null;
        switch (uriMatcher.match(uri)) {
            case MATCH_VAL:
                base = "vnd.sonyericsson.cursor.dir/vnd.trackid3.history.match ";
                break;
            case MATCH_ID_VAL:
                base = "vnd.sonyericsson.cursor.item/vnd.trackid3.history.match ";
                break;
            case TRACK_VAL:
                base = "vnd.sonyericsson.cursor.dir/vnd.trackid3.history.track ";
                break;
            case TRACK_ID_VAL:
                base = "vnd.sonyericsson.cursor.item/vnd.trackid3.history.track ";
                break;
            case ALBUM_VAL:
                base = "vnd.sonyericsson.cursor.dir/vnd.trackid3.history.album ";
                break;
            case ALBUM_ID_VAL:
                base = "vnd.sonyericsson.cursor.item/vnd.trackid3.history.album ";
                break;
            case ARTIST_VAL:
                base = "vnd.sonyericsson.cursor.dir/vnd.trackid3.history.artist ";
                break;
            case ARTIST_ID_VAL:
                base = "vnd.sonyericsson.cursor.item/vnd.trackid3.history.artist ";
                break;
            case COVERART_VAL:
                base = "vnd.sonyericsson.cursor.dir/vnd.trackid3.history.artwork ";
                break;
            case COVERART_ID_VAL:
                base = "vnd.sonyericsson.cursor.item/vnd.trackid3.history.artwork ";
                break;
            case CONTENT_PROVIDER_VAL:
                base = "vnd.sonyericsson.cursor.dir/vnd.trackid3.history.contentprovider ";
                break;
            case CONTENT_PROVIDER_ID_VAL:
                base = "vnd.sonyericsson.cursor.item/vnd.trackid3.history.contentprovider ";
                break;
            // Unknown URIs are rejected here, whereas delete and update simply ignore them.
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        return base;
    }

    /*
     * (non-Javadoc)
     * @see android.content.ContentProvider#insert(android.net.Uri,
     * android.content.ContentValues)
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Looks for an existing row with the same external id first, so a second insert of the
        // same item returns the stored row's URI instead of adding a row.
        final HistoryDatabase db = HistoryDatabase.getInstance(getContext());
        long offset = 0;
        // Returns 0 when no row has the same external id, and also for URIs findExistingId does
        // not handle, such as single-row URIs. Either way an insert follows.
        long id = findExistingId(uri, values);
        if (id == 0) {
            // The table comes from getTableName, so the collection URI and the single-row URI of a
            // table both write into that table.
            id = db.insert(getTableName(uri), "", values);
        }
        // The row id is appended to the URI that was passed in, for example track plus 12 gives
        // track/12. A negative id is replaced by offset, which is 0.
        final Uri tempUri = ContentUris.withAppendedId(uri, id >= 0 ? id : offset);
        // Observers are notified even when an existing row was reused and nothing was written.
        getContext().getContentResolver().notifyChange(tempUri, null);
        return tempUri;
    }

    /*
     * (non-Javadoc)
     * @see android.content.ContentProvider#onCreate()
     */
    @Override
    public boolean onCreate() {
        // Opens nothing here. Every operation fetches the database through
        // HistoryDatabase.getInstance when it runs.
        return true;
    }

    /*
     * (non-Javadoc)
     * @see android.content.ContentProvider#query(android.net.Uri,
     * java.lang.String[], java.lang.String, java.lang.String[],
     * java.lang.String)
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        final HistoryDatabase db = HistoryDatabase.getInstance(getContext());
        final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri)) {
            case MATCH_VAL:
                // Collection URIs read the plain table with the caller's projection, selection and
                // sort order unchanged.
                qb.setTables(getTableName(uri));
                break;
            case MATCH_ID_VAL:
                qb.setTables(getTableName(uri));
                // SQLiteQueryBuilder ANDs this id restriction with any selection the caller
                // passes.
                qb.appendWhere("_id = " + uri.getPathSegments().get(1));
                break;
            case TRACK_VAL:
                qb.setTables(getTableName(uri));
                // Only a null projection switches the track collection to the six-table join. With
                // an explicit projection the plain track table is read.
                if (projection == null) {
                    // The aliases are needed because several joined tables each have an _id
                    // column: "track._id as _id" keeps the track id as the cursor's _id, and
                    // match._id is exposed as track_match_id.
                    projection = new String[] { "track._id as _id", "track_id", "track_public_id", "track_no",
                            "track_title", "track_provider", "track_branding", "track_rank", "track_pnid",
                            "track_isrc", "track_user_rating", "track_community_rating", "track_album_key",
                            "track_artist_key", "track_artwork_key", "track_content_provider_key",
                            "track_favorite", "match_date", "album_id", "album_label", "album_year",
                            "album_title", "artist_id", "artist_title", "artwork_id", "artwork_type",
                            "artwork_size", "artwork_url", "content_provider_id", "content_provider_title",
                            "match_id", "match._id as track_match_id" };
                    // Table list needed by query
                    qb.setTables("album, artist, coverart, content_provider, track, match");
                    // The where clause needed to select the history items
                    qb.appendWhere("track_album_key = album._id");
                    // These conditions form inner joins. A track lacking any of the related rows
                    // is left out, and a track with two matches appears as two rows.
                    qb.appendWhere(" AND track_artist_key = artist._id");
                    qb.appendWhere(" AND track_artwork_key = coverart._id");
                    qb.appendWhere(" AND track_content_provider_key = content_provider._id");
                    qb.appendWhere(" AND match_track_key = track._id");
                }

                // With no sort given, the newest match comes first.
                if (sortOrder == null || sortOrder.equals("")) {
                    sortOrder = "match_date DESC";
                }

                break;
            // A single track is always read through the join. The caller's projection is replaced,
            // so the column set matches the default track collection query.
            case TRACK_ID_VAL:
                projection = new String[] { "track._id as _id", "track_id", "track_public_id", "track_no",
                        "track_title", "track_provider", "track_branding", "track_rank", "track_pnid",
                        "track_isrc", "track_user_rating", "track_community_rating", "track_album_key",
                        "track_artist_key", "track_artwork_key", "track_content_provider_key",
                        "track_favorite", "match_date", "album_id", "album_label", "album_year",
                        "album_title", "artist_id", "artist_title", "artwork_id", "artwork_type",
                        "artwork_size", "artwork_url", "content_provider_id", "content_provider_title",
                        "match_id", "match._id as track_match_id" };
                // Table list needed by query
                qb.setTables("album, artist, coverart, content_provider, track, match");
                // The id condition comes first, and every later fragment starts with " AND " so
                // the fragments concatenate into one valid WHERE clause.
                qb.appendWhere("track._id = " + uri.getPathSegments().get(1));
                // The where clause needed to select the history items
                qb.appendWhere(" AND track_album_key = album._id");
                qb.appendWhere(" AND track_artist_key = artist._id");
                qb.appendWhere(" AND track_artwork_key = coverart._id");
                qb.appendWhere(" AND track_content_provider_key = content_provider._id");
                qb.appendWhere(" AND match_track_key = track._id");
                // The caller's selection and its arguments are dropped, so only the id and the
                // join conditions restrict this query.
                selectionArgs = null;
                selection = null;
                break;
            case ALBUM_VAL:
                qb.setTables(getTableName(uri));
                // Each collection gets a default order only when the caller passes null or an
                // empty sort order. A non-empty order is kept as given.
                if (sortOrder == null || sortOrder.equals("")) {
                    sortOrder = "album_title ASC";
                }
                break;
            case ALBUM_ID_VAL:
                qb.setTables(getTableName(uri));
                qb.appendWhere("_id = " + uri.getPathSegments().get(1));
                break;
            case ARTIST_VAL:
                qb.setTables(getTableName(uri));
                if (sortOrder == null || sortOrder.equals("")) {
                    sortOrder = "artist_title ASC";
                }
                break;
            case ARTIST_ID_VAL:
                qb.setTables(getTableName(uri));
                qb.appendWhere("_id = " + uri.getPathSegments().get(1));
                break;
            case COVERART_VAL:
                qb.setTables(getTableName(uri));
                if (sortOrder == null || sortOrder.equals("")) {
                    sortOrder = "artwork_id ASC";
                }
                break;
            case COVERART_ID_VAL:
                qb.setTables(getTableName(uri));
                qb.appendWhere("_id = " + uri.getPathSegments().get(1));
                break;
            case CONTENT_PROVIDER_VAL:
                qb.setTables(getTableName(uri));
                if (sortOrder == null || sortOrder.equals("")) {
                    sortOrder = "content_provider_title ASC";
                }
                break;
            case CONTENT_PROVIDER_ID_VAL:
                qb.setTables(getTableName(uri));
                qb.appendWhere("_id = " + uri.getPathSegments().get(1));
                break;

            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        final Cursor c = db.query(qb, projection,
                selection, selectionArgs, sortOrder);
        // Registering the URI lets this cursor observe notifyChange on it, including the
        // track-collection notifications sent by delete.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /*
     * (non-Javadoc)
     * @see android.content.ContentProvider#update(android.net.Uri,
     * android.content.ContentValues, java.lang.String, java.lang.String[])
     */
    @Override
    public int update(Uri uri, ContentValues values, String where,
                      String[] selectionArgs) {
        // Only the track collection is handled. Every other URI returns 0 and leaves the database
        // unchanged.
        final HistoryDatabase db = HistoryDatabase.getInstance(getContext());
        long result = 0;
        switch (uriMatcher.match(uri)) {
            case TRACK_VAL:
                // The existing row is found by the escaped track_id value in values, not by the
                // where clause. This works like an upsert keyed on that external id.
                long id = findExistingId(uri, values);

                if (id == 0) {
                    // On insert, the new row id, not a row count, becomes the return value. For
                    // example, a new row 12 returns 12.
                    result = db.insert(getTableName(uri), "", values);
                } else if (id > 0) {
                    // The where clause and arguments decide which rows change. The count from
                    // db.update is not kept, so result stays 0 in this branch.
                    db.update(getTableName(uri), values, where, selectionArgs);
                } else {
                    result = id;
                }
                break;
            default:
                break;

        }
        // The long result is narrowed to int for the ContentProvider return type.
        return (int) result;
    }

    /**
     * Gets the table name.
     * 
     * @param uri The uri.
     * 
     * @return The table name
     */
    private static String getTableName(Uri uri) {
        // Both codes of a table map to the same name. Unknown URIs yield null.
        String tableName = null;
        switch (uriMatcher.match(uri)) {
            case TRACK_VAL:
            case TRACK_ID_VAL:
                tableName = "track";
                break;
            case MATCH_VAL:
            case MATCH_ID_VAL:
                tableName = "match";
                break;
            case ALBUM_VAL:
            case ALBUM_ID_VAL:
                tableName = "album";
                break;
            case ARTIST_VAL:
            case ARTIST_ID_VAL:
                tableName = "artist";
                break;
            case COVERART_VAL:
            case COVERART_ID_VAL:
                tableName = "coverart";
                break;
            case CONTENT_PROVIDER_VAL:
            case CONTENT_PROVIDER_ID_VAL:
                tableName = "content_provider";
                break;
            default:
                break;
        }
        return tableName;
    }

    static {
        // Unregistered URIs match to NO_MATCH (-1), which no case label uses, so they fall to each
        // method's default branch.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        // Each table is registered twice: bare for the collection, and with "#" for a single row.
        // "#" matches only a numeric segment, so "track/abc" stays unmatched.
        uriMatcher
                .addURI(
                        "com.sonyericsson.trackid.History",
                        "match",
                        MATCH_VAL);
        uriMatcher
                .addURI(
                        "com.sonyericsson.trackid.History",
                        "match/#",
                        MATCH_ID_VAL);

        uriMatcher
                .addURI(
                        "com.sonyericsson.trackid.History",
                        "track",
                        TRACK_VAL);
        uriMatcher
                .addURI(
                        "com.sonyericsson.trackid.History",
                        "track/#",
                        TRACK_ID_VAL);

        uriMatcher
                .addURI(
                        "com.sonyericsson.trackid.History",
                        "album",
                        ALBUM_VAL);
        uriMatcher
                .addURI(
                        "com.sonyericsson.trackid.History",
                        "album/#",
                        ALBUM_ID_VAL);

        uriMatcher
                .addURI(
                        "com.sonyericsson.trackid.History",
                        "artist",
                        ARTIST_VAL);
        uriMatcher
                .addURI(
                        "com.sonyericsson.trackid.History",
                        "artist/#",
                        ARTIST_ID_VAL);

        uriMatcher
                .addURI(
                        "com.sonyericsson.trackid.History",
                        "coverart",
                        COVERART_VAL);
        uriMatcher
                .addURI(
                        "com.sonyericsson.trackid.History",
                        "coverart/#",
                        COVERART_ID_VAL);

        uriMatcher
                .addURI(
                        "com.sonyericsson.trackid.History",
                        "contentprovider",
                        CONTENT_PROVIDER_VAL);
        uriMatcher
                .addURI(
                        "com.sonyericsson.trackid.History",
                        "contentprovider/#",
                        CONTENT_PROVIDER_ID_VAL);
    }

    /**
     * Searches the database for an existing entry with the same id as the
     * intended insert.
     * 
     * @param uri The uri for which to check if exists
     * @param values The value for which to check if exists.
     * @return id of the existing row, or 0 if there is none
     */
    private int findExistingId(Uri uri, ContentValues values) {
        // Only collection codes are handled. Any other URI returns 0, which callers treat as no
        // existing row.
        int id = 0;
        Cursor cursor;
        switch (uriMatcher.match(uri)) {
            case TRACK_VAL:
                final HistoryDatabase db = HistoryDatabase.getInstance(getContext());

                final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                qb.setTables("track");
                // Tracks are looked up through the database directly. The other tables go through
                // this provider's own query, so they read the plain table with its default sort.
                qb.appendWhere("track_id = '" + getEscapedValue(values, "track_id") + "'");

                final Cursor trackCursor = db.query(qb, null,
                        null, null, null);
                // Only the first matching row is used. A 0 result means nothing was found, so
                // insert and update go on to insert a new row.
                if (trackCursor.moveToFirst()) {
                    id = trackCursor.getInt(trackCursor
                            .getColumnIndex("_id"));
                }
                trackCursor.close();
                break;
            case ALBUM_VAL:
                // Builds a clause such as album_id = 'O''Neil' for the value O'Neil, with the
                // quote doubled by getEscapedValue.
                String selClause = new StringBuffer().append(
                        "album_id"
                        + " = " + "'" + getEscapedValue(values, "album_id") + "'")
                        .toString();
                // Passing albumUri reaches the ALBUM_VAL branch of query, which reads the plain
                // album table.
                cursor = query(albumUri, null, selClause, null, null);
                if (cursor.moveToFirst()) {
                    id = cursor.getInt(cursor.getColumnIndex("_id"));
                }
                cursor.close();
                break;
            case ARTIST_VAL:
                selClause = new StringBuffer()
                        .append("artist_id" + " = '" + getEscapedValue(values, "artist_id") + "'")
                        .toString();
                // Same lookup on artist_id through the artist collection query.
                cursor = query(artistUri, null, selClause, null, null);
                if (cursor.moveToFirst()) {
                    id = cursor.getInt(cursor.getColumnIndex("_id"));
                }
                cursor.close();
                break;
            case COVERART_VAL:
                selClause = new StringBuffer().append(
                        "artwork_id" + " = '" + getEscapedValue(values, "artwork_id") + "'")
                        .toString();
                // Same lookup on artwork_id through the cover art collection query.
                cursor = query(coverArtUri, null, selClause, null, null);
                if (cursor.moveToFirst()) {
                    id = cursor.getInt(cursor.getColumnIndex("_id"));
                }
                cursor.close();
                break;
            case CONTENT_PROVIDER_VAL:
                selClause = new StringBuffer().append(
                        "content_provider_id"
                        + " = '" + getEscapedValue(values, "content_provider_id") + "'")
                        .toString();
                // Same lookup on content_provider_id through the content provider collection
                // query.
                cursor = query(contentProviderUri, null, selClause, null, null);
                if (cursor.moveToFirst()) {
                    id = cursor.getInt(cursor.getColumnIndex("_id"));
                }
                cursor.close();
                break;
            case MATCH_VAL:
                selClause = new StringBuffer().append(
                        "match_id" + " = '" + getEscapedValue(values, "match_id") + "'")
                        .toString();
                // Same lookup on match_id through the match collection query.
                cursor = query(matchUri, null, selClause, null, null);
                if (cursor.moveToFirst()) {
                    id = cursor.getInt(cursor.getColumnIndex("_id"));
                }
                cursor.close();
                break;
            default:
                break;
        }

        return id;
    }

    /**
     * Escapes a value so that it can be put as is into a SQL statement
     * 
     * @param values Values holding the key we are looking for
     * @param key The key of the value we are looking for
     * @return The escaped value
     */
    private static String getEscapedValue(ContentValues values, String key) {
        // Doubles every single quote, so Rock 'n' Roll becomes Rock ''n'' Roll and can sit inside
        // a quoted SQL literal. The key must be present: for a missing key getAsString returns
        // null, and calling replace on it throws a NullPointerException.
        return values.getAsString(key).replace("'", "''");
    }
}
