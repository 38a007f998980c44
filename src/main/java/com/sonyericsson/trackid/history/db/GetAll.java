/*
 * Loads every history row not flagged as deleted on the calling thread and hands the list to the
 * listener on the UI thread through ThreadUtils.runOnUiThread. The very first load in the process
 * sleeps 200 ms before querying, and a static flag keeps later loads from waiting.
 */
package com.sonyericsson.trackid.history.db;

import android.os.SystemClock;

import com.sonyericsson.trackid.history.HistoryItem;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.ThreadUtils;

import java.util.List;

/**
 * Gets all {@link HistoryItem}s that are not deleted
 * from the history db.
 */
class GetAll implements Runnable {

    private final HistoryDb.GetAllListener mListener;
    /**
     * Static, so it is shared by every GetAll instance; once the first run clears it, no later run
     * sleeps.
     */
    private static boolean sSleepToLetUiInitialize = true;

    /**
     * Default constructor that stores a {@link HistoryDb.GetAllListener}.
     *
     * @param listener the HistoryDb.GetAllListener
     */
    GetAll(HistoryDb.GetAllListener listener) {
        mListener = listener;
    }

    @Override
    public void run() {
        delayToLetUiInitialize();
        long start = Log.performanceEnter();
        long t = System.currentTimeMillis();
        HistoryDatabaseHelper helper = new HistoryDatabaseHelper();
        final List<HistoryItem> historyItems = helper.findAll();
        Log.d("History with size: " + historyItems.size() +
                " loaded in " + (System.currentTimeMillis() - t) + "ms");
        // The list is final so the inner Runnable can capture it, and the listener sees it on the
        // UI thread rather than on the thread that ran the query.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With a null listener the query still runs and is logged, but its result is
                // dropped.
                if (mListener != null) {
                    mListener.onSuccess(historyItems);
                    Log.d("history loaded callback made ");
                }
            }
        });
        Log.performanceExit(start);
    }

    private void delayToLetUiInitialize() {
        if (sSleepToLetUiInitialize) {
            SystemClock.sleep(200); // only delays the first load
            sSleepToLetUiInitialize = false;
        }
    }
}
