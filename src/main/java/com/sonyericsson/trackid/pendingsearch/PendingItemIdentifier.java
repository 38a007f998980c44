package com.sonyericsson.trackid.pendingsearch;

import android.os.Handler;
import android.os.Looper;

import com.sonyericsson.trackid.CountryFeatureManager;
import com.sonyericsson.trackid.history.HistoryItem;
import com.sonyericsson.trackid.tracking.TrackingResult;
import com.sonyericsson.trackid.tracking.ixdavan.IxdavanResponse;
import com.velnenor.trackidcommon.analytics.GoogleAnalyticsTracker;
import com.velnenor.trackidcommon.analytics.SamplingProbabilities;
import com.velnenor.trackidcommon.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The pending search identification controller. This class is responsible for identifying the items
 * in PendingSearchHolder. It will notify its listeners when the items have been identified or when
 * there has been an error.
 */
public enum PendingItemIdentifier implements PendingSearchIdentification.ResultListener {
    /**
     * Enum singleton. Result and error callbacks are posted to the main thread before they touch
     * any of the state below.
     */
    INSTANCE;

    private ArrayList<Listener> mListeners = new ArrayList<>();

    private FoundMatchesModel mFoundMatchesModel;

    /**
     * Stays true after completion until reset(). Being ongoing is tracked separately, by
     * mFoundMatchesModel being non-null.
     */
    private boolean mPendingSearchCompleted;
    /**
     * Counts every result, whether a match or not, duplicates included. mNoMatchesCount counts
     * only results without a match.
     */
    private int mNumberOfProcessedItems;
    private int mNoMatchesCount;

    private PendingSearchIdentification mPendingSearchIdentification = new PendingSearchIdentification(
            this);

    private Handler mMainLooperHandler = new Handler(Looper.getMainLooper());

    /**
     * Interface for listeners to be notified about events during the pending search identification
     * processing.
     */
    public interface Listener {

        /**
         * Called when identification of a new item is started.
         */
        void onItemIdentificationStarted();

        /**
         * Called when all items in PendingSearchHolder have been processed.
         */
        void onIdentificationsCompleted();

        /**
         * Called when a network error have occurred before the first pending search item was
         * processed.
         */
        void onNoItemProcessedBeforeNetworkError();

        /**
         * Called when the identification process has been reset.
         */
        void onPendingSearchReset();

        /**
         * Called when communication with Ixdavan has been prevented.
         */
        void onIxdavanCommunicationPrevented();
    }

    /**
     * @return The singleton instance.
     */
    public static PendingItemIdentifier getInstance() {
        return INSTANCE;
    }

    /**
     * Start processing pending search items.
     *
     * @return {@code true} if pending search was started, else {@code false}.
     */
    public boolean startPendingSearch() {
        // The model stays non-null after completion, so a second start returns false until reset()
        // is called.
        if (isPendingSearchOngoing()) {
            return false;
        }

        Log.d("Starting pending searches");
        GoogleAnalyticsTracker.getInstance().trackScreenView("PendingSearch");
        sendStartIdentifyGoogleAnalyticsEvent();

        mFoundMatchesModel = new FoundMatchesModel();

        PendingSearch pendingSearch = PendingSearchHolder.getInstance();

        // Only up to the country's batch maximum are sent. For example, 12 pending items with a
        // maximum of 5 send the fingerprints of the first 5 items in list order.
        List<byte[]> fingerprints = new ArrayList<>(pendingSearch.getCount());

        for (PendingItem item : pendingSearch.get()) {
            fingerprints.add(item.getFingerprint());

            int maxBatchLookup = CountryFeatureManager.getInstance()
                    .getMaxNumberOfPendingItemsBatchLookup();

            // The size is at least 1 after add, so a maximum of zero or less never matches and
            // every item is sent.
            if (fingerprints.size() == maxBatchLookup) {
                break;
            }
        }
        // Listeners are told about the first item before the request is issued.
        notifyListenersOnStart();
        mPendingSearchIdentification.identifyPendingItems(fingerprints);
        return true;
    }

    /**
     * Reset the identification process. This will discard all non-saved matches. Use
     * saveFoundMatchesToDatabase() to keep them.
     */
    public void reset() {
        Log.d("reset after " + mNumberOfProcessedItems + " identified items.");
        mPendingSearchIdentification.stop();

        // Clearing the model is what marks the search as not ongoing. Results already queued on
        // the main thread are then dropped by their isPendingSearchOngoing check.
        mFoundMatchesModel = null;
        mNumberOfProcessedItems = 0;
        mNoMatchesCount = 0;
        mPendingSearchCompleted = false;
        notifyListenersOnReset();
    }

    /**
     * @return {@code true} if pending search is running, else {@code false}.
     */
    public boolean isPendingSearchOngoing() {
        return mFoundMatchesModel != null;
    }

    /**
     * @return {@code true} if identification of all pending items have finished, else {@code false}.
     */
    public boolean isPendingSearchCompleted() {
        return mPendingSearchCompleted;
    }

    /**
     * @return {@code true} if pending search was interrupted due to network error, else
     *         {@code false}.
     */
    public boolean isPendingSearchInterrupted() {
        int count = getPendingCount();
        int maxBatchCount = CountryFeatureManager.getInstance()
                .getMaxNumberOfPendingItemsBatchLookup();
        // The cap matches the one in startPendingSearch. For example, with 12 pending and a
        // maximum of 5, completing after 3 results counts as interrupted, while completing after 5
        // does not. The pending count is read live, so items added after the start also count, up
        // to the cap.
        if (count > maxBatchCount) {
            count = maxBatchCount;
        }
        return mPendingSearchCompleted && mNumberOfProcessedItems < count;
    }

    /**
     * @return The FoundMatchesModel, could be {@code null} if no search has been done.
     */
    public FoundMatchesModel getMatchModel() {
        return mFoundMatchesModel;
    }

    /**
     * Add a listener to be notified on the pending items processing progress.
     *
     * @param listener The listener.
     */
    public void addListener(Listener listener) {
        Log.d("addListener");
        mListeners.add(listener);
    }

    /**
     * Remove a listener from the listener list.
     *
     * @param listener The listener to remove.
     */
    public void removeListener(Listener listener) {
        Log.d("removeListener");
        mListeners.remove(listener);
    }

    /**
     * @return The total number of pending searches to process.
     */
    public int getPendingCount() {
        return PendingSearchHolder.getInstance().getCount();
    }

    /**
     * @return The total number of processed items.
     */
    public int getNumberOfProcessedItems() {
        return mNumberOfProcessedItems;
    }

    /**
     * @return The number of items that got a match.
     */
    public int getMatchCount() {
        // Duplicates count as matches here but not in getUniqueMatchCount. For example, 5
        // processed with 1 no-match and two results for the same track give 4 here and 3 unique.
        return mNumberOfProcessedItems - mNoMatchesCount;
    }

    /**
     * @return The number of items that got a match and are not duplicates.
     */
    public int getUniqueMatchCount() {
        if (mFoundMatchesModel != null) {
            return mFoundMatchesModel.getCount();
        }
        return 0;
    }

    /**
     * @return The number of items that did not have a match.
     */
    public int getNoMatchCount() {
        return mNoMatchesCount;
    }

    /**
     * Save all found unique matches in to the database.
     */
    public void saveFoundMatchesToDatabase() {
        if (mFoundMatchesModel != null) {
            mFoundMatchesModel.saveToDatabase();
        }
    }

    @Override
    public void onResult(final IxdavanResponse result) {
        Log.d("on result with numberOfProcessedItems = " + mNumberOfProcessedItems);

        // Results may arrive on another thread. The ongoing check inside the runnable discards
        // results delivered after reset().
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (isPendingSearchOngoing()) {
                    // Incremented before itemIdentified, which compares this count with the batch
                    // size to decide whether the search is complete.
                    mNumberOfProcessedItems++;
                    if (result.isMatch()) {
                        itemIdentified(result.trackingResult());
                    } else {
                        itemIdentified(null);
                    }
                }
            }
        });
    }

    @Override
    public void onError(final PendingSearchIdentification.Error error) {
        runOnMainThread(new Runnable() {

            @Override
            public void run() {
                if (isPendingSearchOngoing()) {
                    // With nothing processed yet, listeners get a network error and the search is
                    // not marked complete. Error values other than the two checked here are
                    // ignored.
                    if (error == PendingSearchIdentification.Error.NO_NETWORK) {
                        if (mNumberOfProcessedItems == 0) {
                            notifyListenersOnNetworkError();
                        } else {
                            // Some items were processed, complete with the partial results
                            pendingSearchCompleted();
                        }
                    } else if (error == PendingSearchIdentification.Error.IXDAVAN_COMMUNICATION_PREVENTED) {
                        notifyListenersOnIxdavanCommunicationPrevented();
                    }
                }
            }
        });
    }

    private void itemIdentified(TrackingResult result) {
        Log.d("itemIdentified TrackingResult: " + result);
        if (isPendingSearchOngoing()) {

            if (result != null) {
                Log.d("found match");
                if (!isDuplicate(result)) {
                    mFoundMatchesModel.addMatch(result);
                }
            } else {
                Log.d("No match found.");
                mNoMatchesCount++;
            }
        }

        // For example, with 12 pending and a maximum of 5, results 1 to 4 each announce the next
        // item and result 5 completes the search.
        int count = PendingSearchHolder.getInstance().getCount();
        int maxBatchCount = CountryFeatureManager.getInstance()
                .getMaxNumberOfPendingItemsBatchLookup();
        if (count > maxBatchCount) {
            count = maxBatchCount;
        }
        Log.d("Number of processed items is: " + mNumberOfProcessedItems);
        if (mNumberOfProcessedItems < count) {
            notifyListenersOnStart();
        } else {
            pendingSearchCompleted();
        }
    }

    /**
     * Linear scan by Ixdavan id over the unique matches.
     */
    private boolean isDuplicate(TrackingResult currentTrackingResult) {
        int noOfFoundMatches = mFoundMatchesModel.getCount();
        for (int i = 0; i < noOfFoundMatches; i++) {
            HistoryItem item = mFoundMatchesModel.getItem(i);
            if (item != null) {
                String trackIxdavanId = currentTrackingResult.getIxdavanId();
                if (item.isSameTrack(trackIxdavanId)) {
                    Log.d("The match is a duplicate");
                    return true;
                }
            }
        }
        return false;
    }

    private void pendingSearchCompleted() {
        mPendingSearchCompleted = true;
        notifyListenersOnCompletion();
        int maxBatchLookupCount = CountryFeatureManager.getInstance()
                .getMaxNumberOfPendingItemsBatchLookup();
        // The second condition also logs a full batch that was not interrupted.
        if (isPendingSearchInterrupted() || mNumberOfProcessedItems == maxBatchLookupCount) {
            Log.d("Pending search was interrupted or number of max batch lookups ("
                    + maxBatchLookupCount
                    + ") reached, match count: " + getMatchCount()
                    + ", no match count: " + mNoMatchesCount
                    + ", items left to process: " + (getPendingCount() - mNumberOfProcessedItems));
        }
    }

    private void notifyListenersOnCompletion() {
        Log.d("notifyListenersOnCompletion ");
        // Iterates backwards so a listener can remove itself during the callback without the
        // others being skipped.
        for (int i = mListeners.size() - 1; i >= 0; i--) {
            Listener listener = mListeners.get(i);
            listener.onIdentificationsCompleted();
        }
    }

    private void notifyListenersOnStart() {
        Log.d("notifyListenersOnStart");
        for (int i = mListeners.size() - 1; i >= 0; i--) {
            Listener listener = mListeners.get(i);
            listener.onItemIdentificationStarted();
        }
    }

    private void notifyListenersOnNetworkError() {
        Log.d("notifyListenersOnNetworkError");
        for (int i = mListeners.size() - 1; i >= 0; i--) {
            Listener listener = mListeners.get(i);
            listener.onNoItemProcessedBeforeNetworkError();
        }
    }

    private void notifyListenersOnReset() {
        Log.d("notifyListenersOnNetworkError");
        for (int i = mListeners.size() - 1; i >= 0; i--) {
            Listener listener = mListeners.get(i);
            listener.onPendingSearchReset();
        }
    }

    private void notifyListenersOnIxdavanCommunicationPrevented() {
        Log.d();
        for (int i = mListeners.size() - 1; i >= 0; i--) {
            Listener listener = mListeners.get(i);
            listener.onIxdavanCommunicationPrevented();
        }
    }

    private void sendStartIdentifyGoogleAnalyticsEvent() {
        long numberOfPendingItems = getPendingCount();
        SamplingProbabilities samplingProbability = SamplingProbabilities.SAMPLE_100_PERCENT;

        GoogleAnalyticsTracker.getInstance().trackEvent("PENDING SEARCH", "STARTED", "ITEMS",
                numberOfPendingItems, samplingProbability);
    }

    /**
     * Sends a GA event on the completion of this pending search. Note that this method will
     * calculate a match percentage that is the rounded down to the closest integer, so 66,6% will
     * be 66%.
     */
    public void sendCompletionGoogleAnalyticsEvent() {
        int matchCount = getMatchCount();
        // Integer division rounds down, so 2 of 3 gives 66. At least one item must have been
        // processed, or the division throws ArithmeticException.
        int matchRatePercent = matchCount * 100 / mNumberOfProcessedItems;
        Log.d("Sending data to Google Analytics, processed items: " + mNumberOfProcessedItems
                + ", match count: " + matchCount
                + ", match rate: " + matchRatePercent + "%");

        SamplingProbabilities samplingProbability = SamplingProbabilities.SAMPLE_100_PERCENT;
        GoogleAnalyticsTracker.getInstance().trackEvent("PENDING SEARCH", "COMPLETED", "MATCH RATE",
                matchRatePercent, samplingProbability);
    }

    /**
     * The runnable is always queued, even on the main thread, so it runs after the current work.
     */
    private void runOnMainThread(Runnable runnable) {
        mMainLooperHandler.post(runnable);
    }
}
