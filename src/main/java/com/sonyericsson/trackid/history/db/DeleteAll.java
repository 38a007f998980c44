package com.sonyericsson.trackid.history.db;

import com.velnenor.trackidcommon.util.Log;

/**
 * Deletes all {@link com.sonyericsson.trackid.history.HistoryItem}s contained within the local db.
 */
public class DeleteAll implements Runnable {
    @Override
    public void run() {
        Log.d("Deleting history from database");
        HistoryDatabaseHelper helper = new HistoryDatabaseHelper();
        // Removes every row, including the ones whose deleted flag is 1.
        helper.deleteAll();
    }
}
