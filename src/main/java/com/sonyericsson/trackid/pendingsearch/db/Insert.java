/*
 * Runnable that stores one pending item as a new row in the pending-search table and logs how long
 * the insert took.
 */
package com.sonyericsson.trackid.pendingsearch.db;

import com.sonyericsson.trackid.pendingsearch.PendingItem;
import com.velnenor.trackidcommon.util.Log;

public class Insert implements Runnable {

    private PendingItem mPendingItem;

    public Insert(PendingItem pendingItem) {
        mPendingItem = pendingItem;
    }

    /**
     * The Executor will use this as a SAM interface.
     */
    @Override
    public void run() {
        Log.d("Inserting pending item");
        long start = System.currentTimeMillis();
        PendingSearchDatabaseHelper database = new PendingSearchDatabaseHelper();
        // The helper opens and closes the database around this single insert.
        database.save(mPendingItem);
        Log.d("Pending item inserted in: " + (System.currentTimeMillis() - start) + "ms");
    }
}
