package com.sonyericsson.trackid.pendingsearch.ui;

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

import com.sonyericsson.trackid.CountryFeatureManager;
import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.pendingsearch.PendingItemIdentifier;
import com.sonyericsson.trackid.pendingsearch.PendingSearch;
import com.sonyericsson.trackid.pendingsearch.PendingSearchHolder;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.SystemBarsUtil;
import com.sonyericsson.trackid.util.ViewUtils;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.Screen;

/**
 * View showing the progress of a pending search. The view should be open when pending searches are active.
 * Additionally when the pending searches have been completed a list with match results should be shown.
 */
public class PendingSearchView extends LinearLayout {

    //The minimum time the view keeps showing the ongoing state after a pending search started,
    //before the results can be shown.
    //@see millisecondsUntilUserCanExitView
    private static final long MIN_TIME_USER_MUST_LOOK_AT_AD_MS = 5000;

    //Keeps track of the most recent time a pending searches started. This value is used to ensure that ads
    //keeps showing for a minimum amount of time.
    //@see timerToEnsureUserLooksAtAd
    private static long pendingSearchStartTime;
    /**
     * Assigned only in setup(). Methods that use it expect setup() to have run first.
     */
    private PendingItemIdentifier pendingItemIdentifier;
    private PendingItemIdentifier.Listener pendingItemListener;
    private Listener listener;
    private Handler handler = new Handler(Looper.getMainLooper());
    //Timer used to ensure that this view keeps showing for a minimum amount of time.
    //@see MIN_TIME_USER_MUST_LOOK_AT_AD_MS
    private Runnable timerToEnsureUserLooksAtAd;

    /**
     * Constructor.
     *
     * @param context the context.
     * @param attrs attributes.
     */
    public PendingSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Sets the listener.
     *
     * @param listener the listener.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private void init() {
        setupClickRemover();
        setVisibility(GONE);
    }

    /**
     * Call to open the pending search view and start
     * the pending search process.
     */
    public void startPendingSearchProcess() {
        boolean pendingSearchStarted = PendingItemIdentifier.getInstance().startPendingSearch();
        if (pendingSearchStarted) {
            // The start time is static and set only here, so resuming a search keeps counting the
            // minimum ad time from the original start.
            pendingSearchStartTime = System.currentTimeMillis();
            setup();
        }
    }

    /**
     * Attempts to resume any ongoing pending search process.
     * The view will only be resumed if a process was in fact
     * ongoing.
     *
     * @return <code>true</code> if a process was ongoing and the view
     * has been resumed. <code>false</code> if no process was ongoing.
     */
    public boolean resumeAnyOngoingPendingSearchProcess() {
        boolean resumed = false;
        PendingItemIdentifier pendingItemIdentifier = PendingItemIdentifier.getInstance();
        if (pendingItemIdentifier.isPendingSearchOngoing()) {
            resumed = true;
            // Resuming does not touch pendingSearchStartTime.
            setup();
        }
        return resumed;
    }

    /**
     * Cancels/stops the pending search process and closes this view.
     */
    public void cancelAndCloseView() {
        // This must run before reset(), because it reads the pending count that the reset may
        // change.
        showPendingItemsViewIfPendingItems();
        pendingItemIdentifier.reset();
        pendingItemIdentifier.removeListener(pendingItemListener);
        cancelLookAtAdTimer();
        // Removing the inflated children makes getChildCount() return 0. The timer runnable uses
        // this to tell that the view was closed.
        removeAllViews();
        setVisibility(GONE);
    }

    /**
     * Save the items and the results of the pending search to the database.
     */
    public void saveMatches() {
        pendingItemIdentifier.sendCompletionGoogleAnalyticsEvent();
        int matchCount = pendingItemIdentifier.getMatchCount();
        if (matchCount > 0) {
            pendingItemIdentifier.saveFoundMatchesToDatabase();
        }

        PendingSearch pendingSearch = PendingSearchHolder.getInstance();
        // Only processed items are deleted. Items beyond the batch limit stay pending.
        pendingSearch.deleteProcessed(pendingItemIdentifier.getNumberOfProcessedItems());
    }

    /**
     * Show a toast for the amount of items not yet identified when a pending search is complete.
     */
    public void notifySavedMatchesToast() {
        int matchCount = pendingItemIdentifier.getMatchCount();
        if (matchCount > 0) {
            int remainingPendingCount = pendingItemIdentifier.getPendingCount();
            // Items left over past the batch limit get a message with their count.
            if (remainingPendingCount > 0) {
                String text = getResources().getString(
                        R.string.identify_pending_process_complete_return_to_history_when_batch_limit_reached,
                        remainingPendingCount);
                ViewUtils.showToast(getContext(), text);
            } else {
                String text = getResources().getString(
                        R.string.identify_pending_process_complete_return_to_history);
                ViewUtils.showToast(getContext(), text);
            }

        }

    }

    /**
     * Checks if the pending search process has been completed.
     *
     * @return true of the pending search process has been completed, otherwise false.
     */
    public boolean isPendingSearchCompleted() {
        return pendingItemIdentifier.isPendingSearchCompleted() || pendingItemIdentifier.isPendingSearchInterrupted();
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelLookAtAdTimer();
        // The listener is null if setup() never ran, and pendingItemIdentifier is then null too.
        if (pendingItemListener != null) {
            pendingItemIdentifier.removeListener(pendingItemListener);
        }

        super.onDetachedFromWindow();
    }

    private void setupClickRemover() {
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consumes every touch, so touches do not reach the views behind this one.
                return true;
            }
        });
    }

    private void setup() {
        // Inflates into this view, adding children. cancelAndCloseView removes them again.
        LayoutInflater.from(getContext()).inflate(R.layout.pending_items_identification_view, this);
        // The timer is started before setupViews(), so a search that is already complete still
        // shows the ongoing state until the timer runs out.
        startTimerToEnsureUserLooksAtAd();
        pendingItemIdentifier = PendingItemIdentifier.getInstance();
        setupPendingItemsIdentifier();
        setupMinimumSize();
        setupViews();
        setVisibility(VISIBLE);

    }

    private void showPendingItemsViewIfPendingItems() {
        int pendingSearches = pendingItemIdentifier.getPendingCount();
        if (listener != null) {
            if (pendingSearches > 0) {
                listener.updateVisibility(true);
            } else {
                listener.updateVisibility(false);
            }
        }
    }

    private void setupViews() {

        // Completed or interrupted results are held back while the ad timer is pending. The
        // timer's runnable calls setupViews() again when it fires.
        if (pendingItemIdentifier.isPendingSearchCompleted() || pendingItemIdentifier.isPendingSearchInterrupted()) {
            if (hasLlookAtAdTimerElapsed()) {
                setupViewsPendingSearchCompleted();
            } else {
                setupViewsPendingSearchOngoing();
                setProgressLabel();
            }
        } else {
            setupViewsPendingSearchOngoing();
            setProgressLabel();
        }
    }

    private long millisecondsUntilUserCanExitView() {
        long currentTime = System.currentTimeMillis();
        long diff = currentTime - pendingSearchStartTime;
        // For example, a search started 2000 ms ago leaves 3000 ms. A negative difference or one
        // above 5000 ms gives 0.
        return diff >= 0 && diff <= MIN_TIME_USER_MUST_LOOK_AT_AD_MS ? MIN_TIME_USER_MUST_LOOK_AT_AD_MS - diff : 0;
    }

    private boolean hasLlookAtAdTimerElapsed() {
        // Null means the timer has either fired or been cancelled.
        return timerToEnsureUserLooksAtAd == null ? true : false;
    }

    private void startTimerToEnsureUserLooksAtAd() {
        // Only one timer runs at a time. A pending one keeps its original delay.
        if (timerToEnsureUserLooksAtAd == null) {
            long milliseconds = millisecondsUntilUserCanExitView();
            milliseconds = milliseconds > 0 ? milliseconds : 0L;

            timerToEnsureUserLooksAtAd = new Runnable() {
                @Override
                public void run() {
                    if (getChildCount() > 0) { //No need to continue if view has been closed
                        // Cleared before setupViews() so the timer counts as elapsed and the
                        // results can show.
                        timerToEnsureUserLooksAtAd = null;
                        setupViews();
                    }
                }
            };
            handler.postDelayed(timerToEnsureUserLooksAtAd, milliseconds);
        }
    }

    private void cancelLookAtAdTimer() {
        if (timerToEnsureUserLooksAtAd != null) {
            handler.removeCallbacks(timerToEnsureUserLooksAtAd);
            timerToEnsureUserLooksAtAd = null;
        }
    }

    private void setupViewsPendingSearchOngoing() {
        setupCancelButton();
        ViewUtils.setGone(findViewById(R.id.pending_items_ok_button));
    }

    private void setupCancelButton() {
        Button cancelButton = Find.view(this, R.id.pending_items_cancel_button);
        cancelButton.setOnClickListener(new OnClickListener() {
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

        //The progress text is replaced by a completion message when the pending search process is complete.
        TextView textView = Find.view(this, R.id.pending_items_currently_identifying);
        textView.setText(R.string.identify_pending_process_complete_found_matches);

        FoundMatchesListView listview = Find.view(this, R.id.pending_items_result_list);
        // The adapter accepts only its first model, so calling this again does not duplicate rows.
        listview.addMatchResultsToView(pendingItemIdentifier.getMatchModel());

        setupOkButton();
        showHideNoMatchLabel();
        showHideDuplicateLabel();
        showHidePendingItemResultList();

        if (pendingItemIdentifier.isPendingSearchInterrupted()) {
            showNoNetworkToast();
        }

    }

    private void showHidePendingItemResultList() {
        int matchCount = pendingItemIdentifier.getMatchCount();

        if (matchCount == 0) {
            ViewUtils.setVisible(findViewById(R.id.pending_items_result_no_matches_found_text));
        }
    }

    private void showHideDuplicateLabel() {
        int matchCount = pendingItemIdentifier.getMatchCount();
        int uniqueMatchCount = pendingItemIdentifier.getUniqueMatchCount();
        // For example, 5 matches with 3 unique gives 2 duplicates.
        int duplicateCount = matchCount - uniqueMatchCount;

        if (duplicateCount > 0) {
            TextView duplicateView = Find.view(this, R.id.pending_items_duplicates_label);

            String text = getResources().getString(
                    R.string.identify_pending_process_complete_duplicates,
                    duplicateCount);
            duplicateView.setText(text);
            ViewUtils.setVisible(duplicateView);
        }
    }

    private void showHideNoMatchLabel() {
        int noMatchCount = pendingItemIdentifier.getNoMatchCount();
        boolean isOnlyNoMatches = noMatchesOnSearch(noMatchCount);

        // The count label is hidden when every item had no match.
        if (noMatchCount > 0 && !isOnlyNoMatches) {
            TextView noMatchCountView = Find.view(this, R.id.pending_items_no_match_found_label);
            String text = getResources().getString(
                    R.string.identify_pending_process_complete_no_matches,
                    noMatchCount);
            noMatchCountView.setText(text);
            ViewUtils.setVisible(noMatchCountView);

        } else {
            ViewUtils.setGone(findViewById(R.id.pending_items_no_match_found_label));
        }
    }

    /**
     * Checks if all the pending searches resulted in no matches or if all the pending searches have
     * not yet been processed because the limit was reached.
     *
     * @return true if the no match count is equal to the pending count
     * 			or equal to the max identification attempts per batch count.
     */
    private boolean noMatchesOnSearch(int noMatchCount) {
        // Holds the pending count, or the processed count when the search was interrupted.
        int processedItemCount = pendingItemIdentifier.getPendingCount();
        int maxIdentificationCount = CountryFeatureManager.getInstance().getMaxNumberOfPendingItemsBatchLookup();
        if (pendingItemIdentifier.isPendingSearchInterrupted()) {
            processedItemCount = pendingItemIdentifier.getNumberOfProcessedItems();
        }

        // For example, with a batch limit of 10 and 25 pending items, 10 no-matches counts as all
        // items without a match.
        return noMatchCount == processedItemCount || noMatchCount == maxIdentificationCount ? true : false;
    }

    private void setupMinimumSize() {
        View rootView = findViewById(R.id.pending_identification_content);

        ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
        // The content is sized to the full screen, then padded at the top for the system bars.
        layoutParams.height = Screen.getHeight();
        layoutParams.width = Screen.getWidth();
        rootView.setLayoutParams(layoutParams);

        SystemBarsUtil.addViewTopPadding(rootView);
    }

    private void setupPendingItemsIdentifier() {
        pendingItemListener = new PendingItemIdentifier.Listener() {
            @Override
            public void onItemIdentificationStarted() {
                setProgressLabel();
            }

            @Override
            public void onIdentificationsCompleted() {
                Log.d("Notified that identifications have completed.");
                // The results display may still wait for the ad timer, but the matches are saved
                // right away.
                setupViews();
                saveMatches();
            }

            @Override
            public void onNoItemProcessedBeforeNetworkError() {
                showNoNetworkToast();
                cancelAndCloseView();
            }

            //Not needed for this view.
            @Override
            public void onPendingSearchReset() {
            }
        };
        pendingItemIdentifier.addListener(pendingItemListener);
    }

    /**
     * Shows a toast with "saved" text.
     */
    private void showNoNetworkToast() {
        Toast.makeText(getContext(), R.string.track_saved_title, Toast.LENGTH_LONG).show();
    }

    private void setProgressLabel() {
        TextView textView = Find.view(this, R.id.pending_items_currently_identifying);
        String text = "";

        int itemCurrentlyBeingIdentified = getItemBeingIdentified();

        // The label stays empty only when there are no pending items.
        if (itemCurrentlyBeingIdentified > 0) {
            text = getResources().getString(R.string.identify_pending_processing_items,
                    getItemBeingIdentified(), getCount());
        }
        textView.setText(text);
    }

    private int getItemBeingIdentified() {
        int pendingItems = pendingItemIdentifier.getPendingCount();
        int maxItemsToIdentify = CountryFeatureManager.getInstance().getMaxNumberOfPendingItemsBatchLookup();
        // The total is the smaller of the pending count and the batch limit. For example, 3
        // pending with a limit of 10 gives 3.
        maxItemsToIdentify = pendingItems < maxItemsToIdentify ? pendingItems : maxItemsToIdentify;

        //+1 because the return value is used for "Identifying item 1 of 5 etc" not "Identifying item
        //0 of 5" for as long as the first item is underway.
        int itemIdentified = pendingItemIdentifier.getNumberOfProcessedItems() + 1;
        // Capped at the batch size. After all 5 items are processed, 6 is shown as "5 of 5".
        itemIdentified = itemIdentified > maxItemsToIdentify ? maxItemsToIdentify : itemIdentified;

        return itemIdentified;
    }

    private int getCount() {
        int pendingItems = pendingItemIdentifier.getPendingCount();
        int maxItemsToIdentify = CountryFeatureManager.getInstance().getMaxNumberOfPendingItemsBatchLookup();
        maxItemsToIdentify = pendingItems <= maxItemsToIdentify ? pendingItems : maxItemsToIdentify;

        // Never 0, so the label never reads "of 0".
        maxItemsToIdentify = maxItemsToIdentify == 0 ? 1 : maxItemsToIdentify;

        return maxItemsToIdentify;
    }

    private void setupOkButton() {
        Button okButton = Find.view(this, R.id.pending_items_ok_button);
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeResultView();
            }
        });
        okButton.setVisibility(VISIBLE);
    }

    private void closeResultView() {
        notifySavedMatchesToast();
        cancelAndCloseView();
    }

    /**
     * Listener that is notified when the visibility of this view should be updated.
     */
    public interface Listener {
        public void updateVisibility(boolean visible);
    }

}
