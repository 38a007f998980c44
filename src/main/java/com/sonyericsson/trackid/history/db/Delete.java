package com.sonyericsson.trackid.history.db;

import com.sonyericsson.trackid.history.HistoryItem;
import com.velnenor.trackidcommon.util.Log;

/**
 * Deletes a {@link HistoryItem} from the database.
 */
class Delete implements Runnable {

    private HistoryItem mHistoryItem;

    /**
     * Default constructor that stores a HistoryItem.
     *
     * @param item the HistoryItem that should be deleted
     */
    Delete(HistoryItem item) {
        mHistoryItem = item;
    }

    @Override
    public void run() {
        // A null item is ignored.
        if (mHistoryItem != null) {
            Log.d("Deleting history item from database: "
                    + mHistoryItem.getTrackName());
            HistoryDatabaseHelper helper = new HistoryDatabaseHelper();
            // Rows are matched by id only, so an id of -1 from a failed save matches nothing.
            helper.delete(mHistoryItem.getDatabaseId());
        }
    }
}
