package com.sonyericsson.trackid.history.db;

import com.sonyericsson.trackid.history.HistoryItem;
import com.velnenor.trackidcommon.util.Log;

/**
 * Saves a {@link HistoryItem} in the database and copies the resulting database id
 * back to the original item.
 */
class Create implements Runnable {

    /**
     * Caller's item; only its database id is written, once the save has run.
     */
    private HistoryItem mHistoryItem;
    private HistoryItem mClonedItem;

    /**
     * Default constructor that stores a HistoryItem and a cloned version of it.
     *
     * @param item the HistoryItem
     */
    Create(HistoryItem item) {
        mHistoryItem = item;
        if (item != null) {
            // The save works on this clone, not on the caller's object. A null item leaves no
            // clone.
            mClonedItem = (HistoryItem) item.clone();
        }
    }

    @Override
    public void run() {
        long t = System.currentTimeMillis();
        HistoryDatabaseHelper helper = new HistoryDatabaseHelper();
        helper.save(mClonedItem);
        // save() sets the id on the clone, or -1 on failure; copying it back lets a later Update
        // find the row.
        mHistoryItem.setDatabaseId(mClonedItem.getDatabaseId());
        Log.d("history item: " + mHistoryItem.getTrackName() + " created in: "
                + (System.currentTimeMillis() - t) + " ms.");
    }
}
