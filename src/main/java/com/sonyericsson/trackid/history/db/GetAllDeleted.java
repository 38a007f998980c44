/*
 * Loads the history rows flagged as deleted and delivers them to the listener on the UI thread,
 * following the same pattern as GetAll but with no initial delay.
 */
package com.sonyericsson.trackid.history.db;

import com.sonyericsson.trackid.history.HistoryItem;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.ThreadUtils;

import java.util.List;

/**
 * Gets all deleted {@link HistoryItem}s in the history db.
 */
public class GetAllDeleted implements Runnable {

    private final HistoryDb.GetAllListener mListener;

    /**
     * Default constructor that stores a {@link HistoryDb.GetAllListener}.
     *
     * @param listener HistoryDb.GetAllListener
     */
    GetAllDeleted(HistoryDb.GetAllListener listener) {
        mListener = listener;
    }

    @Override
    public void run() {
        Log.d("Loading all deleted history items from db");

        HistoryDatabaseHelper helper = new HistoryDatabaseHelper();
        final List<HistoryItem> historyItems = helper.findAllDeleted();
        Log.d("Deleted items, size: " + historyItems.size());

        // The query runs on the calling thread and only the callback moves to the UI thread; a
        // null listener gets nothing.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onSuccess(historyItems);
                }
            }
        });
    }
}
