package com.sonyericsson.trackid.history.provider;

import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;

import com.velnenor.trackidcommon.models.useractivity.UserActivityData;

import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This is a simple read only cursor that doesn't support fields unique on every
 * row.
 */
public abstract class AbstractHistoryCursor implements Cursor {

    /**
     * The proxy that will provide us the data.
     */
    private HistoryDataProxy mHistoryDataProxy;

    /**
     * A copy of the current history item, used for fast index access.
     */
    private UserActivityData mCurrentItemData;

    /**
     * It is assumed if this is set that it means we have a cursor with only one row.
     */
    private UserActivityData mSingleItemData;

    /**
     * The current index in the cursor.
     */
    private int mPosition;

    /**
     * A cached amount of how many items we have in this cursor.
     */
    private int mTotalCount;

    /**
     * The names of all the columns.
     */
    private String[] mColumnNames;

    /**
     * A list of all the databases observers currently registered to this cursor.
     */
    private CopyOnWriteArrayList<DataSetObserver> mDataSetObservers;

    /**
     * A list of all the content observers currently registered to this cursor.
     */
    private CopyOnWriteArrayList<ContentObserver> mContentObservers;

    /**
     * Special constructor for getting a cursor for one item only
     * @param projection The columns to use in the cursor
     * @param userActivity The user activity data to "fill" this single-item cursor with.
     */
    public AbstractHistoryCursor(String[] projection, UserActivityData userActivity) {
        // Both constructors reject a null or empty projection, so the column methods can always
        // index into mColumnNames.
        if (projection == null || projection.length == 0) {
            throw new IllegalArgumentException("Column names cannot be null or empty");
        }
        this.mColumnNames = projection;
        this.mHistoryDataProxy = null;
        // A non-null single item switches every navigation method into single-row mode. The proxy
        // stays null and is never touched on that path.
        this.mSingleItemData = userActivity;
        // -1 means "before first", as isBeforeFirst checks. A row must be moved to before any
        // value can be read.
        this.mPosition = -1;
        this.mTotalCount = 1;
        this.mContentObservers = new CopyOnWriteArrayList<ContentObserver>();
        this.mDataSetObservers = new CopyOnWriteArrayList<DataSetObserver>();
    }

    /**
     * Creates a default history cursor that will pick data from the given proxy.
     * Make sure the proxy has been initialized before handing it over to this cursor.
     *
     * @param projection The columns that will be available.
     * @param historyDataProxy The data provider to use by this cursor.
     */
    public AbstractHistoryCursor(String[] projection, HistoryDataProxy historyDataProxy) {
        if (projection == null || projection.length == 0) {
            throw new IllegalArgumentException("Column names cannot be null or empty");
        }
        this.mColumnNames = projection;
        this.mHistoryDataProxy = historyDataProxy;
        this.mSingleItemData = null;
        this.mPosition = -1;
        // The count is read once here, so the proxy must already be initialized. After that it is
        // refreshed only on each successful move through updateTotalCount.
        this.mTotalCount = mHistoryDataProxy.getTotalCount();
        this.mContentObservers = new CopyOnWriteArrayList<ContentObserver>();
        this.mDataSetObservers = new CopyOnWriteArrayList<DataSetObserver>();
    }

    /**
     * Verifies that every projected string exists in the collection of targets.
     *
     * @param targets The collection of target strings to verify against.
     * @param projection The collection of projected strings that needs
     *            validation.
     * @return The projection, unchanged.
     * @throws IllegalArgumentException if a projected string is not among the targets.
     */
    protected static String[] verifyProjection(String[] targets, String[] projection) {
        // A set makes each projection lookup constant time. Unlike getColumnIndex, this check is
        // case-sensitive: "_ID" is rejected where "_id" passes.
        HashSet<String> validColumns = new HashSet<String>();
        for (String column : targets) {
            validColumns.add(column);
        }
        for (String column : projection) {
            if (!validColumns.contains(column)) {
                // The first unknown column aborts the whole projection. An empty projection passes
                // here, but the constructor then rejects it.
                throw new IllegalArgumentException();
            }
        }
        return projection;
    }

    /**
     * Subclasses must implement this in order to tell us what is at the given index.
     *
     * @param userActivity The history item to get the column data from.
     * @param index The index this value should be from.
     * @param column The column we should fetch data for.
     * @return the string representation of the data we want for this column and this index.
     */
    protected abstract String getValue(UserActivityData userActivity, int index, String column);

    /**
     * Subclasses must implement this in order to tell us what data type to expect at the given
     * column index.
     * @see FIELD_TYPE_BLOB
     * @see FIELD_TYPE_FLOAT
     * @see FIELD_TYPE_INTEGER
     * @see FIELD_TYPE_NULL
     * @see FIELD_TYPE_STRING
     * 
     * @param i index of the column to find data type for
     * 
     * @return The column's data type.
     */
    @Override
    public abstract int getType(int i);

    /**
     * Closes the cursor. Nothing needs to be released.
     */
    @Override
    public void close() {
    }

    /**
     * Copies the data of a string column into a character array.
     *
     * @param i The string column to be copied.
     * @param charArrayBuffer The buffer to be used.
     */
    @Override
    public void copyStringToBuffer(int i, CharArrayBuffer charArrayBuffer) {
        // This always throws, so callers need getString instead of a CharArrayBuffer.
        throw new UnsupportedOperationException();
    }

    /**
     * Deactivates the current cursor. Nothing needs to be released.
     */
    @Override
    public void deactivate() {
    }

    /**
     * Returns a byte array presenting the data of a column.
     *
     * @param i This is the column index.
     *
     * @return A byte array of the data specified by i.
     */
    @Override
    public byte[] getBlob(int i) {
        // Bytes use the platform default charset. A null string, as when no row is loaded yet,
        // ends in a NullPointerException here.
        return getString(i).getBytes();
    }

    /**
     * Returns the number of columns in the current cursor.
     *
     * @return Number of columns in the cursor.
     */
    @Override
    public int getColumnCount() {
        return mColumnNames.length;
    }

    /**
     * Returns the index column of a column name. It is case-insensitive.
     *
     * @param s The name of the column.
     *
     * @return The column's index.
     */
    @Override
    public int getColumnIndex(String s) {
        // This is a linear, case-insensitive scan where the first match wins, so "_ID" finds
        // "_id". A null name matches nothing and gives -1.
        for (int i = 0; i < mColumnNames.length; i++) {
            if (mColumnNames[i].equalsIgnoreCase(s)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the index column of a column name. It is case-insensitive. It throws an exception if
     * a column name does not exist.
     *
     * @param s The column's name.
     *
     * @return The column's index.
     * 
     * @throws IllegalArgumentException if s is not a column name in this cursor.
     */
    @Override
    public int getColumnIndexOrThrow(String s) throws IllegalArgumentException {
        int index = getColumnIndex(s);
        if (index == -1) {
            throw new IllegalArgumentException();
        }
        return index;
    }

    /**
     * Returns the column name of a specific index.
     *
     * @param i This is the column id.
     *
     * @return The column name for a specific id or null if i is greater than
     *         the number of columns or less than zero.
     */
    @Override
    public String getColumnName(int i) {
        // An out-of-range index gives null instead of throwing. getString then passes a null
        // column on to getValue.
        if (i < 0 || i >= mColumnNames.length) {
            return null;
        } else {
            return mColumnNames[i];
        }
    }

    /**
     * Returns the column names in a String array.
     *
     * @return An array of all the column names.
     */
    @Override
    public String[] getColumnNames() {
        return mColumnNames;
    }

    /**
     * Returns the total number of rows in the cursor.
     *
     * @return Total number of rows in the cursor.
     */
    @Override
    public int getCount() {
        // The single item takes precedence over the cached proxy count.
        if (this.mSingleItemData != null) {
            return 1;
        } else {
            return mTotalCount;
        }
    }

    /**
     * Returns the value of the requested column as a double.
     *
     * @param i This is the column index.
     *
     * @return The value of the column as a double.
     */
    @Override
    public double getDouble(int i) {
        // The numeric getters parse the string form. A null or non-numeric value throws instead of
        // returning 0.
        return Double.parseDouble(getString(i));
    }

    /**
     * Returns a Bundle object which may contain additional information about
     * the contents of the cursor. If a ContentProvider does not support
     * extras, it returns Bundle.EMPTY.
     *
     * @return Empty Bundle.
     */
    @Override
    public Bundle getExtras() {
        return Bundle.EMPTY;
    }

    /**
     * Returns the value of a column as a float value.
     *
     * @param i This is the column index.
     *
     * @return The float representation of the data in the specified column.
     */
    @Override
    public float getFloat(int i) {
        return Float.parseFloat(getString(i));
    }

    /**
     * Returns the value of a column as a int value.
     *
     * @param i This is the column index.
     *
     * @return The integer representation of the data in the specified column.
     */
    @Override
    public int getInt(int i) {
        // For "_id" at position 3, getString gives "3" and this returns 3.
        return Integer.parseInt(getString(i));
    }

    /**
     * Returns the value of a column as a long value.
     *
     * @param i This is the column index.
     *
     * @return The long representation of the data in the specified column.
     */
    @Override
    public long getLong(int i) {
        return Long.parseLong(getString(i));
    }

    /**
     * Returns the notification URI of this cursor, which is always null.
     *
     * @return Always null.
     */
    @Override
    public Uri getNotificationUri() {
        return null;
    }

    /**
     * Returns the current index in the cursor.
     *
     * @return The current index position.
     */
    @Override
    public int getPosition() {
        return mPosition;
    }

    /**
     * Returns the value of a column as a short value.
     *
     * @param i This is the column index.
     *
     * @return The short representation of the data in the specified column.
     */
    @Override
    public short getShort(int i) {
        // A value outside the short range, such as "40000", throws NumberFormatException.
        return Short.parseShort(getString(i));
    }

    /**
     * Returns the value of a column as a String object.
     *
     * @param i This is the column index.
     *
     * @return The String representation of the data in the specified column or
     *         null if no data.
     */
    @Override
    public String getString(int i) {
        // isNull is always false in this class, so this only matters if a subclass overrides it.
        if (isNull(i)) {
            throw new NullPointerException();
        }
        String value;
        if (mSingleItemData != null) {
            // A single-row cursor always passes index 0, whatever mPosition holds.
            value = getValue(mSingleItemData, 0, getColumnName(i));
        } else if (mCurrentItemData != null) {
            // mCurrentItemData is filled only by the move methods. Before the first move it is
            // null, so the value is null.
            value = getValue(mCurrentItemData, mPosition, getColumnName(i));
        } else {
            value = null;
        }
        return value;
    }

    /**
     * Returns the extra information status of the cursor. The extra information
     * is UI specific, and not general data used by the application. If it
     * returns true methods , onMove(int, int), should be called whenever the
     * extras change. This method always returns false.
     *
     * @return False.
     */
    @Override
    public boolean getWantsAllOnMoveCalls() {
        return false;
    }

    /**
     * Returns if the cursor is after the last row in the result. Returns false
     * if the cursor is empty.
     *
     * @return If the cursor is after the last row in the result.
     */
    @Override
    public boolean isAfterLast() {
        if (mSingleItemData != null) {
            // A single-row cursor has exactly one valid position, 0.
            return mPosition > 0;
        }
        // At the start position -1, this is false even for an empty cursor, since -1 >= 0 fails.
        return mPosition >= mTotalCount;
    }

    /**
     * Returns if the cursor is before the first row in the result.
     *
     * @return If the current cursor index is before the first row in the
     *         result.
     */
    @Override
    public boolean isBeforeFirst() {
        // Only the constructors set -1, and no move goes below 0, so after the first successful
        // move this stays false.
        return mPosition == -1;
    }

    /**
     * Returns if the cursor is closed. This cursor is never closed, so it always returns false.
     *
     * @return If the cursor is closed. In this case it always returns false.
     */
    @Override
    public boolean isClosed() {
        return false;
    }

    /**
     * Returns if the cursor is at the first result.
     *
     * @return Returns true if the cursor index is in the first position.
     */
    @Override
    public boolean isFirst() {
        return mPosition == 0;
    }

    /**
     * Returns if the cursor is at the last result.
     *
     * @return Returns true if the cursor is at the last result.
     */
    @Override
    public boolean isLast() {
        if (mSingleItemData != null) {
            return mPosition == 0;
        }
        return mPosition == mTotalCount - 1;
    }

    /**
     * Returns if the result in the column is null.
     * <br/>
     * Note: This method always returns false.
     *
     * @param i This is the column index.
     *
     * @return Always false.
     */
    @Override
    public boolean isNull(int i) {
        // All data could potentially be null, the fetching of data will take care of that for us
        return false;
    }

    /**
     * Moves the cursor index a relative amount of index from the current index.
     *
     * @param i This is the movement displacement.
     *
     * @return See {@link #moveToPosition(int)}
     */
    @Override
    public boolean move(int i) {
        // The bounds come from moveToPosition. For example, move(-3) from position 2 asks for -1,
        // fails, and leaves the position unchanged.
        return moveToPosition(mPosition + i);
    }

    /**
     * Moves the cursor to the first index.
     * 
     * @return Returns true if the cursor was moved to the first position, false if the cursor is
     *         empty.
     */
    @Override
    public boolean moveToFirst() {
        // A single-row cursor needs no fetch: its data is already held.
        if (mSingleItemData != null) {
            mPosition = 0;
        } else if (mTotalCount > 0) {
            mPosition = 0;
            // The row is fetched before the count is refreshed, so the index was checked against
            // the previous count.
            mCurrentItemData = mHistoryDataProxy.getHistoryItem(mPosition);
            // A changed count only notifies content observers. The position and the fetched item
            // are left as they are.
            updateTotalCount(mHistoryDataProxy.getTotalCount());
        } else {
            return false;
        }
        return true;
    }

    /**
     * Moves the cursor to the last index.
     * 
     * @return Returns true if the cursor was moved to the last position, false if the cursor is
     *         empty.
     */
    @Override
    public boolean moveToLast() {
        if (mSingleItemData != null) {
            mPosition = 0;
        } else if (mTotalCount > 0) {
            // The last index comes from the cached count: 5 rows give index 4.
            mPosition = mTotalCount - 1;
            mCurrentItemData = mHistoryDataProxy.getHistoryItem(mPosition);
            updateTotalCount(mHistoryDataProxy.getTotalCount());
        } else {
            return false;
        }
        return true;
    }

    /**
     * Moves the cursor to the next index.
     * 
     * @return Returns true if the cursor was moved to the next position, false if it wasn't
     *         possible to move.
     */
    @Override
    public boolean moveToNext() {
        if (mSingleItemData != null) {
            // For a single row, the first call moves from -1 to 0 and every later call reports no
            // next row.
            if (mPosition == -1) {
                mPosition = 0;
            } else {
                return false;
            }
        } else if (mPosition < mTotalCount - 1) {
            mPosition++;
            mCurrentItemData = mHistoryDataProxy.getHistoryItem(mPosition);
            updateTotalCount(mHistoryDataProxy.getTotalCount());
        } else {
            return false;
        }
        return true;
    }

    /**
     * Moves the cursor to the specific index.
     *
     * @param i This is the requested index.
     *
     * @return True If it was possible to move to requested index.
     */
    @Override
    public boolean moveToPosition(int i) {
        if (mSingleItemData != null) {
            if (i == 0) {
                mPosition = 0;
            } else {
                return false;
            }
        } else if (i >= 0 && i < mTotalCount) {
            mPosition = i;
            mCurrentItemData = mHistoryDataProxy.getHistoryItem(mPosition);
            updateTotalCount(mHistoryDataProxy.getTotalCount());
        } else {
            return false;
        }
        return true;
    }

    /**
     * Moves the cursor to the previous index.
     *
     * @return Returns true if the cursor was moved to the previous position, false if it wasn't
     *         possible to move.
     */
    @Override
    public boolean moveToPrevious() {
        // A single-row cursor never moves back, and positions 0 or -1 have nothing before them.
        if (mSingleItemData == null && mTotalCount > 0 && mPosition > 0) {
            mPosition--;
            mCurrentItemData = mHistoryDataProxy.getHistoryItem(mPosition);
            updateTotalCount(mHistoryDataProxy.getTotalCount());
            return true;
        }
        return false;
    }

    /**
     * Registers a ContentObserver.
     *
     * @param contentObserver The new ContentObserver.
     */
    @Override
    public void registerContentObserver(ContentObserver contentObserver) {
        // The contains check keeps each observer in the list at most once, so registering twice
        // does not double notifications.
        if (!mContentObservers.contains(contentObserver)) {
            mContentObservers.add(contentObserver);
        }
    }

    /**
     * Registers a DataSetObserver.
     *
     * @param dataSetObserver The new DataSetObserver.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver dataSetObserver) {
        if (!mDataSetObservers.contains(dataSetObserver)) {
            mDataSetObservers.add(dataSetObserver);
        }
    }

    /**
     * Requeries the cursor. This do not support requerying, returns always false.
     *
     * @return Always false since it is not possible to requery the cursor.
     */
    @Override
    public boolean requery() {
        return false;
    }

    /**
     * This is an open ended communication channel between the provider's backend and a cursor front
     * end. This use is not supported in this cursor.
     * @param extras Ignored.
     * 
     * @return Empty Bundle
     */
    @Override
    public Bundle respond(Bundle extras) {
        return Bundle.EMPTY;
    }

    /**
     * Setting extras is not supported (getExtras always gives an empty Bundle), so this method
     * throws an UnsupportedOperationException.
     *
     * @param extras No action.
     */
    @Override
    public void setExtras(Bundle extras) {
        throw new UnsupportedOperationException();
    }

    /**
     * Set a broadcast URI receiver for handling content changes. This is not
     * supported, so this method throws an UnsupportedOperationException.
     *
     * @param cr No action.
     * @param u No action.
     */
    @Override
    public void setNotificationUri(ContentResolver cr, Uri u) {
        // Always throws, because this cursor cannot be tied to a ContentResolver notification URI.
        throw new UnsupportedOperationException();
    }

    /**
     * Unregisters the content observer.
     *
     * @param contentObserver The ContentObserver to be removed.
     */
    @Override
    public void unregisterContentObserver(ContentObserver contentObserver) {
        // Removing an observer that was never registered has no effect.
        mContentObservers.remove(contentObserver);

    }

    /**
     * Unregisters the dataSetObserver.
     *
     * @param dataSetObserver The DataSetObserver to be removed.
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
        mDataSetObservers.remove(dataSetObserver);
    }

    /**
     * Notifies all the content observers that something changed on this cursor.
     */
    private void notifyContentObservers() {
        for (ContentObserver observer : mContentObservers) {
            // Observers are told the change came from this cursor itself.
            observer.onChange(true);
        }
    }

    /**
     * Notifies all the data set observers that something changed on this cursor.
     */
    private void notifyDataSetObservers() {
        for (DataSetObserver observer : mDataSetObservers) {
            observer.onChanged();
        }
    }

    /**
     * Updates our local data and notifies anyone interested in the updates.
     * @param newTotalCount The new total count of items in the cursor.
     */
    private void updateTotalCount(int newTotalCount) {
        // Observers are notified only when the count actually differs. Data set observers are not
        // notified from here.
        if (mTotalCount != newTotalCount) {
            this.mTotalCount = newTotalCount;
            notifyContentObservers();
        }
    }

}
