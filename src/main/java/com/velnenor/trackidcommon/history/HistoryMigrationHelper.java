/*
 * Tracks the progress of one history migration run and reports it to a single, weakly held
 * listener. Registering a listener calls startMigration. It runs only when a context exists, the
 * history database is available, the device is online and no run is open; it then sets the
 * in-progress flag and asks HistoryManager to migrate. The callback treats an Integer result as
 * the item total and a UserActivityData result as one finished item for notifyTaskFinished. The
 * run ends, resetting counters and flag, when the finished count equals the total, or at once when
 * the total is zero.
 */
package com.velnenor.trackidcommon.history;

import android.content.Context;

import com.velnenor.trackidcommon.models.useractivity.UserActivityData;
import com.velnenor.trackidcommon.request.HistoryRequest;
import com.velnenor.trackidcommon.util.NetworkMonitor;

import java.lang.ref.WeakReference;

/**
 * Helper class to keep track of migration items
 * {@link HistoryMigrationHelper#startMigration()}
 */
public class HistoryMigrationHelper {

    private int mTotalItems;
    private int mMigratedItems;
    private boolean mIsMigrating;
    /**
     * Held weakly so the helper never keeps the listener alive; once it is collected, callbacks
     * are skipped but counting goes on.
     */
    private WeakReference<IHistoryMigration> mListenerRef;
    private final Context mContext;
    private static HistoryMigrationHelper sManager;

    /**
     * Synchronized so concurrent first calls build only one instance; later calls return it and
     * ignore their context.
     */
    public static synchronized HistoryMigrationHelper createInstance(Context context) {
        if (sManager == null) {
            sManager = new HistoryMigrationHelper(context);
        }
        return sManager;
    }

    /**
     * Returns null until createInstance has run.
     */
    public static HistoryMigrationHelper getInstance() {
        return sManager;
    }

    private HistoryMigrationHelper(Context context) {
        mContext = context;
    }

    public void registerResultListener(IHistoryMigration listener) {
        // A null listener clears the reference, but a migration is still started.
        mListenerRef = listener != null ? new WeakReference<IHistoryMigration>(listener) : null;
        startMigration();
    }

    protected void resetMigration() {
        mTotalItems = 0;
        mMigratedItems = 0;
        mIsMigrating = false;
    }

    public void unregisterResultListener() {
        if (mListenerRef != null) {
            mListenerRef.clear();
            mListenerRef = null;
        }
    }

    /**
     * The count rises on every item. Progress and finish are reported only while the listener is
     * still reachable. Finish is reported and the state reset when the count equals the total.
     */
    public void notifyTaskFinished(UserActivityData data) {
        mMigratedItems++;
        IHistoryMigration listener = null;
        if (mListenerRef != null) {
            listener = mListenerRef.get();
        }
        if (listener != null) {
            listener.onMigrationItemLoaded(mMigratedItems, mTotalItems, data);
        }
        // With a total of 3, the third call raises the count to 3, reports finish and resets the
        // state for the next run.
        if (mMigratedItems == mTotalItems) {
            if (listener != null) {
                listener.onMigrationFinished();
            }
            resetMigration();
        }
    }

    protected void startMigration() {
        // The in-progress flag blocks a second request while a run is open; only resetMigration
        // clears it.
        if (mContext != null && HistoryDbUpgradeHelper.isDatabaseAvailable(mContext) && NetworkMonitor.getInstance().isOnline() && !mIsMigrating) {
            mIsMigrating = true;
            HistoryManager.getInstance(mContext).migrateTrackId3History(new HistoryRequest.RequestListener() {
                @Override
                public void onRequestFinished(HistoryRequest request) {
                    if (request != null) {
                        Object result = request.getResultObject();
                        if (result instanceof Integer) {
                            mTotalItems = (Integer) result;
                            IHistoryMigration listener = null;
                            if (mListenerRef != null) {
                                listener = mListenerRef.get();
                            }
                            if (listener != null) {
                                listener.onMigrationStarted(mTotalItems);
                            }
                            // A total of zero can never be matched by notifyTaskFinished, whose
                            // first call makes the count 1, so the run is finished and reset here.
                            if (mTotalItems == 0) {
                                if (listener != null) {
                                    listener.onMigrationFinished();
                                }
                                resetMigration();
                            }
                        } else if (result instanceof UserActivityData) {
                            UserActivityData data = (UserActivityData) result;
                            notifyTaskFinished(data);
                        }
                    }
                }
            });
        }
    }
}
