/*
 * Drives the pending-search screen. On each resume it asks the shared PendingItemIdentifier to
 * start its search, keeps the search start time in a static field, and starts a timer that holds
 * results back until 5 seconds have passed since that start. A listener on the identifier reports
 * progress, and setupViews is re-run from that listener and from the timer. It switches to the
 * completed layout only when the search has completed or been interrupted and the ad wait is over
 * or no ad is shown. Completion saves matches and deletes processed pending items. Cancel and OK
 * reset the identifier, drop the listener, cancel the timer and finish the activity; the network
 * and service error callbacks do the same but do not finish.
 */
package com.sonyericsson.trackid.activity.pendingsearch;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sonyericsson.trackid.CountryFeatureManager;
import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.blur.BlurredBackgroundHolder;
import com.sonyericsson.trackid.dialog.NoNetworkIdentifyLater;
import com.sonyericsson.trackid.dialog.ServiceIsClosedErrorMessageDialog;
import com.sonyericsson.trackid.list.ListItemDecoration;
import com.sonyericsson.trackid.pendingsearch.PendingItemIdentifier;
import com.sonyericsson.trackid.pendingsearch.PendingSearch;
import com.sonyericsson.trackid.pendingsearch.PendingSearchHolder;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.Res;
import com.sonyericsson.trackid.util.ViewUtils;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.Timer;

public class PendingFragment extends Fragment {

    /**
     * Minimum time from the start of a search before results may replace the ongoing view.
     */
    private static final long MIN_TIME_USER_MUST_LOOK_AT_AD_MS = 5000;
    /**
     * Static, so the start time survives the fragment being recreated. It is set only when
     * startPendingSearch reports a new search, so resuming into a running search keeps the
     * original time.
     */
    private static long sPendingSearchStartTime;
    private PendingItemIdentifier mPendingItemIdentifier;
    private Button mCancelButton;
    private Button mOkButton;
    private TextView mProgressLabel;
    private RecyclerView mPendingListView;
    private FoundMatchesAdapter mFoundMatchesAdapter;
    private ProgressBar mProgressBar;
    private PendingItemIdentifier.Listener mPendingItemListener;
    private TextView mNoMatchCountView;
    private TextView mDuplicateView;
    private TextView mPendingItemsResult;
    /**
     * Ad wait timer; whether it has elapsed gates the switch to the completed view.
     */
    private Timer mTimer;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_pending, container, false);

        setupBackground(view);
        // The adapter is created here, so its ad starts loading when the view is built, before the
        // search is started in onResume.
        setupMatchList(view);

        mProgressLabel = Find.view(view, R.id.pending_items_currently_identifying);
        mCancelButton = Find.view(view, R.id.pending_items_cancel_button);
        mOkButton = Find.view(view, R.id.pending_items_ok_button);
        mProgressBar = Find.view(view, R.id.loading_progressbar);
        mNoMatchCountView = Find.view(view, R.id.pending_items_no_match_found_label);
        mDuplicateView = Find.view(view, R.id.pending_items_duplicates_label);
        mPendingItemsResult = Find.view(view, R.id.pending_items_result);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the screen restarts the timer and re-registers the
        // listener; the identifier decides whether a new search actually begins.
        startPendingSearchProcess();
    }

    @Override
    public void onDestroy() {
        // Setting a null adapter makes the RecyclerView detach the old one, which runs the
        // adapter's cleanup: ad release and stopping the staggered rows.
        if (mPendingListView != null) {
            mPendingListView.setAdapter(null);
            mFoundMatchesAdapter = null;
        }
        // The identifier is a shared instance that outlives this fragment, so the listener must be
        // removed to stop callbacks into a destroyed fragment.
        if (mPendingItemIdentifier != null && mPendingItemListener != null) {
            mPendingItemIdentifier.removeListener(mPendingItemListener);
        }
        super.onDestroy();
    }

    private void setupBackground(final View view) {
        // Done in a global layout pass so the inflated view hierarchy is laid out before the
        // blurred background is applied.
        ViewUtils.addOnGlobalLayoutListener(view, new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                BlurredBackgroundHolder.getBitmap(new BlurredBackgroundHolder.Listener() {

                    @Override
                    public void onBitmapReady(Bitmap bitmap) {
                        // The bitmap may arrive after the fragment has paused; in that case it is
                        // not applied.
                        if (PendingFragment.this.isResumed()) {
                            ImageView blur = Find.view(view, R.id.blurred_background);
                            if (bitmap != null) {
                                blur.setImageBitmap(bitmap);
                            } else {
                                // Without a bitmap, a dark translucent color is used instead so
                                // the screen behind is still dimmed.
                                blur.setBackgroundColor(Res.color(
                                        R.color.black_transparent_background_dark_color));
                            }
                            ViewUtils.fadeInFromGone(blur, 500);
                        }
                    }
                });
                View backgroundTransparencyOverlay = Find.view(view,
                        R.id.background_transparency_overlay);
                ViewUtils.fadeInView(backgroundTransparencyOverlay, 500);
            }
        });
    }

    public void startPendingSearchProcess() {
        // If no new search was started, the earlier start time is kept, so re-entering the screen
        // does not extend the ad wait.
        boolean pendingSearchStarted = PendingItemIdentifier
                .getInstance().startPendingSearch();
        if (pendingSearchStarted) {
            sPendingSearchStartTime = System.currentTimeMillis();
        }
        setup();
    }

    private void setup() {
        // The timer is created first so that mTimer exists before setupViews checks whether it has
        // elapsed.
        startTimerToEnsureUserLooksAtAd();
        mPendingItemIdentifier = PendingItemIdentifier.getInstance();
        setupPendingItemsIdentifier();
        setupViews();
    }

    private void setupMatchList(View root) {
        mPendingListView = Find.view(root, R.id.pending_items_result_list);
        mPendingListView.addItemDecoration(new ListItemDecoration());
        mFoundMatchesAdapter = new FoundMatchesAdapter(getActivity());
        mPendingListView.setAdapter(mFoundMatchesAdapter);
    }

    private void startTimerToEnsureUserLooksAtAd() {
        // The delay is whatever remains of the 5 seconds, possibly 0. When the timer fires,
        // setupViews runs again, so a search that finished early can now show its results.
        mTimer = Timer.startTimer(millisecondsUntilUserCanExitView(),
                new Runnable() {
                    @Override
                    public void run() {
                        if (PendingFragment.this.isResumed()) {
                            setupViews();
                        }
                    }
                });
    }

    private void setupPendingItemsIdentifier() {
        // Drops the previous listener so repeated resumes do not stack duplicate listeners.
        if (mPendingItemListener != null) {
            mPendingItemIdentifier.removeListener(mPendingItemListener);
        }
        mPendingItemListener = new PendingItemIdentifier.Listener() {

            @Override
            public void onItemIdentificationStarted() {
                if (PendingFragment.this.isResumed()) {
                    setProgressLabel();
                }
            }

            @Override
            public void onIdentificationsCompleted() {
                Log.d("Notified that identifications have completed.");
                // Views are updated only while resumed, but matches are saved in either case, so
                // results are kept even if the user has left the screen.
                if (PendingFragment.this.isResumed()) {
                    setupViews();
                }
                saveMatches();
            }

            @Override
            public void onNoItemProcessedBeforeNetworkError() {
                if (PendingFragment.this.isResumed()) {
                    // The search is reset here but the activity stays open behind the dialog.
                    NoNetworkIdentifyLater.show(getActivity());
                    NoNetworkIdentifyLater.analyticsPendingSearch();
                    cancel();
                }
            }

            @Override
            public void onPendingSearchReset() {
                // No implementation needed
            }

            @Override
            public void onIxdavanCommunicationPrevented() {
                if (PendingFragment.this.isResumed()) {
                    ServiceIsClosedErrorMessageDialog.show(getActivity(), true);
                    cancel();
                }
            }
        };
        mPendingItemIdentifier.addListener(mPendingItemListener);
    }


    private void setupViews() {

        // Both conditions must hold. A search that ends 2 s after starting stays on the ongoing
        // view until the timer fires at 5 s.
        if ((mPendingItemIdentifier.isPendingSearchCompleted()
                || mPendingItemIdentifier.isPendingSearchInterrupted())
                && hasLlookAtAdTimerElapsed()) {
            // Removed once results are shown, so later identifier events do not rebuild the
            // screen.
            mPendingItemIdentifier.removeListener(mPendingItemListener);
            setupViewsPendingSearchCompleted();
        } else {
            setupViewsPendingSearchOngoing();
            setProgressLabel();
        }
    }

    private long millisecondsUntilUserCanExitView() {
        long currentTime = System.currentTimeMillis();
        // Example: a search started 2000 ms ago gives 3000. One started more than 5000 ms ago
        // gives 0, as does a negative difference; an unset start of 0 gives a huge difference and
        // therefore 0.
        long diff = currentTime - sPendingSearchStartTime;
        return (diff >= 0 && diff <= MIN_TIME_USER_MUST_LOOK_AT_AD_MS)
                ? MIN_TIME_USER_MUST_LOOK_AT_AD_MS - diff
                : 0;
    }

    private boolean hasLlookAtAdTimerElapsed() {
        // True without waiting if the adapter does not show ads; otherwise the timer must exist
        // and have elapsed.
        return !mFoundMatchesAdapter.mShowAd || (mTimer != null && mTimer.hasElapsed());
    }

    private void setProgressLabel() {
        int itemCurrentlyBeingIdentified = getItemBeingIdentified();
        String text = "";
        // A result of 0, reached when nothing is pending, leaves the label empty.
        if (itemCurrentlyBeingIdentified > 0) {
            text = Res.string(R.string.identify_pending_processing_items,
                    itemCurrentlyBeingIdentified, getCount());
        }
        mProgressLabel.setText(text);
    }

    private int getItemBeingIdentified() {
        int pendingItems = mPendingItemIdentifier.getPendingCount();
        int maxItemsToIdentify = CountryFeatureManager.getInstance()
                .getMaxNumberOfPendingItemsBatchLookup();
        // Capped by the per-batch limit. With 12 pending, a limit of 10 and 3 processed, this
        // gives item 4; with 10 processed it would give 11, which is clamped to 10.
        pendingItems = pendingItems < maxItemsToIdentify
                ? pendingItems : maxItemsToIdentify;

        int itemIdentified = mPendingItemIdentifier.getNumberOfProcessedItems() + 1;

        itemIdentified = itemIdentified > pendingItems ? pendingItems : itemIdentified;
        return itemIdentified;
    }

    private int getCount() {
        int pendingItems = mPendingItemIdentifier.getPendingCount();
        int maxItemsToIdentify = CountryFeatureManager.getInstance()
                .getMaxNumberOfPendingItemsBatchLookup();
        int count = pendingItems > maxItemsToIdentify
                ? maxItemsToIdentify : pendingItems;

        // Never 0, so the progress text always has a nonzero total.
        count = count == 0 ? 1 : count;
        return count;
    }

    private void setupViewsPendingSearchCompleted() {
        ViewUtils.setGone(mProgressBar);
        ViewUtils.setGone(mProgressLabel);
        ViewUtils.setGone(mCancelButton);
        ViewUtils.setVisible(mOkButton);
        // addItems ignores repeat calls, so running this again does not duplicate rows.
        mFoundMatchesAdapter.addItems(mPendingItemIdentifier.getMatchModel());
        setupOkButton();
        showHideNoMatchLabel();
        showHideDuplicateLabel();
        showHidePendingItemResultList();
        // An interrupted search still shows its partial results, and additionally shows a toast.
        if (mPendingItemIdentifier.isPendingSearchInterrupted()) {
            showNoNetworkToast();
        }

    }

    private void setupViewsPendingSearchOngoing() {
        setupCancelButton();
        ViewUtils.setGone(mOkButton);
    }

    private void setupCancelButton() {
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                cancel();
                finish();
            }
        });
    }

    private void setupOkButton() {
        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                closeResultView();
            }
        });
        mOkButton.setVisibility(View.VISIBLE);
    }

    /**
     * Saves found matches to the database and deletes the processed pending items.
     */
    public void saveMatches() {
        mPendingItemIdentifier.sendCompletionGoogleAnalyticsEvent();
        int matchCount = mPendingItemIdentifier.getMatchCount();
        // The database write is skipped when nothing matched, but processed items are deleted
        // either way.
        if (matchCount > 0) {
            mPendingItemIdentifier.saveFoundMatchesToDatabase();
        }
        deleteProcessed();
    }

    private void deleteProcessed() {
        PendingSearch pendingSearch = PendingSearchHolder.getInstance();
        // Deletes as many pending items as were processed, which after an interruption can be
        // fewer than the pending count.
        pendingSearch.deleteProcessed(mPendingItemIdentifier.getNumberOfProcessedItems());
    }

    private void showNoNetworkToast() {
        Toast.makeText(getContext(),
                R.string.track_saved_title,
                Toast.LENGTH_LONG).show();
    }

    private void showHideNoMatchLabel() {
        int noMatchCount = mPendingItemIdentifier.getNoMatchCount();
        boolean isOnlyNoMatches = noMatchesOnSearch(noMatchCount);

        // The count label is hidden when every considered item failed to match, as judged by
        // noMatchesOnSearch, and when there were no misses at all.
        if (noMatchCount > 0 && !isOnlyNoMatches) {
            String text = Res.string(R.string.identify_pending_process_complete_no_matches,
                    noMatchCount);
            mNoMatchCountView.setText(text);
            ViewUtils.setVisible(mNoMatchCountView);
        } else {
            ViewUtils.setGone(mNoMatchCountView);
        }
    }

    private void showHideDuplicateLabel() {
        int matchCount = mPendingItemIdentifier.getMatchCount();
        int uniqueMatchCount = mPendingItemIdentifier.getUniqueMatchCount();
        // Duplicates are matches minus unique matches; 5 matches with 3 unique shows 2.
        int duplicateCount = matchCount - uniqueMatchCount;
        if (duplicateCount > 0) {
            String text = getResources()
                    .getString(R.string.identify_pending_process_complete_duplicates,
                            duplicateCount);
            mDuplicateView.setText(text);
            ViewUtils.setVisible(mDuplicateView);
        }
    }

    private void showHidePendingItemResultList() {
        int matchCount = mPendingItemIdentifier.getMatchCount();
        // With no matches the label keeps its layout text, but it is made visible either way.
        if (matchCount > 0) {
            mPendingItemsResult.setText(Res
                    .string(R.string.identify_pending_process_complete_found_matches));
        }
        ViewUtils.setVisible(mPendingItemsResult);
    }

    private boolean noMatchesOnSearch(int noMatchCount) {
        // All-failed is judged against the pending count, against the batch limit, or, after an
        // interruption, against the processed count. With a limit of 10 and 15 pending, 10 misses
        // counts as all failed.
        int processedItemCount = mPendingItemIdentifier.getPendingCount();
        int maxIdentificationCount =
                CountryFeatureManager.getInstance().getMaxNumberOfPendingItemsBatchLookup();
        if (mPendingItemIdentifier.isPendingSearchInterrupted()) {
            processedItemCount = mPendingItemIdentifier.getNumberOfProcessedItems();
        }
        return noMatchCount == processedItemCount || noMatchCount == maxIdentificationCount;
    }

    /**
     * Cancels the current pending search and the look-at-ad timer.
     */
    public void cancel() {
        mPendingItemIdentifier.reset();
        mPendingItemIdentifier.removeListener(mPendingItemListener);
        cancelLookAtAdTimer();
    }

    private void closeResultView() {
        // The toast is built before cancel resets the identifier, whose counts it reads.
        notifySavedMatchesToast();
        cancel();
        finish();
    }

    /**
     * Notifies the user about the number of saved matches.
     */
    public void notifySavedMatchesToast() {
        int matchCount = mPendingItemIdentifier.getMatchCount();
        if (matchCount > 0) {
            int remainingPendingCount = mPendingItemIdentifier.getPendingCount();
            // Items still pending after a completed batch mean the batch limit left some
            // unprocessed, so the message reports how many remain.
            if (remainingPendingCount > 0) {
                String text =
                        getResources()
                                .getString(
                                        R.string
                                                .identify_pending_process_complete_return_to_history_when_batch_limit_reached,
                                        remainingPendingCount);
                ViewUtils.showToast(getContext(), text);
            } else {
                String text = getResources()
                        .getString(R.string.identify_pending_process_complete_return_to_history);
                ViewUtils.showToast(getContext(), text);
            }

        }
    }

    private void cancelLookAtAdTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    private void finish() {
        Activity activity = getActivity();
        // getActivity returns null once the fragment is detached.
        if (activity != null) {
            activity.finish();
        }
    }

}
