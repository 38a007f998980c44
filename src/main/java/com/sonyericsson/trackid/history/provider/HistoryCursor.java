package com.sonyericsson.trackid.history.provider;

import android.annotation.SuppressLint;

import com.velnenor.trackidcommon.models.useractivity.UserActivityData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * This is a simple read only cursor that doesn't support fields unique on every row.
 */
public class HistoryCursor extends AbstractHistoryCursor {

    /**
     * This order sets the column indexes when no projection is given, and verifyProjection checks
     * requested columns against this list.
     */
    static final String[] DEFAULT_PROJECTION = new String[]{
            HistoryConstants.History.Columns._ID,
            HistoryConstants.History.Columns.TRACK_TITLE,
            HistoryConstants.History.Columns.ARTIST_TITLE,
            HistoryConstants.History.Columns.ALBUM_TITLE,
            HistoryConstants.History.Columns.TRACK_DURATION,
            HistoryConstants.History.Columns.MATCH_DATE,
            HistoryConstants.History.Columns.ARTWORK_ID};

    private HashMap<String, Integer> mDataTypes;
    private SimpleDateFormat mDateFormat;

    /**
     * Creates a default history cursor that will pick data from the given proxy.
     * Make sure the proxy has been initialized before handing it over to this cursor.
     *
     * @param historyDataProxy the data provider to use by this cursor.
     */
    public HistoryCursor(HistoryDataProxy historyDataProxy) {
        super(DEFAULT_PROJECTION, historyDataProxy);
        init();
    }

    /**
     * Creates a default history cursor that will pick data from the given proxy.
     * Make sure the proxy has been initialized before handing it over to this cursor.
     *
     * @param projection The columns that will be available
     * @param historyDataProxy the data provider to use by this cursor.
     */
    public HistoryCursor(String[] projection, HistoryDataProxy historyDataProxy) {
        // The projection is validated before super runs. An unknown column throws
        // IllegalArgumentException, and a null array throws NullPointerException inside the loop.
        super(verifyProjection(DEFAULT_PROJECTION, projection), historyDataProxy);
        init();
    }

    /**
     * Special constructor for getting a cursor for one item only
     * @param historyItem the user activity data to "fill" this single-item cursor with.
     */
    public HistoryCursor(UserActivityData historyItem) {
        super(DEFAULT_PROJECTION, historyItem);
        init();
    }

    /**
     * Special constructor for getting a cursor for one item only.
     * @param projection The columns that will be available.
     * @param historyItem the user activity data to "fill" this single-item cursor with.
     */
    public HistoryCursor(String[] projection, UserActivityData historyItem) {
        super(verifyProjection(DEFAULT_PROJECTION, projection), historyItem);
        init();
    }

    /**
     * Setup private fields.
     */
    @SuppressLint("SimpleDateFormat")
    private void init() {
        mDataTypes = new HashMap<String, Integer>();
        mDataTypes.put(HistoryConstants.History.Columns._ID, FIELD_TYPE_INTEGER);
        mDataTypes.put(HistoryConstants.History.Columns.TRACK_TITLE, FIELD_TYPE_STRING);
        mDataTypes.put(HistoryConstants.History.Columns.ARTIST_TITLE, FIELD_TYPE_STRING);
        mDataTypes.put(HistoryConstants.History.Columns.ALBUM_TITLE, FIELD_TYPE_STRING);
        mDataTypes.put(HistoryConstants.History.Columns.TRACK_DURATION, FIELD_TYPE_STRING);
        mDataTypes.put(HistoryConstants.History.Columns.MATCH_DATE, FIELD_TYPE_STRING);
        mDataTypes.put(HistoryConstants.History.Columns.ARTWORK_ID, FIELD_TYPE_STRING);
        // SimpleDateFormat is not thread-safe, so each cursor owns its own instance. "Z" yields a
        // numeric offset such as +0100.
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
    }

    /**
     * Return the data type of the targeted column.
     * @param i targeted column index
     * @see FIELD_TYPE_BLOB
     * @see FIELD_TYPE_FLOAT
     * @see FIELD_TYPE_INTEGER
     * @see FIELD_TYPE_NULL
     * @see FIELD_TYPE_STRING
     *
     * @return the data type of the targeted column, or -1 if unknown
     */
    @Override
    public int getType(int i) {
        String column = getColumnName(i);
        int type = -1;
        // An unknown column, including the null from an out-of-range index, gives -1 instead of a
        // FIELD_TYPE_* constant.
        if (mDataTypes.containsKey(column)) {
            type = mDataTypes.get(column);
        }
        return type;
    }

    /**
     * An unrecognized column gives null. Matching is case-insensitive, like getColumnIndex.
     */
    @Override
    protected String getValue(UserActivityData historyItem, int pos, String column) {
        String value = null;
        if (HistoryConstants.History.Columns._ID.equalsIgnoreCase(column)) {
            // _id is the row position, so the third row gives "2". A single-item cursor always
            // gives "0".
            value = Integer.toString(pos);
        } else if (HistoryConstants.History.Columns.TRACK_TITLE.equalsIgnoreCase(column)) {
            value = historyItem.object.track;
        } else if (HistoryConstants.History.Columns.ARTIST_TITLE.equalsIgnoreCase(column)) {
            value = historyItem.object.artist;
        } else if (HistoryConstants.History.Columns.ALBUM_TITLE.equalsIgnoreCase(column)) {
            value = historyItem.source.name;
        } else if (HistoryConstants.History.Columns.TRACK_DURATION.equalsIgnoreCase(column)) {
            // A missing duration leaves the value null.
            if (historyItem.object.duration != null) {
                value = historyItem.object.duration.toString();
            }
        } else if (HistoryConstants.History.Columns.MATCH_DATE.equalsIgnoreCase(column)) {
            // published is read as milliseconds since the epoch and formatted in the default time
            // zone.
            value = mDateFormat.format(new Date(historyItem.published));
        } else if (HistoryConstants.History.Columns.ARTWORK_ID.equalsIgnoreCase(column)) {
            // The artwork id equals the row position, so Artworks.getUriWithId gives
            // coverart/<pos>. That URI is served as COVER_ART_ID, which looks the item up by the
            // same position.
            value = Integer.toString(pos);
        }
        return value;
    }
}
