/*
 * Keeps a queue of live items fetched through a LiveListLoader and hands them out one at a time to
 * a single listener, refilling whenever fewer than ten remain. Fetched lists are filtered before
 * they are queued: items lacking a required preview link, an image link or map coordinates are
 * dropped, and so is an item that repeats the previously queued track. While a listener is set,
 * network state comes from NetworkMonitor. That state gates getNextItem, and the listener hears of
 * connection changes and of items becoming available. Only one request runs at a time, and a run
 * of empty results stops the immediate retries after a few attempts.
 */
package com.sonyericsson.trackid.live;

import com.sonyericsson.trackid.ApplicationInitializer;
import com.sonyericsson.trackid.CountryFeatureManager;
import com.sonyericsson.trackid.model.LiveItem;
import com.sonyericsson.trackid.model.LiveList;
import com.sonyericsson.trackid.musicprovider.MusicProvider;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.NetworkMonitor;

import java.util.ArrayList;

/**
 * Manager responsible of downloading LiveLists.
 * Preloads a few items to have them ready when the map starts.
 * Implemented as a Singleton.
 */
public enum LiveItemsManager implements LiveListLoader.Listener,
        NetworkMonitor.NetworkChangeListener {
    /**
     * An enum with one constant gives a single instance; its constructor runs the first time the
     * enum is accessed.
     */
    INSTANCE;

    /**
     * Queue size below which getNextItem and onNetworkConnected ask for more items.
     */
    private static final int LIVE_REQUEST_MIN_COUNT = 10;

    private LiveListLoader mLiveListLoader;
    /**
     * Set in requestItems and cleared in onLiveListLoaded, which the loader calls on success, on
     * error and when the URL is missing, so no second request starts while one is pending.
     */
    private boolean mRequestInProgress;
    private ArrayList<LiveItem> mLiveItemsQueue;
    private Listener mListener;
    /**
     * Starts false, so getNextItem returns nothing until setListener or onNetworkConnected updates
     * it.
     */
    private boolean mIsOnline = false;
    /**
     * Counts failed or empty loads in a row; reset when items arrive or the network reconnects.
     */
    private int mConsecutiveErrors = 0;

    /**
     * Listener for LiveItemsManager.
     */
    public interface Listener {
        /**
         * Will be called whenever new live items available.
         */
        void onLiveItemsAvailable();

        /**
         * Will be called if no network connection.
         */
        void onNoNetworkConnection();

        /**
         * Will be called if network connected.
         */
        void onNetworkConnected();
    }

    LiveItemsManager() {
        mLiveItemsQueue = new ArrayList<LiveItem>();
        mLiveListLoader = new LiveListLoader(this);

        // Fetching starts now only if the application is already initialized; otherwise a one-shot
        // listener starts it when initialization completes.
        if (ApplicationInitializer.isAppInitiated()) {
            requestItems();
        } else {
            ApplicationInitializer.getInstance().addListener(new ApplicationInitializer.Listener() {
                @Override
                public void onInitComplete() {
                    // Removes itself first so the fetch is started only once.
                    ApplicationInitializer.getInstance().removeListener(this);
                    requestItems();
                }
            });
        }
    }

    /** Get the live items manager instance. **/
    public static LiveItemsManager getInstance() {
        return INSTANCE;
    }

    /**
     * Add or remove listener.
     *
     * @param listener Listener to notified when new live items available.
     */
    public void setListener(Listener listener) {
        mListener = listener;
        if (mListener != null) {
            // Registers for network changes and reads the current state at once, so a new listener
            // learns right away whether it is offline or whether items are already queued.
            NetworkMonitor.getInstance().addNetworkChangeListener(this);
            mIsOnline = NetworkMonitor.getInstance().isOnline();

            if (!NetworkMonitor.getInstance().isOnline()) {
                mListener.onNoNetworkConnection();
            } else if (mLiveItemsQueue.size() > 0) {
                mListener.onLiveItemsAvailable();
            }
        } else {
            NetworkMonitor.getInstance().removeNetworkChangeListener(this);
        }
    }

    /**
     * Get the next live item from the queue.
     * Item is removed from queue.
     * Will request more items if the queue is running low.
     *
     * @return Next item in the list or null if no more items.
     */
    public LiveItem getNextItem() {
        LiveItem ret = null;
        // When offline, nothing is handed out even if items are queued; they stay for later calls.
        if (mIsOnline && mLiveItemsQueue.size() > 0) {
            ret = mLiveItemsQueue.remove(0);
        }

        // The refill check runs on every call, online or not; requestItems ignores the call while
        // a request is pending.
        if (mLiveItemsQueue.size() < LIVE_REQUEST_MIN_COUNT) {
            requestItems();
        }
        return ret;
    }

    /**
     * Get url for music of next item in queue. Will not remove item from the queue.
     * @return next items url, or null if no items left.
     */
    public String peekNextItem() {
        String preview = null;
        // Unlike getNextItem, this ignores the online flag and leaves the queue untouched.
        if (mLiveItemsQueue.size() > 0) {
            String previewProvider = MusicProvider.getPreviewProvider();
            preview = mLiveItemsQueue.get(0).track.getMusicPreviewHref(previewProvider);
        }
        return preview;
    }

    @Override
    public void onNetworkConnected() {
        mIsOnline = true;
        // A reconnect clears the error count, so immediate retries after empty loads can begin
        // again.
        mConsecutiveErrors = 0;

        if (mLiveItemsQueue.size() < LIVE_REQUEST_MIN_COUNT) {
            requestItems();
        }
        if (mListener != null) {
            mListener.onNetworkConnected();
            if (mLiveItemsQueue.size() > 0) {
                mListener.onLiveItemsAvailable();
            }
        }
    }

    @Override
    public void onNetworkDisconnected() {
        mIsOnline = false;
        if (mListener != null) {
            mListener.onNoNetworkConnection();
        }
    }

    private void requestItems() {
        if (!mRequestInProgress) {
            mRequestInProgress = true;
            mLiveListLoader.execute();
        }
    }

    @Override
    public void onLiveListLoaded(LiveList liveList) {
        mRequestInProgress = false;

        if (liveList != null) {
            // Records whether the queue was empty before this load; only in that case does an
            // empty result count as an error and trigger a retry.
            boolean isEmpty = mLiveItemsQueue.size() == 0;
            int dropCount = 0;
            int addCount = 0;
            // Each new item is compared with the last queued one, so duplicate checks carry across
            // loads, but only adjacent repeats are caught.
            LiveItem previous = mLiveItemsQueue.size() == 0 ? null
                    : mLiveItemsQueue.get(mLiveItemsQueue.size() - 1);
            for (LiveItem newItem : liveList.getLive()) {
                if (isCandidate(newItem, previous)) {
                    mLiveItemsQueue.add(newItem);
                    previous = newItem;
                    addCount++;
                } else {
                    dropCount++;
                }
            }
            Log.d("Dropped " + dropCount + " of " + liveList.data.size());
            if (isEmpty) {
                if (mLiveItemsQueue.size() > 0) {
                    mConsecutiveErrors = 0;
                    if (mIsOnline && mListener != null) {
                        mListener.onLiveItemsAvailable();
                    }
                } else {
                    mConsecutiveErrors++;
                    // Retries at once while fewer than five empty loads have come in a row: counts
                    // 1 to 4 retry and the fifth stops, leaving the next getNextItem or reconnect
                    // to request again.
                    if (mConsecutiveErrors < 5) {
                        requestItems();
                    }
                }
            } else if (addCount > 0) {
                mConsecutiveErrors = 0;
            }
        } else {
            // A null list from a request error, a parse failure or a missing URL is counted but
            // not retried here.
            mConsecutiveErrors++;
        }
    }

    /**
     * Checks a single item on its own: it needs a preview link when the country has a default
     * preview provider, an image link, and coordinates for its country code.
     */
    private boolean isCandidate(LiveItem newItem) {
        boolean retValue = true;
        String previewProvider = MusicProvider.getPreviewProvider();

        if (CountryFeatureManager.getInstance().hasDefaultMusicPreviewProvider()
                && newItem.track.getMusicPreviewHref(previewProvider) == null) {
            retValue = false;
        } else if (newItem.track.getImageLink() == null) {
            retValue = false;
        } else if (!Coordinates.containsKey(newItem.countryCode)) {
            Log.d("Dropped item due to missing coordinates "
                    + newItem.countryName + " " + newItem.countryCode);
            retValue = false;
        }
        return retValue;
    }

    private boolean isCandidate(LiveItem newItem, LiveItem previous) {
        boolean retValue = true;

        if (!isCandidate(newItem)) {
            retValue = false;
        } else if (previous == null) {
            retValue = true;
        } else {
            String previewProvider = MusicProvider.getPreviewProvider();
            String previousPreview = previous.track.getMusicPreviewHref(previewProvider);
            String newPreview = newItem.track.getMusicPreviewHref(previewProvider);

            // An item with the same artist and title as the previous one is a duplicate; equals is
            // called on the previous item's fields, so those must be non-null.
            if (previous.track.artist.equals(newItem.track.artist)
                    && previous.track.trackTitle.equals(newItem.track.trackTitle)) {
                retValue = false;
                Log.d("Get next, drop duplicate " + newItem.track.artist + " "
                        + newItem.track.trackTitle);
            } else if (previousPreview != null && previousPreview.equals(newPreview)) {
                retValue = false;
                Log.d("Get next, drop duplicate " + newItem.track.artist + " "
                        + newItem.track.trackTitle);
            }
        }
        return retValue;
    }
}
