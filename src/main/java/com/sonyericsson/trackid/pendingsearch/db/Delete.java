/*
 * Runnable that removes a batch of pending items from the pending-search table, issuing one delete
 * per item matched by its item id and logging the time taken.
 */
package com.sonyericsson.trackid.pendingsearch.db;

import com.sonyericsson.trackid.pendingsearch.PendingItem;
import com.velnenor.trackidcommon.util.Log;

import java.util.List;

public class Delete implements Runnable {

    private List<PendingItem> mPendingItems;

    public Delete(List<PendingItem> pendingItems) {
        mPendingItems = pendingItems;
    }

    /**
     * The Executor will use this as a SAM interface.
     */
    @Override
    public void run() {
        Log.d("Deleting " + mPendingItems.size() + " pending items from the database.");
        long start = System.currentTimeMillis();
        PendingSearchDatabaseHelper database = new PendingSearchDatabaseHelper();
        // Each delete opens and closes the database. An empty list does no deletes and logs zero
        // items.
        for (PendingItem pendingItem : mPendingItems) {
            database.delete(pendingItem.getItemId());
        }
        Log.d(mPendingItems.size() + " pending items deleted in " + (System.currentTimeMillis() - start) + "ms");
    }
}
