/*
 * Watches the history content URI and, on each change, asks the shared database helper for the
 * next activity record to post and hands it to the listener. The owner registers the observer with
 * a context, which also fires an immediate change notification so records already waiting are
 * checked at once. Both onChange forms end in the same lookup, which must run on a background
 * handler thread.
 */
package com.velnenor.trackidcommon.history;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.velnenor.trackidcommon.models.useractivity.UserActivityData;

public class HistoryDatabaseObserver extends ContentObserver {
    private final HistoryDataListener mHistoryDataListener;

    private final HistoryDatabaseHelper mHistoryDbHelper;

    public HistoryDatabaseObserver(Handler handler, HistoryDataListener listener) {
        super(handler);
        mHistoryDbHelper = HistoryDatabaseHelper.getInstance();
        mHistoryDataListener = listener;
    }

    public void registerContentObserver(Context context) {
        if (context != null) {
            ContentResolver cr = context.getContentResolver();
            cr.registerContentObserver(HistoryDatabaseHelper.CONTENT_URI, false, this);
            // Notifying right after registering makes onChange run once straight away, so records
            // that are already pending are handed over without waiting for a new write.
            cr.notifyChange(HistoryDatabaseHelper.CONTENT_URI, null);
        }
    }

    public void unregisterContentObserver(Context context) {
        if (context != null) {
            ContentResolver cr = context.getContentResolver();
            cr.unregisterContentObserver(this);
        }
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // The lookup queries the database, so it must stay off the main thread; building the
        // observer with a Handler on a worker looper keeps this from throwing.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new RuntimeException("Do NOT try to run this on UI thread");
        }
        historyDatabaseChanged();
    }

    @Override
    public void onChange(boolean selfChange) {
        this.onChange(selfChange, null);
    }

    private final void historyDatabaseChanged() {
        if (mHistoryDataListener != null && mHistoryDbHelper != null) {
            // Get the activity that has been inserted.
            UserActivityData data = mHistoryDbHelper.getActivityDataToPost();
            if (data != null) {
                mHistoryDataListener.onHistoryDatabaseChanged(data);
            }
        }
    }

    public interface HistoryDataListener {
        void onHistoryDatabaseChanged(UserActivityData activityData);
    }
}
