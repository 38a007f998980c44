/*
 * Central entry point for history work. Each public call wraps one operation in a request object
 * and queues it: posting to the server, paging or fetching history, or a local database insert,
 * update, delete or count. Most requests go to a queue created with a limit of one running
 * request. Old-data migration and track-info fetches use a second queue with a limit of ten.
 * Completion callbacks chain further work: a local insert can trigger a post and a detail lookup,
 * whose results update the stored row. The database observer runs on its own thread and posts
 * pending items, and changes are announced with a broadcast.
 */
package com.velnenor.trackidcommon.history;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.velnenor.trackidcommon.models.useractivity.PostActivities;
import com.velnenor.trackidcommon.models.useractivity.UserActivities;
import com.velnenor.trackidcommon.models.useractivity.UserActivityData;
import com.velnenor.trackidcommon.request.DeleteRequest;
import com.velnenor.trackidcommon.request.FetchInfoRequest;
import com.velnenor.trackidcommon.request.GetAllHistoryRequest;
import com.velnenor.trackidcommon.request.GetHistoryRequest;
import com.velnenor.trackidcommon.request.HistoryItemDetailInfoRequest;
import com.velnenor.trackidcommon.request.HistoryRequest;
import com.velnenor.trackidcommon.request.LocalDatabaseRequest;
import com.velnenor.trackidcommon.request.MigrateOldHistoryRequest;
import com.velnenor.trackidcommon.request.PostHistoryRequest;
import com.velnenor.trackidcommon.request.RequestQueue;
import com.velnenor.trackidcommon.request.SyncHistoryRequest;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.NetworkMonitor;
import com.velnenor.trackidcommon.util.RemovedImageCallback;
import com.velnenor.trackidcommon.util.UserApiManager;

public class HistoryManager implements
        HistoryDatabaseObserver.HistoryDataListener, RemovedImageCallback {

    private static final String TAG = HistoryManager.class.getSimpleName();

    /**
     * Passed as the running-request limit of the main queue; the migration queue gets the larger
     * limit so many migration and track-info requests can be in flight together.
     */
    private static final int MAX_RUNNING_REQUESTS = 1;
    private static final int MAX_RUNNING_MIGRATION_REQUESTS = 10;

    /**
     * Broadcast intents
     */
    public static final String INTENT_HISTORY_INSERT = "com.velnenor.trackidcommon.history.INSERT";

    private final Context mContext;

    private final RequestQueue mRequestQueue;
    private final RequestQueue mMigrationRequestQueue;
    private HistoryDatabaseObserver mHistoryDbObserver;

    /**
     * Set by getInstance. Instances built directly with the public constructor get their own
     * queues and observer state.
     */
    private static HistoryManager sHistoryManager;

    // Database thread
    private final Object mObjectLock = new Object();
    /**
     * Non-null only while the observer thread is running; guarded by mObjectLock so start and stop
     * cannot interleave.
     */
    private Looper mLooper;

    /**
     * Set when an observer-driven post is queued and cleared in that post's callback; while it is
     * set, further change notifications skip posting. Volatile because the flag is set and cleared
     * from different threads.
     */
    private volatile boolean mIsPostHistoryRunning = false;

    public HistoryManager(Context context) {
        // Only the application context is kept, so a passed Activity is not retained by this
        // long-lived object.
        mContext = context.getApplicationContext();
        mRequestQueue = new RequestQueue(MAX_RUNNING_REQUESTS);
        mMigrationRequestQueue = new RequestQueue(MAX_RUNNING_MIGRATION_REQUESTS);
    }

    /**
     * Get an instance of the history manager.
     *
     * @param context
     * @return HistoryManager instance
     */
    public static synchronized HistoryManager getInstance(Context context) {
        // The first caller's context is the one used; contexts passed on later calls are ignored.
        if (sHistoryManager == null) {
            sHistoryManager = new HistoryManager(context);
        }
        return sHistoryManager;
    }

    /**
     * Method for posting activities to the server.
     *
     * @param postActivities Activities you want to post.
     * @param listener Callback listener for notifying caller when request has been performed.
     */
    public void submitHistory(PostActivities postActivities,
            HistoryRequest.RequestListener listener) {
        PostHistoryRequest request = new PostHistoryRequest(mContext, postActivities);
        request.registerCallerListener(listener);
        mRequestQueue.addRequest(request);
    }

    /**
     * Loads a page of history.
     *
     * @param listener
     * @param page
     * @param size
     * @param loadItemDetails
     */
    public void restoreHistory(UserActivities.Type type, HistoryRequest.RequestListener listener,
            int page, int size, boolean loadItemDetails) {
        HistoryRequest request = new SyncHistoryRequest(mContext, type, page, size,
                loadItemDetails);
        request.registerCallerListener(listener);
        mRequestQueue.addRequest(request);
    }

    /**
     * Loads all history.
     *
     * @param listener
     */
    public void restoreAllHistory(UserActivities.Type type, HistoryRequest.RequestListener listener) {
        HistoryRequest request = new GetAllHistoryRequest(mContext, type);
        request.registerCallerListener(listener);
        mRequestQueue.addRequest(request);
    }

    /**
     * Loads if there is any history available.
     *
     * @param listener
     */
    public void hasHistory(UserActivities.Type type, HistoryRequest.RequestListener listener) {
        // Asking for page 1 with size 1 fetches at most one item, which is enough to tell whether
        // any history exists.
        HistoryRequest request = new GetHistoryRequest(mContext, type, 1, 1);
        request.registerCallerListener(listener);
        mRequestQueue.addRequest(request);
    }

    /**
     * Deletes an item from local storage, or from the backend if that fails or the item is not local.
     *
     * @param data
     * @param listener
     */
    public void deleteActivity(final UserActivityData data,
            final HistoryRequest.RequestListener listener) {
        if (data != null) {
            if (data.isLocal) {
                // The local delete is tried first. Any non-success state falls back to deleting on
                // the backend with the same listener. A null request ends silently, and neither
                // listener is called.
                deleteLocalItem(data, new HistoryRequest.RequestListener() {
                    @Override
                    public void onRequestFinished(HistoryRequest request) {
                        if (request != null) {
                            HistoryRequest.RequestState requestState = request.getState();
                            // If the local delete request succeeds
                            // don't bother deleting it from the remote backend.
                            if (requestState == HistoryRequest.RequestState.SUCCESS) {
                                if (listener != null) {
                                    listener.onRequestFinished(request);
                                }
                            } else {
                                deleteRemoteItem(data, listener);
                            }
                        }
                    }
                });
            } else {
                // Items that are not local go straight to the backend, addressed by their
                // fullLink.
                deleteRemoteItem(data, listener);
            }
        }
    }

    public void migrateTrackId3History(HistoryRequest.RequestListener listener) {
        MigrateOldHistoryRequest request = new MigrateOldHistoryRequest(mContext);
        request.registerCallerListener(listener);
        // Migration goes on the separate migration queue, not the single-slot main queue.
        mMigrationRequestQueue.addRequest(request);
    }

    public void fetchTrackInfo(FetchInfoRequest trackInfoRequest) {
        mMigrationRequestQueue.addRequest(trackInfoRequest);
    }

    /**
     * Insert item into local database.
     *
     * @param item
     * @param listener
     */
    public void addItem(final Object item, final HistoryRequest.RequestListener listener) {
        LocalDatabaseRequest.OperationType operationType = LocalDatabaseRequest.OperationType.INSERT_ITEM;
        LocalDatabaseRequest insertLocalItemRequest = new LocalDatabaseRequest(
                mContext, operationType, new Object[]{item});
        insertLocalItemRequest.registerCallerListener(new HistoryRequest.RequestListener() {
            @Override
            public void onRequestFinished(HistoryRequest request) {
                if (listener != null) {
                    listener.onRequestFinished(request);
                }
                // If not logged in, post the inserted item and load its track details
                if (!UserApiManager.isUserApisInitialized() &&
                        item instanceof UserActivityData && request != null &&
                        request.getResultObject() instanceof Long &&
                        ((Long)request.getResultObject()) != -1L) {
                    PostActivities postActivities = PostActivities.newInstance((UserActivityData) item);
                    // The post is queued without a listener, so its outcome is not written back to
                    // the stored item.
                    submitHistory(postActivities, null);
                    notifyItemInserted();
                    loadHistoryItemDetails((UserActivityData) item);
                }
            }
        });
        mRequestQueue.addRequest(insertLocalItemRequest);
    }

    /**
     * Loads image url and artist for a track
     * This is needed for the history.
     * @param userActivityData
     */
    private void loadHistoryItemDetails(final UserActivityData userActivityData) {
        // userActivityData.object must be non-null; its id is the key for the later column
        // updates.
        final HistoryItemDetailInfoRequest itemDetailsRequest = new HistoryItemDetailInfoRequest(mContext, userActivityData.object.id);
        itemDetailsRequest.registerCallerListener(new HistoryRequest.RequestListener() {
            @Override
            public void onRequestFinished(HistoryRequest request) {
                // Results are read from the captured request object, not from the callback
                // parameter. Empty values are skipped so stored columns are not overwritten with
                // blanks. The column names are literals that must match the local table.
                String imageHref = itemDetailsRequest.getImageHref();
                if (!TextUtils.isEmpty(imageHref)) {
                    updateTrackedObject(userActivityData.object.id,
                            "object_image_link", imageHref, null);
                }
                String artist = itemDetailsRequest.getArtist();
                if(!TextUtils.isEmpty(artist)){
                    updateTrackedObject(userActivityData.object.id,
                            "object_artist", artist, null);
                }
            }
        });
        mRequestQueue.addRequest(itemDetailsRequest);
    }

    /**
     * Alias for addItem.
     *
     * @param item
     */
    public void insertLocalItem(Object item) {
        addItem(item, null);
    }

    /**
     * Update a tracked object.
     *
     * @param objectId
     * @param column
     * @param value
     * @param listener
     */
    public void updateTrackedObject(final String objectId,
                                      String column,
                                      String value,
                                      final HistoryRequest.RequestListener listener) {

        LocalDatabaseRequest updateLocalItemRequest = new LocalDatabaseRequest(mContext, LocalDatabaseRequest.OperationType.UPDATE_ITEM, new Object[]{objectId, column, value});
        updateLocalItemRequest.registerCallerListener(new HistoryRequest.RequestListener() {
            @Override
            public void onRequestFinished(HistoryRequest request) {
                if (listener != null) {
                    listener.onRequestFinished(request);
                }
                // A Long above zero, for example 1 updated row, triggers the broadcast; 0 rows or
                // any non-Long result sends nothing.
                if (request != null && request.getResultObject() instanceof Long && ((Long)request.getResultObject()) > 0) {
                    notifyItemInserted();
                }
            }
        });
        mRequestQueue.addRequest(updateLocalItemRequest);
    }

    /**
     * Delete a local history item.
     *
     * @param item
     * @param listener
     */
    public void deleteLocalItem(Object item, final HistoryRequest.RequestListener listener) {
        LocalDatabaseRequest deleteLocalItem = new LocalDatabaseRequest(mContext, LocalDatabaseRequest.OperationType.DELETE_ITEM, new Object[]{item});
        deleteLocalItem.registerCallerListener(listener);
        mRequestQueue.addRequest(deleteLocalItem);
    }

    /**
     * Get history count.
     *
     * @param listener
     */
    public void getHistoryCount(HistoryRequest.RequestListener listener) {
        LocalDatabaseRequest getCount = new LocalDatabaseRequest(mContext, LocalDatabaseRequest.OperationType.GET_COUNT, null);
        getCount.registerCallerListener(listener);
        mRequestQueue.addRequest(getCount);
    }

    public void removeImageLink(String imageUrl) {
        LocalDatabaseRequest removeImageLink = new LocalDatabaseRequest(mContext, LocalDatabaseRequest.OperationType.REMOVE_IMAGE_LINK, new Object[]{imageUrl});
        removeImageLink.registerCallerListener(new HistoryRequest.RequestListener() {
            @Override
            public void onRequestFinished(HistoryRequest request) {
                // Only a Boolean true result broadcasts a change; false or a missing result leaves
                // receivers unnotified.
                if (request != null && request.getResultObject() instanceof Boolean && ((Boolean)request.getResultObject())) {
                    notifyItemInserted();
                }
            }
        });
        mRequestQueue.addRequest(removeImageLink);
    }

    /**
     * Start observing the internal sqlite database for saved {@link UserActivityData}'s
     */
    public void startDatabaseObserver() {
        synchronized (mObjectLock) {
            // Repeated starts do nothing while a looper exists; after stopDatabaseObserver clears
            // it, a new thread is started.
            if (mLooper == null) {
                // Start worker thread
                final HandlerThread handlerThread = new HandlerThread(
                        "HistoryDatabaseObserver");
                handlerThread.start();

                // Save looper
                mLooper = handlerThread.getLooper();

                // Database observer
                if (mLooper != null) {
                    mHistoryDbObserver = new HistoryDatabaseObserver(
                            new Handler(mLooper), this);

                    // Register database observer
                    mHistoryDbObserver.registerContentObserver(mContext);
                }
            }
        }
    }

    /**
     * Stop observing the internal sqlite database for saved {@link UserActivityData}'s
     */
    public void stopDatabaseObserver() {
        synchronized (mObjectLock) {
            // Remove database observer
            if (mHistoryDbObserver != null) {
                // The observer is unregistered before its looper quits, so no notification is
                // delivered to a dead thread.
                mHistoryDbObserver.unregisterContentObserver(mContext);
                mHistoryDbObserver = null;
            }

            // Remove worker thread
            if (mLooper != null) {
                // quit discards any pending messages and lets the worker thread end.
                mLooper.quit();
                mLooper = null;
            }
        }
    }

    @Override
    public void onHistoryDatabaseChanged(final UserActivityData activityDataToPost) {
        if (activityDataToPost == null) {
            Log.e(TAG, "error onHistoryDatabaseChanged param null");
        } else {
            // Post the inserted history to backend
            if (!mIsPostHistoryRunning && NetworkMonitor.getInstance().isOnline()) {
                PostActivities postActivities = PostActivities.newInstance(activityDataToPost);
                submitHistory(postActivities, new HistoryRequest.RequestListener() {
                    @Override
                    public void onRequestFinished(HistoryRequest request) {
                        mIsPostHistoryRunning = false;
                        if (request.getState() == HistoryRequest.RequestState.SUCCESS) {
                            onSubmitHistorySuccess(activityDataToPost);
                        }
                        else {
                            onSubmitHistoryError(activityDataToPost);
                        }
                    }
                });
                // Set right after queuing, so notifications that arrive before the callback clears
                // it skip posting.
                mIsPostHistoryRunning = true;
            }
        }
    }

    /**
     * Called when posting history is successful.
     *
     * @param activityData
     */
    private void onSubmitHistorySuccess(UserActivityData activityData) {
        // Marks the stored item as submitted. The broadcast below is sent as soon as this request
        // is queued, not after it completes.
        LocalDatabaseRequest setItemSubmittedRequest = new LocalDatabaseRequest(mContext,
                LocalDatabaseRequest.OperationType.SET_ITEM_SUBMITTED, new Object[]{activityData});
        mRequestQueue.addRequest(setItemSubmittedRequest);
        notifyItemInserted();
    }

    /**
     * Called when posting history fails.
     *
     * @param activityData
     */
    private void onSubmitHistoryError(UserActivityData activityData) {
        // A failed post raises the stored item's post-attempt count.
        LocalDatabaseRequest incrementFailedPostAttempps = new LocalDatabaseRequest(mContext,
                LocalDatabaseRequest.OperationType.INCREMENT_ITEM_POST_ATTEMPTS, new Object[]{activityData});
        mRequestQueue.addRequest(incrementFailedPostAttempps);
    }

    private void deleteRemoteItem(final UserActivityData data,
                                 final HistoryRequest.RequestListener listener) {
        if (data != null) {
            // fullLink addresses the item on the backend; the caller's listener receives the
            // delete result directly.
            DeleteRequest request = new DeleteRequest(mContext, data.fullLink);
            request.registerCallerListener(listener);
            mRequestQueue.addRequest(request);
        }
    }

    /**
     * A thin wrapper over updateTrackedObject with no listener; a successful update still triggers
     * the broadcast.
     */
    public void updateImageLink(String activityId, String imageHref) {
        updateTrackedObject(activityId, "object_image_link", imageHref, null);
    }

    private void notifyItemInserted() {
        if(mContext != null) {
            // Action-only broadcast with no extras; receivers must reload the history themselves
            // to see what changed.
            Intent intent = new Intent(INTENT_HISTORY_INSERT);
            mContext.sendBroadcast(intent);
        }
    }

    @Override
    public void imageUrlPermanentlyRemoved(String url) {
        removeImageLink(url);
    }
}
