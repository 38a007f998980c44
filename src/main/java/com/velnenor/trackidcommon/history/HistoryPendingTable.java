package com.velnenor.trackidcommon.history;

import android.content.ContentValues;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.velnenor.trackidcommon.models.useractivity.PendingItem;

/**
 * Column names and SQL builders for the history_pending table: recordings that wait to be
 * identified (their fingerprint and when they were saved). Only static members.
 */
public class HistoryPendingTable implements BaseColumns {

    public static final String TABLE_NAME = "history_pending";

    public static final String PENDING_ID = "pending_id";
    public static final String PENDING_FINGERPRINT = "pending_finger";
    public static final String PENDING_TIMESTAMP = "pending_timestamp";

    private HistoryPendingTable() {
    }

    /**
     * IF NOT EXISTS: running it on an existing table changes nothing.
     */
    public static String createTable() {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(");
        sql.append(_ID + " integer primary key autoincrement, ");
        sql.append(PENDING_ID + " text not null unique, ");
        sql.append(PENDING_FINGERPRINT + " blob, ");
        sql.append(PENDING_TIMESTAMP + " text not null");
        sql.append(");");
        return sql.toString();
    }

    public static String dropTable() {
        return "DROP TABLE IF EXISTS " + TABLE_NAME;
    }

    /**
     * Returns null when item is null.
     */
    public static ContentValues createInsert(PendingItem item) {
        ContentValues values = null;
        if (item != null) {
            values = new ContentValues();
            values.put(PENDING_ID, item.id);
            values.put(PENDING_FINGERPRINT, item.fingerprint);
            values.put(PENDING_TIMESTAMP, item.timestamp);
        }
        return values;
    }

    /**
     * A null or empty id gives an empty string, meaning no filter; otherwise a selection with one
     * ? placeholder, for the id given by {@link #createWhereArgs(String)}.
     */
    public static String createWhere(String id) {
        String where = "";
        if (!TextUtils.isEmpty(id)) {
            where = TABLE_NAME + "." + PENDING_ID + " = ?";
        }
        return where;
    }

    /**
     * The selection arguments for {@link #createWhere(String)}: null for a null or empty id.
     */
    public static String[] createWhereArgs(String id) {
        return TextUtils.isEmpty(id) ? null : new String[] {id};
    }
}
