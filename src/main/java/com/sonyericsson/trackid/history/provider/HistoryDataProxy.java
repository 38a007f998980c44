package com.sonyericsson.trackid.history.provider;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.velnenor.trackidcommon.history.HistoryDatabaseHelper;
import com.velnenor.trackidcommon.history.HistoryManager;
import com.velnenor.trackidcommon.models.useractivity.UserActivities;
import com.velnenor.trackidcommon.models.useractivity.UserActivityData;
import com.velnenor.trackidcommon.request.HistoryRequest;
import com.velnenor.trackidcommon.util.ListUtils;
import com.velnenor.trackidcommon.util.ServerApiManager;
import com.velnenor.trackidcommon.util.UserApiManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;

/**
 * Proxy class that provides the user's music history items.
 */
public class HistoryDataProxy {
    /**
     * Proxy that loads the user's music history once into an in-memory list and answers lookups
     * for the latest tagged item.
     */
    private static final String TAG = HistoryDataProxy.class.getSimpleName();

    private static final int SERVER_LIMIT_HISTORY_PAGE_ITEMS = 1000;
    private static final int SERVER_LIMIT_ONE_ITEM = 1;

    private List<UserActivityData> mData;
    private UserActivityData mLastItem;
    private HistoryManager mHistoryManager;
    private Context mContext;
    private boolean mReadingPage = false;
    private CountDownLatch mCountdownLatch;

    /**
     * Creates a new instance.
     *
     * @param context {@link Context}
     * @param manager {@link HistoryManager}
     */
    public HistoryDataProxy(Context context, HistoryManager manager) {
        super();
        mContext = context;
        mHistoryManager = manager;
    }

    /**
     * Initializes the instance and downloads history items.
     */
    public void init() {
        // init() waits on the latch below, which addItemsToList counts down after the first merged
        // result.
        mData = new ArrayList<>();
        mCountdownLatch = new CountDownLatch(1);
        getAllUserHistory();
        try {
            // Blocks the calling thread until the download listener has run. If interrupted, it
            // returns with whatever has been collected so far.
            mCountdownLatch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads history items for the user.
     */
    private void getAllUserHistory() {
        Log.d(TAG, "getAllUserHistory");
        // Set here and cleared in the listener, so a second request is not started while one is in
        // flight.
        if (mReadingPage) {
            return;
        }

        mReadingPage = true;

        // With the user APIs not set up yet (no logged-in user known), server discovery and the
        // user APIs are initialised before the history request.
        if (!UserApiManager.isUserApisInitialized()) {
            // The auth and config managers of this build need no setup: AuthenticationManager is
            // made on first use and ConfigManager is static.
            ServerApiManager.bootstrap();
            UserApiManager.initUserApis();
        }

        if (HistoryDatabaseHelper.getInstance() == null) {
            HistoryDatabaseHelper.createInstance(mContext);
        }


        HistoryRequest.RequestListener listener = new HistoryRequest.RequestListener() {
            @Override
            public void onRequestFinished(HistoryRequest request) {
                if (request != null) {
                    Object resultObject = request.getResultObject();
                    if (resultObject instanceof UserActivities) {
                        Log.d(TAG, "History downloaded");
                        UserActivities activities = (UserActivities) resultObject;
                        // Both branches go through addItemsToList so the latch is released. A null
                        // list is treated as empty.
                        addItemsToList(activities.data);
                    } else {
                        addItemsToList(null);
                    }
                }
                mReadingPage = false;
            }
        };
        boolean loadRemoteItems = true;
        // Requests MUSIC history with limits of one item and a page of 1000 items, including
        // remote items.
        mHistoryManager.restoreHistory(UserActivities.Type.MUSIC, listener,
                SERVER_LIMIT_ONE_ITEM, SERVER_LIMIT_HISTORY_PAGE_ITEMS, loadRemoteItems);

    }

    /**
     * Merges items using equals(): an unknown item is appended. An expired match is also appended,
     * so equal items can coexist. Otherwise the new item replaces the current one unless the
     * current one is newer, so on a tie the new item wins. indexOf only ever finds the first equal
     * entry.
     */
    private void addItemsToList(List<UserActivityData> items) {
        if (!ListUtils.isEmpty(items)) {
            for (UserActivityData newItem : items) {
                int index =  mData.indexOf(newItem);
                if (index == -1) {
                    mData.add(newItem);
                    continue;
                }

                UserActivityData currentItem = mData.get(index);
                if (currentItem.hasExpired(newItem)) {
                    mData.add(newItem);
                    continue;
                }

                if (!currentItem.newerThan(newItem)) {
                    mData.set(index, newItem);
                }
            }
        }

        // Counted down even when nothing was added, so an empty result still lets init() return.
        if (mCountdownLatch != null) {
            mCountdownLatch.countDown();
        }
    }

    /**
     * Returns the total number of items in the history.
     *
     * @return the item count
     */
    public int getTotalCount() {
        // Reports 0 before init() has created the list.
        return mData != null ? mData.size() : 0;
    }

    /**
     * Returns a specific history item in the stored history item list.
     *
     * @param position
     *            the index of the item in the list
     * @return the stored {@link UserActivityData} or {@code null}
     */
    public UserActivityData getHistoryItem(int position) {
        if (position >= 0 && position < mData.size()) {
            return mData.get(position);
        } else {
            return null;
        }
    }

    /**
     * Searches for and returns the last tagged item that matches the specified Ixdavan ID.
     *
     * @param ixdavanId Ixdavan ID (Track ID or Metadata ID)
     * @return the found tag or {@code null}
     * @throws InterruptedException if the wait for the semaphore should be interrupted
     */
    public UserActivityData getLastHistoryItem(final String ixdavanId) throws InterruptedException {
        // Cleared first so a result from an earlier call is never returned.
        mLastItem = null;
        if (TextUtils.isEmpty(ixdavanId)) {
            return mLastItem;
        }

        if (!UserApiManager.isUserApisInitialized()) {
            // The auth and config managers of this build need no setup: AuthenticationManager is
            // made on first use and ConfigManager is static.
            ServerApiManager.bootstrap();
            UserApiManager.initUserApis();
        }

        if (HistoryDatabaseHelper.getInstance() == null) {
            HistoryDatabaseHelper.createInstance(mContext);
        }


        // The single permit is taken immediately. The second acquire below then blocks until the
        // listener releases it, which it does on every path, including a null request.
        final Semaphore sem = new Semaphore(1);
        sem.acquire();
        HistoryRequest.RequestListener listener = new HistoryRequest.RequestListener() {
            @Override
            public void onRequestFinished(HistoryRequest request) {
                if (request != null) {
                    Object resultObject = request.getResultObject();
                    if (resultObject instanceof UserActivities) {
                        UserActivities activities = (UserActivities) resultObject;
                        if (!ListUtils.isEmpty(activities.data)) {
                            // Only the first returned item is compared, against either the track
                            // ID or the object ID. A mismatch yields null.
                            UserActivityData item = activities.data.get(0);
                            if (item != null
                                    && (ixdavanId.equals(item.object.trackId) || ixdavanId.equals(item.object.id))) {
                                mLastItem = item;
                            }
                        }
                    }
                }
                sem.release();
            }
        };
        boolean loadRemoteItems = true;
        mHistoryManager.restoreHistory(UserActivities.Type.MUSIC, listener,
                SERVER_LIMIT_ONE_ITEM, SERVER_LIMIT_ONE_ITEM, loadRemoteItems);

        sem.acquire();
        return mLastItem;
    }
}
