/*
 * Shows the home tab with the tracking button, the pending-search banner and an offline tooltip,
 * and keeps them in step with history, pending searches, network state and the mini music player.
 * Listeners are paired with lifecycle callbacks: history in onCreate/onDestroy, pending searches
 * and the mini player in onCreateView/onDestroyView, network in onResume/onPause. The tracking
 * button's parent is moved up or down to stay clear of the mini player. A tap on the tracking
 * button stops playback and starts TrackingActivity, retrying on a short timer while the mini
 * player is still visible or animating.
 */
package com.sonyericsson.trackid.activity.history;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.activity.pendingsearch.PendingSearchActivity;
import com.sonyericsson.trackid.activity.tracking.TrackingActivity;
import com.sonyericsson.trackid.flux.ui.TabFragment;
import com.sonyericsson.trackid.history.History;
import com.sonyericsson.trackid.history.HistoryHolder;
import com.sonyericsson.trackid.musicminiplayer.MusicMiniPlayerView;
import com.sonyericsson.trackid.musicminiplayer.musicstream.MusicStreamPlayer;
import com.sonyericsson.trackid.pendingsearch.PendingSearch;
import com.sonyericsson.trackid.pendingsearch.PendingSearchHolder;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.ViewUtils;
import com.sonyericsson.trackid.widget.AnimatedButton;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.NetworkMonitor;
import com.velnenor.trackidcommon.util.ThreadUtils;
import com.velnenor.trackidcommon.util.Timer;
import com.velnenor.trackidcommon.util.UserInteraction;

/**
 * A fragment that will show a list of recognized tracks.
 */
public class HistoryFragment extends TabFragment implements NetworkMonitor.NetworkChangeListener {

    /**
     * Set to null in onDestroyView, which is why onTopChange checks for null before using it.
     */
    private AnimatedButton mTrackingButton;
    /**
     * Registered in onCreate and removed in onDestroy, so it outlives any single view of the
     * fragment.
     */
    private History.Listener mHistoryListener;
    private PendingSearch.Listener mPendingSearchListener;

    /**
     * Non-null only while registered; setupMusicMiniPlayerListener uses null to avoid adding a
     * second one, and removeMiniPlayerListener resets it.
     */
    private MusicMiniPlayerView.Listener mMiniPlayerListener;
    /**
     * Looked up in the activity rather than in this fragment's layout, so it can be null; every
     * use checks it.
     */
    private MusicMiniPlayerView mMusicMiniPlayerView;

    /**
     * Create an instance of this fragment
     *
     * @return The newly created fragment
     */
    public static HistoryFragment newInstance() {
        HistoryFragment fragment = new HistoryFragment();
        fragment.setGoogleAnalyticsScreenName("Home");
        Bundle arguments = new Bundle();
        // Fragment arguments survive fragment recreation, so the mime type stays with the
        // fragment.
        arguments.putString("mimeType", "application/flux/com.velnenor.flux.home+json");
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupHistoryListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHistoryListener != null) {
            HistoryHolder.getHistory().removeListener(mHistoryListener);
        }
    }

    private void setupHistoryListener() {
        mHistoryListener = new History.Listener() {
            // Size seen at the previous callback; it starts at 0, so the first callback always
            // invalidates.
            private int historySize;

            @Override
            public void onHistoryChanged() {
                int newSize = HistoryHolder.getHistory().size();
                // Reloads only when the history becomes empty or stops being empty: sizes 0→3
                // reload (historySize was 0), 3→4 do not, 4→0 reload.
                if (newSize == 0 || historySize == 0) {
                    invalidateData();
                }
                historySize = newSize;
            }

            @Override
            public void onHistoryItemCreated() {
            }
        };
        HistoryHolder.getHistory().addListener(mHistoryListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.history_fragment, container, false);
        // Must run before adjustViewsToMiniPlayer and setupMusicMiniPlayerListener, which both
        // read mMusicMiniPlayerView.
        findMiniPlayerView();
        // Must run before adjustViewsToMiniPlayer, which moves this button's parent.
        setupTrackingButton(view);
        setupPendingSearchView(view);
        setupPendingSearchListener();
        adjustViewsToMiniPlayer();
        setupMusicMiniPlayerListener();
        setupListAndAdapter(view);
        setupRetryView(view);
        return view;
    }

    private void findMiniPlayerView() {
        mMusicMiniPlayerView = Find.view(getActivity(), R.id.mini_music_player);
    }

    private void setupPendingSearchView(final View rootView) {
        PendingItemsToIdentifyView pendingItemsView = Find.view(rootView, R.id.pending_items_to_identify);
        if (pendingItemsView != null) {
            pendingItemsView.setListener(new PendingItemsToIdentifyView.Listener() {
                @Override
                public void onStartPendingSearchButtonClicked() {
                    PendingSearchActivity.startPendingIdentification(getActivity());
                }
            });
        }
    }

    private void setupPendingSearchListener() {
        PendingSearch waitingSearch = PendingSearchHolder.getInstance();
        mPendingSearchListener = new PendingSearch.Listener() {
            @Override
            public void onPendingItemCreated() {
            }

            @Override
            public void onPendingItemsChanged() {
                // The change may be reported off the UI thread, so the visibility update is posted
                // to it.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updatePendingSearchViewVisibility();
                    }
                });
            }
        };
        waitingSearch.addListener(mPendingSearchListener);
    }

    private void updatePendingSearchViewVisibility() {
        PendingSearch waitingSearch = PendingSearchHolder.getInstance();
        int count = waitingSearch.getCount();
        // The banner shows when at least one search is pending and hides at zero.
        showHidePendingItemsView(count > 0);
    }

    private void showHidePendingItemsView(final boolean doShow) {
        PendingItemsToIdentifyView pendingItemsView = Find.view(getView(), R.id.pending_items_to_identify);
        if (pendingItemsView != null) {
            if (doShow) {
                pendingItemsView.show();
            } else {
                pendingItemsView.hide();
            }
        }
    }

    private void setupTrackingButton(final View view) {
        mTrackingButton = Find.view(view, R.id.tracking_button);
        mTrackingButton.setButtonListener(startTackingActivity());
    }

    private View.OnClickListener startTackingActivity() {
        return new View.OnClickListener() {
            /** Timer used to retry starting tracking while the mini player is still shown. */
            Timer startTrackingTimer;

            @Override
            public void onClick(final View v) {
                if (isUserAllowedToStartTracking(v)) {
                    // Stopping first leaves the player inactive, so in startTracking the wait
                    // depends only on whether the mini player is still visible or animating out.
                    MusicStreamPlayer.getInstance().stop();
                    startTracking();
                }
            }

            /**
             * Starts the tracking activity, but while the mini player is still shown and the
             * player is not active, retries after a short delay instead.
             */
            private void startTracking() {
                // Cancels any pending retry so that at most one timer is outstanding.
                if (startTrackingTimer != null) {
                    startTrackingTimer.cancel();
                    startTrackingTimer = null;
                }
                MusicStreamPlayer musicStreamPlayer = MusicStreamPlayer.getInstance();
                // For example, if the mini player is still animating away after the stop, tracking
                // is retried after 166 ms, again and again until it is hidden.
                if (isMusicMiniPlayerVisible() && !musicStreamPlayer.isPlayerActive()) {
                    Log.d();
                    startTrackingTimer = Timer.startTimer(166L,
                            new Runnable() {
                                @Override
                                public void run() {
                                    startTrackingTimer = null;
                                    // The retry continues only while the fragment is resumed and
                                    // mFocused; otherwise the chain ends and no activity is
                                    // started.
                                    if (isResumed() && mFocused) {
                                        startTracking();
                                    }
                                }
                            });
                }
                else {
                    musicStreamPlayer.stop();
                    TrackingActivity.startTracking(getActivity());
                }
            }
        };
    }

    private boolean isUserAllowedToStartTracking(final View v) {
        return UserInteraction.isAllowedToReact(v);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mPendingSearchListener != null) {
            PendingSearch waitingSearch = PendingSearchHolder.getInstance();
            waitingSearch.removeListener(mPendingSearchListener);
        }
        mTrackingButton = null;
        removeMiniPlayerListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        mTrackingButton.onResume();
        // Network events are only received while resumed, so showHideDynamicViews refreshes state
        // that may have changed during the pause.
        NetworkMonitor.getInstance().addNetworkChangeListener(this);
        showHideDynamicViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        mTrackingButton.onPause();
        NetworkMonitor.getInstance().removeNetworkChangeListener(this);
    }

    private void showHideDynamicViews() {
        final View rootView = getView();
        // getView() is null before the view is created and after it is destroyed, so nothing is
        // updated then.
        if (rootView != null) {
            showHideOfflineIdentifyAnywayTooltipView();
            updatePendingSearchViewVisibility();
        }
    }

    private void showHideOfflineIdentifyAnywayTooltipView() {
        boolean shouldShowTooltip = shouldShowOfflineTooltip();
        View view = Find.view(getView(), R.id.offline_identify_anyway_tooltip);
        if (view != null) {
            if (shouldShowTooltip) {
                view.setVisibility(View.VISIBLE);
            }
            else {
                view.setVisibility(View.GONE);
            }
        }
    }

    private boolean shouldShowOfflineTooltip() {
        boolean connected = NetworkMonitor.getInstance().isOnline();
        boolean retValue = false;
        PendingSearch waitingSearch = PendingSearchHolder.getInstance();
        // Offline with no pending items shows the tooltip; offline with pending items hides it, as
        // the pending banner is shown instead; online always hides it.
        if (!connected && waitingSearch.getCount() == 0) {
            retValue = true;
        }
        return retValue;
    }

    @Override
    public void onNetworkConnected() {
        showHideDynamicViews();
        Log.d("Network connected.");
    }

    @Override
    public void onNetworkDisconnected() {
        showHideDynamicViews();
        Log.d("Network disconnected.");
    }

    @Override
    public void onTopChange(final float top) {
        if (mTrackingButton != null) {
            // Moves the button against the reported top, e.g. a top of 40 gives a translation of
            // -40.
            mTrackingButton.setTranslationY(-top);
        }
    }

    private void adjustViewsToMiniPlayer() {
        if (mMusicMiniPlayerView != null && mMusicMiniPlayerView.isVisible()) {
            int height = mMusicMiniPlayerView.getHeight();
            // A height of 0, as before layout, is skipped; the onShown callback then animates the
            // button into place.
            if (height > 0) {
                ViewUtils.setParentTranslationY(mTrackingButton, -height);
            }
        }
    }

    private boolean isMusicMiniPlayerVisible() {
        boolean isVisible = false;
        if (mMusicMiniPlayerView != null) {
            // An animating player counts as visible, so tracking waits while it slides in or out.
            if (mMusicMiniPlayerView.isVisible() || mMusicMiniPlayerView.isAnimating()) {
                isVisible = true;
            }
        }
        return isVisible;
    }

    private void setupMusicMiniPlayerListener() {
        if (mMiniPlayerListener == null && mMusicMiniPlayerView != null) {
            mMiniPlayerListener = new MusicMiniPlayerView.Listener() {
                @Override
                public void onShown() {
                    // Moves the button's parent up by the player's height, and onHidden brings it
                    // back to 0.
                    animateParentTranslationY(mTrackingButton, -mMusicMiniPlayerView.getHeight());

                }

                @Override
                public void onHidden() {
                    animateParentTranslationY(mTrackingButton, 0);

                }

                @Override
                public boolean canBeShown() {
                    // The mini player may appear only while this fragment is resumed.
                    return isResumed();
                }
            };

            mMusicMiniPlayerView.addListener(mMiniPlayerListener);
        }
    }

    private void removeMiniPlayerListener() {
        if (mMusicMiniPlayerView != null && mMiniPlayerListener != null) {
            mMusicMiniPlayerView.removeListener(mMiniPlayerListener);
            mMiniPlayerListener = null;
        }
    }

    private void animateParentTranslationY(final View view, final int to) {
        if (view != null) {
            ViewParent parent = view.getParent();
            if (parent instanceof View) {
                final View parentView = (View)parent;

                // Starts from the current translation, so a new animation that interrupts one
                // continues from where it is, e.g. from -60 to 0.
                int from = (int)parentView.getTranslationY();
                ValueAnimator animatorIntoOutFromDisplay = ValueAnimator.ofInt(from, to)
                        .setDuration(500L);

                animatorIntoOutFromDisplay.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        // ofInt yields Integer values; invalidate redraws the parent on each
                        // frame.
                        parentView.setTranslationY((Integer)valueAnimator.getAnimatedValue());
                        parentView.invalidate();
                    }
                });

                animatorIntoOutFromDisplay.start();
            }
        }
    }
}
