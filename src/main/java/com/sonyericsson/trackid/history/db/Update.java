package com.sonyericsson.trackid.history.db;

import com.sonyericsson.trackid.history.HistoryItem;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.ThreadUtils;

/**
 * Updates a {@link HistoryItem} in the
 * SQLiteDatabase running on a different thread.
 */
class Update implements Runnable {

    private HistoryDb.UpdateListener listener;
    private HistoryItem historyItem;
    private HistoryItem clonedItem;

    /**
     * Default constructor that stores a {@link HistoryItem},
     * a cloned version of it and a {@link HistoryDb.UpdateListener}.
     *
     * @param item the HistoryItem
     * @param l the UpdateListener
     */
    Update(HistoryItem item, HistoryDb.UpdateListener l) {
        listener = l;
        historyItem = item;
        // The clone is taken at queue time; item must not be null.
        clonedItem = (HistoryItem) item.clone();
    }

    @Override
    public void run() {
        long t = System.currentTimeMillis();
        // The id is read at run time because a Create queued earlier sets it on the original only
        // when it runs.
        clonedItem.setDatabaseId(historyItem.getDatabaseId());
        HistoryDatabaseHelper helper = new HistoryDatabaseHelper();
        helper.update(clonedItem);
        if (listener != null) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The listener gets the caller's original item, not the clone, on the UI
                    // thread.
                    listener.onCompletion(historyItem);
                }
            });
        }
        Log.d("Item updated in: " + (System.currentTimeMillis() - t));
    }
}
