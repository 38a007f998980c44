/*
 * Exposes the store table of the history database through a content URI, with a whole-table form
 * and a single-row form chosen by a UriMatcher. Insert looks up the name through this provider's
 * own query and adds a row only when none matches, so each store name maps to one _id. Delete and
 * insert signal changes through the content resolver, and query ties each returned cursor to its
 * URI so that cursors opened on it can hear those signals.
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

public class StoreProvider extends ContentProvider{

    private static final int STORE = 1;
    private static final int STORE_ID = 2;
    /**
     * Maps the table URI to STORE and a URI ending in a numeric segment, such as store/7, to
     * STORE_ID; anything else matches NO_MATCH.
     */
    private static final UriMatcher uriMatcher;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.sonyericsson.trackid.Stores", "store", STORE);
        uriMatcher.addURI("com.sonyericsson.trackid.Stores", "store/#", STORE_ID);
    }

    public static final Uri contentUri = Uri.parse("content://com.sonyericsson.trackid.Stores/store");

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        HistoryDatabase db = HistoryDatabase.getInstance(getContext());

        int count = 0;
        switch (uriMatcher.match(uri)){
            case STORE: {
               count = db.delete("store", "_id > 0 ", null);
                break;
            }
            case STORE_ID: {
                // The second path segment is the row id; for store/7 the condition becomes _id =
                // 7.
                count = db.delete("store", "_id = " + uri.getPathSegments().get(1), null);
                break;
            }
        }
        // A URI matching neither case leaves count at 0, so nothing is notified and 0 is returned.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {

        String type;
        switch (uriMatcher.match(uri)) {
            case STORE : {
                type = "vnd.sonyericsson.cursor.dir/vnd.trackid3.history.store ";
                break;
            }
            case STORE_ID : {
                type = "vnd.sonyericsson.cursor.item/vnd.trackid3.history.store ";
                break;
            }
            default: {
                throw new IllegalArgumentException("Unsupported URI: " + uri);
            }
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        HistoryDatabase db = HistoryDatabase.getInstance(getContext());
        long id = 0;

        // Single quotes are doubled so the name stays one SQL string literal: Rock 'n' Roll
        // becomes store_name = 'Rock ''n'' Roll'. Values must contain store_name, because its
        // value is dereferenced here.
        StringBuffer where = new StringBuffer();
        where.append("store_name" + " = " + "'"+ values.getAsString("store_name").replace("'", "''")+"'");

        Cursor query = query(contentUri, null, where.toString(), null, null);
        if (query.moveToFirst()) {
            id = query.getInt(query.getColumnIndex("_id"));
        }
        query.close();

        // An id of 0 means no row with this name was found; otherwise the existing id is returned
        // and nothing is inserted. A negative id from the insert is reported as 0 in the returned
        // URI.
        if(id == 0){
            id = db.insert("store", "", values);
        }
        uri = ContentUris.withAppendedId(uri, id < 0 ? 0 : id);
        getContext().getContentResolver().notifyChange(uri, null);
        return uri;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {

        SQLiteQueryBuilder sQLiteQueryBuilder = new SQLiteQueryBuilder();
        sQLiteQueryBuilder.setTables("store");
        switch (uriMatcher.match(uri)) {
            case STORE : {
                String order = "_id ASC";
                // Listing the table sorts by ascending _id when the sort order is null or empty; a
                // single-row query passes the caller's order through unchanged.
                if (sortOrder != null && !sortOrder.equals("")){
                    order = sortOrder;
                }
                sortOrder = order;
                break;
            }
            case STORE_ID : {
                sQLiteQueryBuilder.appendWhere("_id = " + uri.getPathSegments().get(1));
                break;
            }
            default: {
                throw new IllegalArgumentException("Unsupported URI: " + uri);
            }
        }

        HistoryDatabase db = HistoryDatabase.getInstance(getContext());
        Cursor c = db.query(sQLiteQueryBuilder, projection, selection, selectionArgs, sortOrder);
        // make sure that potential listeners are getting notified
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        // Updates are not supported
        return 0;
    }

}
