/*
 * Runs a full-screen overlay for a pending-item identification run held by the shared
 * PendingItemIdentifier singleton. startPendingSearchProcess or
 * resumeAnyOngoingPendingSearchProcess inflates the layout, registers a listener on the identifier
 * and shows the view. The listener callbacks then update the progress label, switch to the results
 * layout and save matches, or close the view after an early network error. A main-thread timer
 * keeps the ongoing layout up until five seconds after the recorded search start.
 * cancelAndCloseView, reached from the Cancel and OK buttons, resets the identifier, unregisters
 * the listener, and then empties and hides the view.
 */
package com.sonyericsson.trackid.pendingsearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.SystemBarsUtil;
import com.sonyericsson.trackid.util.ViewUtils;
import com.velnenor.trackidcommon.util.ScreenDensityUtils;

public class PendingSearchView extends LinearLayout {

    /**
     * The minimum time the ongoing view is shown after a pending search was started
     * before the completed view can be displayed.
     */
    private static final long MIN_TIME_USER_MUST_LOOK_AT_AD_MS = 5000;
    /**
     * Optional container callback; it may stay null, and it is only consulted when the view
     * closes.
     */
    private Listener mListener;
    /**
     * Bound to the main looper, so the timer runnable runs on the UI thread and may touch views
     * directly.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Non-null while the minimum-display wait is pending and null once it has run or been
     * cancelled; hasLlookAtAdTimerElapsed depends on exactly that meaning.
     */
    private Runnable mTimerToEnsureUserLooksAtAd;
    /**
     * Static, so it outlives this instance: a view created later that resumes the same search
     * measures the wait from the original start.
     */
    private static long sPendingSearchStartTime;
    /**
     * Assigned only in setup, so cancelAndCloseView, saveMatches and isPendingSearchCompleted must
     * not be called before a search was started or resumed.
     */
    private PendingItemIdentifier mPendingItemIdentifier;
    /**
     * Kept so the same listener instance can be removed later; it stays null until setup runs.
     */
    private PendingItemIdentifier.Listener mPendingItemListener;

    /**
     * Provides callback functionality.
     */
    public interface Listener {

        /**
         * Update the visibility of the view in the container.
         * @param shouldViewBeVisible the visibility to set on the view
         */
        void updateVisibility(boolean shouldViewBeVisible);

    }

    /**
     * Primary constructor for layout inflation.
     * @param context Context
     * @param attrs AttributeSet
     */
    public PendingSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Sets the listener for the view.
     * @param listener the listener to set
     * @see Listener
     */
    public void setListener(Listener listener) {
        mListener = listener;
    }

    private void init() {
        setupClickRemover();
        setVisibility(GONE);
    }

    /**
     * Creates a listener for the PendingItemIdentifier and starts the pending search process.
     */
    public void startPendingSearchProcess() {
        PendingItemIdentifier pendingItemIdentifier = PendingItemIdentifier.getInstance();
        // When the identifier does not start a search, no start time is recorded and the view
        // stays hidden.
        boolean started = pendingItemIdentifier.startPendingSearch();
        if (started) {
            sPendingSearchStartTime = System.currentTimeMillis();
            setup();
        }
    }

    /**
     * Creates a listener to listen to an already ongoing pending search
     * @return true if we managed to set up listening
     */
    public boolean resumeAnyOngoingPendingSearchProcess() {
        PendingItemIdentifier pendingItemIdentifier = PendingItemIdentifier.getInstance();
        if (pendingItemIdentifier.isPendingSearchOngoing()) {
            setup();
            return true;
        }
        return false;
    }

    /**
     * Hides the view and cancels the recognition process.
     */
    public void cancelAndCloseView() {
        // Tells the container whether pending items remain, and reads the pending count before
        // reset() runs.
        showPendingItemsViewIfPendingItems();
        mPendingItemIdentifier.reset();
        mPendingItemIdentifier.removeListener(mPendingItemListener);
        cancelLookAtAdTimer();
        // Removing the children also turns a timer run that is already queued into a no-op, since
        // its runnable checks getChildCount.
        removeAllViews();
        setVisibility(GONE);
    }

    /**
     * Save the matched foud to the history db.
     */
    public void saveMatches() {
        // The analytics event is sent on every call; only the database save depends on there being
        // matches.
        mPendingItemIdentifier.sendCompletionGoogleAnalyticsEvent();
        int numberMatched = mPendingItemIdentifier.getMatchCount();
        if (numberMatched > 0) {
            mPendingItemIdentifier.saveFoundMatchesToDatabase();
        }

        PendingItemsModel pendingItemsModel = PendingItemsModel.getInstance();
        // Removes as many pending items as the identifier reports processed, whether or not they
        // matched.
        pendingItemsModel.deletePendingItems(mPendingItemIdentifier.getNumberOfProcessedItems());
    }

    /**
     * Displays a notification for the saved matches.
     */
    public void notifySavedMatchesToast() {
        int numberMatched = mPendingItemIdentifier.getMatchCount();
        // With no matches, no toast is shown at all.
        if (numberMatched > 0) {
            int remainingPending = mPendingItemIdentifier.getPendingCount();
            // A positive remaining count means the run stopped at the batch limit with items still
            // pending, and that count goes into the message.
            if (remainingPending > 0) {
                String text = getResources().getString(
                        R.string.identify_pending_process_complete_return_to_history_when_batch_limit_reached,
                        remainingPending);
                ViewUtils.showToast(getContext(), text);
            } else {
                String text = getResources().getString(
                        R.string.identify_pending_process_complete_return_to_history);
                ViewUtils.showToast(getContext(), text);
            }
        }
    }


    /**
     * Get if the pending search has finished the recognition or was interrupted.
     * @return true if recognition has finished or was interrupted.
     */
    public boolean isPendingSearchCompleted() {
        return mPendingItemIdentifier.isPendingSearchCompleted()
                || mPendingItemIdentifier.isPendingSearchInterrupted();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the timer and unregisters so no callbacks reach a detached view; the null check
        // covers a view that never ran setup.
        cancelLookAtAdTimer();
        if (mPendingItemListener != null) {
            mPendingItemIdentifier.removeListener(mPendingItemListener);
        }
        super.onDetachedFromWindow();
    }

    private void setupClickRemover() {
        // Returning true consumes every touch that reaches this layout, so views underneath the
        // overlay get no clicks while it is shown.
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disables all clicks on the view below this view
                return true;
            }
        });
    }

    private void setup() {
        LayoutInflater.from(getContext()).inflate(R.layout.pending_items_identification_view,
                this);

        // Started before the first setupViews, so even an already finished search first shows the
        // ongoing layout; with a zero delay, the results appear on the next main-looper pass.
        startTimerToEnsureUserLooksAtAd();

        mPendingItemIdentifier = PendingItemIdentifier.getInstance();
        setupPendingItemsIdentifier();
        setupMinimumSize();
        setupViews();
        setVisibility(VISIBLE);
    }

    private void showPendingItemsViewIfPendingItems() {
        int numPendingItems = mPendingItemIdentifier.getPendingCount();
        if (mListener != null) {
            if (numPendingItems > 0) {
                mListener.updateVisibility(true);
            } else {
                mListener.updateVisibility(false);
            }
        }
    }

    private void setupViews() {
        // Results are shown only when the search has ended and the wait is over. For example, if
        // the search completes at 2 s, this path shows the ongoing layout, and the timer at 5 s
        // calls setupViews again to show the results.
        if ((mPendingItemIdentifier.isPendingSearchCompleted()
                || mPendingItemIdentifier.isPendingSearchInterrupted()) && hasLlookAtAdTimerElapsed()) {
            setupViewsPendingSearchCompleted();
        } else {
            setupViewsPendingSearchOngoing();
            setProgressLabel();
        }
    }

    private long millisecondsUntilUserCanExitView() {
        long currentTime = System.currentTimeMillis();
        long timeElapsed = currentTime - sPendingSearchStartTime;

        // Started 2000 ms ago gives 3000 ms left; started 7000 ms ago gives 0. A negative elapsed
        // time, from a clock set backwards, also gives 0.
        if (timeElapsed >= 0 && timeElapsed <= MIN_TIME_USER_MUST_LOOK_AT_AD_MS) {
            return MIN_TIME_USER_MUST_LOOK_AT_AD_MS - timeElapsed;
        } else {
            return 0;
        }
    }

    private boolean hasLlookAtAdTimerElapsed() {
        return mTimerToEnsureUserLooksAtAd == null;
    }

    private void startTimerToEnsureUserLooksAtAd() {
        // Only one timer is pending at a time; calling setup again during the wait does not
        // restart it.
        if (mTimerToEnsureUserLooksAtAd == null) {
            long delayMs = millisecondsUntilUserCanExitView();
            if (delayMs <= 0) {
                delayMs = 0;
            }
            mTimerToEnsureUserLooksAtAd = new Runnable() {
                @Override
                public void run() {
                    // Skips the switch if the view was emptied by cancelAndCloseView in the
                    // meantime.
                    if (getChildCount() > 0) {
                        mTimerToEnsureUserLooksAtAd = null;
                        setupViews();
                    }
                }
            };
            mHandler.postDelayed(mTimerToEnsureUserLooksAtAd, delayMs);
        }
    }

    private void cancelLookAtAdTimer() {
        if (mTimerToEnsureUserLooksAtAd != null) {
            mHandler.removeCallbacks(mTimerToEnsureUserLooksAtAd);
            mTimerToEnsureUserLooksAtAd = null;
        }
    }

    private void setupViewsPendingSearchOngoing() {
        setupCancelButton();
        ViewUtils.setGone(findViewById(R.id.pending_items_ok_button));
    }

    private void setupCancelButton() {
        Button buttonCancel = (Button) Find.view(this, R.id.pending_items_cancel_button);
        buttonCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelAndCloseView();
            }
        });
    }

    private void setupViewsPendingSearchCompleted() {
        ViewUtils.setGone(findViewById(R.id.loading_progressbar));
        ViewUtils.setGone(findViewById(R.id.pending_items_cancel_button));
        ViewUtils.setVisible(findViewById(R.id.pending_items_ok_button));
        ((TextView) Find.view(this, R.id.pending_items_currently_identifying))
                .setText(R.string.identify_pending_process_complete_found_matches);

        FoundMatchesListView listview = (FoundMatchesListView)Find.view(this,
                R.id.pending_items_result_list);
        listview.addMatchResultsToView(mPendingItemIdentifier.getMatchModel());

        setupOkButton();
        showHideNoMatchLabel();
        showHideDuplicateLabel();
        showHidePendingItemResultList();
        if (mPendingItemIdentifier.isPendingSearchInterrupted()) {
            showNoNetworkToast();
        }
    }

    private void showHidePendingItemResultList() {
        int numberMatched = mPendingItemIdentifier.getMatchCount();
        if (numberMatched == 0) {
            ViewUtils.setVisible(findViewById(R.id.pending_items_result_no_matches_found_text));
        }
    }

    private void showHideDuplicateLabel() {
        int numberMatched = mPendingItemIdentifier.getMatchCount();
        int numberUniqueMatch = mPendingItemIdentifier.getUniqueMatchCount();
        // For example, 5 matches with 3 unique gives 2 duplicates, and the label shows that
        // number.
        int duplicateCount = numberMatched - numberUniqueMatch;
        if (duplicateCount > 0) {
            TextView duplicates = (TextView) Find.view(this, R.id.pending_items_duplicates_label);
            String duplicatesText = getResources().getString(
                    R.string.identify_pending_process_complete_duplicates,
                    duplicateCount);
            duplicates.setText(duplicatesText);
            ViewUtils.setVisible(duplicates);
        }
    }

    private void showHideNoMatchLabel() {
        int noMatchesCount = mPendingItemIdentifier.getNoMatchCount();
        boolean allNoMatchesOnSearch = noMatchesOnSearch(noMatchesCount);
        // The label appears only for a partial failure. With 3 pending and a batch maximum of 10,
        // 1 no-match shows the label, while 3 no-matches hide it as a total failure.
        if (noMatchesCount > 0 && !allNoMatchesOnSearch) {
            TextView noMatchesView = (TextView) Find.view(this,
                    R.id.pending_items_no_match_found_label);
            String noMatchesText = getResources().getString(
                    R.string.identify_pending_process_complete_no_matches,
                    noMatchesCount);
            noMatchesView.setText(noMatchesText);
            ViewUtils.setVisible(noMatchesView);
        } else {
            ViewUtils.setGone(findViewById(R.id.pending_items_no_match_found_label));
        }
    }

    private boolean noMatchesOnSearch(int numNoMatches) {
        // Compares against the pending count, or against the processed count when the run was
        // interrupted, and also against the batch maximum.
        int itemsProcessed = mPendingItemIdentifier.getPendingCount();
        int itemsNeeedToBeProcessed = mPendingItemIdentifier.getMaxNumberOfBatchLookups();
        if (mPendingItemIdentifier.isPendingSearchInterrupted()) {
            itemsProcessed = mPendingItemIdentifier.getNumberOfProcessedItems();
        }
        return numNoMatches == itemsProcessed
                || numNoMatches == itemsNeeedToBeProcessed;
    }

    private void setupMinimumSize() {
        View layout = findViewById(R.id.pending_identification_content);
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        // Sizes the content to the full screen dimensions, whatever size the parent gives the
        // view.
        params.height = ScreenDensityUtils.getScreenHeight();
        params.width = ScreenDensityUtils.getScreenWidth();
        layout.setLayoutParams(params);
        SystemBarsUtil.addViewTopPadding(layout);
    }

    private void setupPendingItemsIdentifier() {
        mPendingItemListener = new PendingItemIdentifier.Listener() {
            @Override
            public void onItemIdentificationStarted() {
                setProgressLabel();
            }

            @Override
            public void onIdentificationsCompleted() {
                // The layout is refreshed before saving, but saving does not wait for the display
                // timer: matches are stored at completion even if the results layout appears
                // later.
                setupViews();
                saveMatches();
            }

            @Override
            public void onPendingSearchReset() {
            }

            @Override
            public void onNoItemProcessedBeforeNetworkError() {
                showNoNetworkToast();
                // When the network fails before any item was processed, there is no result to
                // show, so the view closes right after the toast.
                cancelAndCloseView();
            }

        };
        mPendingItemIdentifier.addListener(mPendingItemListener);
    }

    private void showNoNetworkToast() {
        Toast.makeText(getContext(), R.string.track_saved_title, Toast.LENGTH_LONG).show();
    }

    private void setProgressLabel() {
        TextView currentProgressLabel = ((TextView) Find.view(this,
                R.id.pending_items_currently_identifying));
        String progressLabelText = "";
        int itemCurrentlyBeingIdentified = getItemBeingIdentified();
        // The index is zero only when there are no pending items; the label is then blank instead
        // of reading item 0.
        if (itemCurrentlyBeingIdentified > 0) {
            progressLabelText = getResources().getString(
                    R.string.identify_pending_processing_items,
                    getItemBeingIdentified(),
                    getCount());
        }
        currentProgressLabel.setText(progressLabelText);
    }

    private int getItemBeingIdentified() {
        int totalItems = mPendingItemIdentifier.getPendingCount();
        int maxItems = mPendingItemIdentifier.getMaxNumberOfBatchLookups();
        int itemsTotal = totalItems < maxItems ? totalItems : maxItems;
        // For example, 25 pending, a batch maximum of 10 and 3 processed gives item 4 of 10. With
        // 10 processed, 11 is clamped to 10.
        int itemsProcessed = mPendingItemIdentifier.getNumberOfProcessedItems() + 1;
        return itemsProcessed > itemsTotal ? itemsTotal : itemsProcessed;
    }

    private int getCount() {
        int totalItems = mPendingItemIdentifier.getPendingCount();
        int maxItems = mPendingItemIdentifier.getMaxNumberOfBatchLookups();
        int itemsTotal = totalItems <= maxItems ? totalItems : maxItems;
        // Zero pending is shown as 1, so the label never has a total of 0.
        return itemsTotal == 0 ? 1 : itemsTotal;
    }

    private void setupOkButton() {
        Button okButton = (Button) Find.view(this, R.id.pending_items_ok_button);
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeResultView();
            }

        });
        okButton.setVisibility(VISIBLE);
    }

    private void closeResultView() {
        // Reads the match and pending counts for the toast before cancelAndCloseView resets the
        // identifier.
        notifySavedMatchesToast();
        cancelAndCloseView();
    }
}
