/*
 * Keeps a small SQLite table that maps rounded coordinate keys to a place-name string, and stamps
 * each row with the time it was written. Public calls synchronize on the instance and turn
 * latitude and longitude into a text key. They then go through private helpers that each open the
 * database, run one statement and close it again. A lookup returns a stored name only while the
 * row is younger than thirty days. A write inserts a new row, or, when the key already exists,
 * replaces the name and refreshes the timestamp, and clearing deletes every row.
 */
package com.sonyericsson.trackid.location;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;

import com.velnenor.trackidcommon.util.AppContext;
import com.velnenor.trackidcommon.util.Log;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class GeoCache extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "location.db";
    private static final String TABLE_NAME = "geocache";
    private static final String COLUMN_TIMESTAMP = "timestamp";
    private static final String COLUMN_COORDINATES = "coordinates";
    private static final String COLUMN_LOCATION = "location";
    /**
     * Maximum age of a row that getLocation will serve; thirty days is 2,592,000,000 ms.
     */
    private static final long THIRTY_DAYS_IN_MILLIS = TimeUnit.DAYS.toMillis(30);

    public GeoCache() {
        // Database version 1 with no cursor factory; onCreate runs the first time the file is
        // opened and the table does not exist yet.
        super(AppContext.get(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = createTableSql();
        Log.d("Creating table: " + sql);
        db.execSQL(sql);
    }

    @NonNull
    private String createTableSql() {
        Log.d("createTable");
        // The coordinate key is the primary key, so there is at most one row per key, which is why
        // addLocation must choose between insert and update; the name column rejects null.
        String sql = "create table if not exists "
                + TABLE_NAME
                + "("
                + COLUMN_COORDINATES + " text primary key, "
                + COLUMN_LOCATION + " text not null, "
                + COLUMN_TIMESTAMP + " long"
                + ")";
        return sql;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public String getLocation(double latitude, double longitude) {
        // This is the same lock the synchronized methods take, so a lookup never interleaves with
        // an add, update or clear on this instance.
        synchronized (this) {
            String result = null;
            LocationItem locationItem = find(locationToString(latitude, longitude));
            // A row past its thirty-day window is treated like a miss and left in the table; the
            // next addLocation for the same key overwrites it.
            if (locationItem != null && isValid(locationItem)) {
                result = locationItem.location;
            }
            return result;
        }
    }

    /**
     * Looks up first because the key is a primary key and a plain insert of an existing key would
     * be rejected; holding the lock across find and add or update keeps two callers from both
     * inserting the same key.
     */
    public synchronized void addLocation(double latitude, double longitude, String location) {
        String id = locationToString(latitude, longitude);
        LocationItem mapItem = find(id);
        if (mapItem == null) {
            add(id, location);
        } else {
            update(id, location);
        }
    }

    public synchronized void clear() {
        SQLiteDatabase database = getWritableDatabase();
        if (database != null) {
            // A null where clause deletes all rows; the return value is the number of rows
            // removed.
            int result = database.delete(TABLE_NAME, null, null);
            Log.d("Database clear result " + result);
            database.close();
        } else {
            Log.w("Could not get a writable database. Something is probably wrong with the "
                    + "database.");
        }
    }

    private LocationItem find(String id) {
        LocationItem result = null;
        SQLiteDatabase database = getWritableDatabase();
        if (database != null) {
            // The limit means the loop below runs at most once; when no row matches, result stays
            // null, which callers read as a cache miss.
            String query = "select * from " + TABLE_NAME
                    + " where " + COLUMN_COORDINATES + " = \"" + id + "\""
                    + " limit 1";
            Cursor cursor = database.rawQuery(query, null);
            while (cursor.moveToNext()) {
                result = new LocationItem(id);
                result.location = cursor.getString(cursor.getColumnIndex(COLUMN_LOCATION));
                result.timestamp = cursor.getLong(cursor.getColumnIndex(COLUMN_TIMESTAMP));
                Log.d("found location in cache: " + result.toString());
            }
            cursor.close();
            // Each helper closes the database it opened, so the next helper call opens it afresh.
            database.close();
        } else {
            Log.e("Could not get a writable database. Something is probably wrong with the "
                    + "database.");
        }
        return result;
    }

    private void add(String id, String location) {
        SQLiteDatabase database = getWritableDatabase();
        if (database != null) {
            ContentValues values = createContentValues(id, location);
            long result = database.insert(TABLE_NAME, null, values);
            // insert returns -1 when the row is rejected, for example when location is null and
            // the not-null constraint applies; the failure is only logged.
            if (result == -1) {
                Log.e("Could not insert row to database.");
            }
            database.close();
        } else {
            Log.e("Could not get a writable database. Something is probably wrong with the "
                    + "database.");
        }
    }

    private void update(String id, String location) {
        SQLiteDatabase database = getReadableDatabase();
        if (database != null) {
            // Passing a null id leaves the key column out of the values, so only the name and
            // timestamp of the matched row change.
            ContentValues values = createContentValues(null, location);
            String selection = COLUMN_COORDINATES + " = ?";
            String[] selectionArgs = {id};
            int result = database.update(TABLE_NAME, values, selection, selectionArgs);
            Log.d("Updated item, result: " + result);
            // Zero rows changed means no row had this key; it is logged and otherwise ignored.
            if (result == 0) {
                Log.e("Could not update item in database: " + id);
            }
            database.close();
        } else {
            Log.e("Could get a writable database. The item with id " + id + " could not be "
                    + "updated.");
        }
    }

    @NonNull
    private ContentValues createContentValues(String id, String location) {
        ContentValues values = new ContentValues();
        if (id != null) {
            values.put(COLUMN_COORDINATES, id);
        }
        values.put(COLUMN_LOCATION, location);
        // Every write stamps the current time, so updating a key restarts its thirty-day window.
        values.put(COLUMN_TIMESTAMP, System.currentTimeMillis());
        return values;
    }

    private boolean isValid(LocationItem locationItem) {
        // Example: a row written at time T is served while now is before T + 2,592,000,000 ms and
        // is treated as stale from that instant on.
        long minValid = locationItem.timestamp + THIRTY_DAYS_IN_MILLIS;
        return System.currentTimeMillis() < minValid;
    }

    /**
     * Builds the key from the first six characters of each value's decimal text, so nearby points
     * share a row: 59.329323 and 18.068581 give "59.329,18.068", -12.3456 keeps only "-12.34", and
     * 5.0 stays "5.0" because shorter text is kept whole.
     */
    private String locationToString(double latitude, double longitude) {
        String lat6decimals = String.valueOf(latitude).substring(0, Math.min(
                String.valueOf(latitude).length(), 6));
        String lng6decimals = String.valueOf(longitude).substring(0, Math.min(
                String.valueOf(longitude).length(), 6));
        return lat6decimals + "," + lng6decimals;
    }

    /**
     * Writes every row to the debug log, followed by the number of rows.
     */
    private void logDB() {
        SQLiteDatabase database = getWritableDatabase();
        if (database != null) {
            Cursor cursor = database.rawQuery("select * from " + TABLE_NAME, null);
            Log.d("DB - start");
            int count = 0;
            while (cursor.moveToNext()) {
                LocationItem it = new LocationItem(cursor.getString(cursor.getColumnIndex
                        (COLUMN_COORDINATES)));
                it.location = cursor.getString(cursor.getColumnIndex
                        (COLUMN_LOCATION));
                it.timestamp = cursor.getLong(cursor.getColumnIndex(COLUMN_TIMESTAMP));
                Log.d(it.toString());
                ++count;
            }
            Log.d("DB - end, entries: " + count);
            cursor.close();
            database.close();
        }
    }

    /**
     * Row holder filled by find and logDB; toString prints the key, the name and the timestamp as
     * a date and time in the default time zone.
     */
    private class LocationItem {
        private String location;
        private long timestamp;
        private String coordinatesString;

        public LocationItem(String coordinatesString) {
            this.coordinatesString = coordinatesString;
        }

        @Override
        public String toString() {
            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
            Date date = new Date(timestamp);
            String dateFormatted = format.format(date);
            return coordinatesString + " " + location + " " + dateFormatted;
        }
    }
}
