/*
 * Runnable that reads every pending item on the executor thread and hands the list to a callback
 * on the UI thread, logging the count and time taken.
 */
package com.sonyericsson.trackid.pendingsearch.db;

import com.sonyericsson.trackid.pendingsearch.PendingItem;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.ThreadUtils;

import java.util.List;

public class FindAll implements Runnable {

    private final PendingSearchDb.FindAllCallback mCallback;

    public FindAll(PendingSearchDb.FindAllCallback callback) {
        mCallback = callback;
    }

    /**
     * The Executor will use this as a SAM interface.
     */
    @Override
    public void run() {
        Log.d("Finding pending items");
        long start = System.currentTimeMillis();
        PendingSearchDatabaseHelper database = new PendingSearchDatabaseHelper();
        // Never null, because the helper returns an empty list when nothing is stored or the
        // database cannot be opened.
        final List<PendingItem> pendingItems = database.findAll();
        Log.d("Found " + pendingItems.size() + " pending items in the database in: " + (System.currentTimeMillis() -
                start) + " ms.");
        // Only the callback moves to the UI thread. The database read itself stays on the executor
        // thread.
        ThreadUtils.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mCallback.onSuccess(pendingItems);
            }
        });
    }

}
