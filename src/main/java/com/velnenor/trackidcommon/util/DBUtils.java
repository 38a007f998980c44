package com.velnenor.trackidcommon.util;

import android.database.Cursor;
import android.database.MatrixCursor;

public class DBUtils {
    private static String TAG = DBUtils.class.getSimpleName();

    /**
     * Moves a cursor into an in memory db and returns a cursor object.
     * This is done to prevent running out of window memory on devices that have problems with the cursor window memory
     *
     * @param dbCursor the cursor to copy; it is closed afterwards
     * @return a cursor object.
     */
    public static Cursor copyCursor(Cursor dbCursor) {
        MatrixCursor outCursor = null;

        if (dbCursor != null) {
            String[] columnNames = dbCursor.getColumnNames();
            outCursor = new MatrixCursor(columnNames);
            // Rewinds even a partly read cursor. The count check keeps an empty cursor from adding
            // a blank row.
            dbCursor.moveToFirst();
            if (dbCursor.getCount() > 0) {
                do {
                    MatrixCursor.RowBuilder builder = outCursor.newRow();
                    for (int i = 0; i < columnNames.length; i++) {

                        switch (dbCursor.getType(i)) {
                            case Cursor.FIELD_TYPE_BLOB:

                                try {
                                    builder.add(dbCursor.getBlob(i));

                                } catch (Exception e) { //If we ever get a out of window memory exception then it could be nice to know which column that caused it.
                                    Log.e(e.toString());
                                    builder.add(null);
                                }
                                break;
                            default:
                                builder.add(dbCursor.getString(i));
                        }

                    }
                } while (dbCursor.moveToNext());
            }

            // The source cursor is closed here, so the caller must not use it afterwards.
            dbCursor.close();
        }
        return outCursor;
    }
}
