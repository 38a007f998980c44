/*
 * Shows a Flux prediction as a list of cards, fed by a DetailsFluxLoader built in onCreate from
 * the fragment arguments. The loader first fills the adapter from its cached prediction, then
 * loads new data. The loaded data is applied at most once, and only while the fragment is resumed
 * and no enter animation or activity transition is running. Applying it configures the fragment
 * bar, sets the activity background and current URL, hides the status views and unlocks scrolling.
 * The loading, retry and no-network views never show together, and the host activity must be a
 * DetailsActivity with a mini music player view.
 */
package com.sonyericsson.trackid.flux.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.flux.FluxAdapter;
import com.sonyericsson.trackid.flux.FluxGA;
import com.sonyericsson.trackid.flux.cards.FluxColor;
import com.sonyericsson.trackid.flux.json.FluxConfig;
import com.sonyericsson.trackid.flux.ui.components.FluxFragmentBar;
import com.sonyericsson.trackid.flux.ui.components.FluxFragmentBarState;
import com.sonyericsson.trackid.musicminiplayer.MusicMiniPlayerView;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.Res;
import com.sonyericsson.trackid.util.ViewUtils;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.NetworkMonitor;
import com.velnenor.trackidcommon.util.Timer;

/**
 * Fragment showing a Flux prediction.
 */
public class DetailsFragment extends Fragment {

    /**
     * Created in onCreate and kept across view rebuilds, so a load in progress survives
     * onDestroyView; it is cancelled only in onDestroy.
     */
    private DetailsFluxLoader mDetailsFluxLoader;
    private RecyclerView.OnScrollListener mScrollListener;
    private RecyclerView mRecyclerView;
    /**
     * Saved in onDestroyView and handed back to the new bar in setupFragmentBar when the view is
     * rebuilt.
     */
    private FluxFragmentBarState mFragmentBarState;
    private FluxAdapter mCardsAdapter;
    private FluxFragmentBar mFragmentBar;
    private FluxConfig mFluxConfig;
    /**
     * True while an enter animation or the transition timer is running; onResume and
     * onLoadComplete skip applyLoadedData while it is set, and the animation end or timer applies
     * the data instead.
     */
    private boolean mDelayApplyDataUntilAnimationComplete;
    /**
     * Never reset once set, so applyLoadedData runs its body at most once; onStart also checks it
     * to re-track the screen on later starts.
     */
    private boolean mHasAppliedLoadedData;
    private MusicMiniPlayerView mMusicMiniPlayerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter belongs to the fragment, not the view, so its cards outlive onDestroyView
        // and are reattached in setupRecyclerView.
        mCardsAdapter = new FluxAdapter(getContext());
        mCardsAdapter.addBottomPlayerPadding();
        // Must come after the adapter exists, because the loader writes the cached prediction into
        // it straight away.
        setupDetailsLoader();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On a view rebuild the old RecyclerView still holds the shared adapter, so it is detached
        // before the new one takes it.
        if (mRecyclerView != null) {
            clearRecyclerView();
        }
        View view = inflater.inflate(R.layout.fragment_flux_details, container, false);
        // The recycler view is set up first because the scroll listener and the fragment bar both
        // use mRecyclerView.
        setupRecyclerView(view);
        setupScrollListener();
        setupFragmentBar(view);
        setupRetryView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Touches are swallowed until applyLoadedData enables scrolling, so the user cannot scroll
        // an empty list.
        if (mDetailsFluxLoader.isEmpty()) {
            disableUserScrolling();
        }

        if (mDetailsFluxLoader.isLoading()) {
            setLoadingViewVisibility(View.VISIBLE);
        } else {
            setLoadingViewVisibility(View.INVISIBLE);
        }
        // With instant set to true, a rebuilt view shows the already known config at once, without
        // animating the bar.
        applyFluxConfig(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadIfNeeded();
        // When a transition is pending, its end applies the data rather than this call.
        if (!mDelayApplyDataUntilAnimationComplete) {
            applyLoadedData();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The first screen tracking happens in applyLoadedData; this repeats it on later starts
        // only once data has been shown.
        if (mHasAppliedLoadedData && mFluxConfig != null) {
            FluxGA.trackScreen(mFluxConfig);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRecyclerView.removeOnScrollListener(mScrollListener);
        // Taken here because mFragmentBar belongs to the view being destroyed; setupFragmentBar
        // restores it.
        mFragmentBarState = mFragmentBar.getState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearRecyclerView();
        mDetailsFluxLoader.cancel();
    }

    @Override
    public Animation onCreateAnimation(int transit, final boolean enter, final int nextAnim) {
        Animation anim = null;
        // An entering fragment with no animation resource is treated as an activity transition;
        // there is nothing to listen to, so a timer of the medium animation time clears the flag
        // and applies the data. For example, enter true and nextAnim 0 takes this branch and
        // returns null.
        if (isActivityTransition(enter, nextAnim)) {
            // Delay applying the loaded data until the activity transition has finished.
            mDelayApplyDataUntilAnimationComplete = true;
            int duration = Res.integer(android.R.integer.config_mediumAnimTime);
            Timer.startTimer(duration, new Runnable() {
                @Override
                public void run() {
                    mDelayApplyDataUntilAnimationComplete = false;
                    applyLoadedData();
                }
            });
        } else {
            // For a fragment animation the flag is set on start and cleared on end, but only an
            // entering animation applies the data. When enter is false and nextAnim is 0, nothing
            // happens and null is returned.
            if (nextAnim != 0) {
                anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        Log.d();
                        mDelayApplyDataUntilAnimationComplete = true;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        Log.d();
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Log.d();
                        mDelayApplyDataUntilAnimationComplete = false;
                        if (enter) {
                            applyLoadedData();
                        }
                    }
                });
            }
        }
        return anim;
    }

    private boolean isActivityTransition(boolean enter, int nextAnim) {
        return enter && nextAnim == 0;
    }

    private void applyLoadedData() {
        // If the fragment is not resumed this does nothing; the next onResume calls it again.
        if (mDetailsFluxLoader != null && !mHasAppliedLoadedData && isResumed()) {
            FluxConfig fluxConfig = mDetailsFluxLoader.applyLoadedData(mCardsAdapter);
            // A null config leaves the flags and status views unchanged, so a later onLoadComplete
            // or onResume can try again.
            if (fluxConfig != null) {
                mFluxConfig = fluxConfig;
                // Passing false lets the bar animate from the cached config to the loaded one.
                applyFluxConfig(false);
                mHasAppliedLoadedData = true;
                setLoadingViewVisibility(View.INVISIBLE);
                setRetryViewVisibility(View.INVISIBLE);
                setNoNetworkViewVisibility(View.INVISIBLE);
                enableUserScrolling();
                FluxGA.trackScreen(fluxConfig);
            }
        }
    }

    private void applyFluxConfig(boolean instant) {
        if (mFluxConfig != null) {
            if (mFragmentBar != null) {
                mFragmentBar.configure(mFluxConfig, instant);
            }
            // The cast requires a DetailsActivity host. This also runs from onCreate through
            // setupDetailsLoader, before a view exists, when only the background and URL are set.
            DetailsActivity activity = (DetailsActivity) getActivity();
            activity.setBackground(FluxColor.getThemeColor(mFluxConfig));
            activity.setCurrentUrl(mFluxConfig.self);
        }
    }

    private void disableUserScrolling() {
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch, so the RecyclerView never receives a scroll
                // gesture.
                return true;
            }
        });
    }

    private void enableUserScrolling() {
        mRecyclerView.setOnTouchListener(null);
    }

    private void setLoadingViewVisibility(int visibility) {
        View rootView = getView();
        if (rootView != null) {
            // Showing one status view hides the other two. The nested calls pass INVISIBLE, so
            // they never recurse further. If there is no view yet, or it has been destroyed,
            // nothing changes.
            if (visibility == View.VISIBLE) {
                setRetryViewVisibility(View.INVISIBLE);
                setNoNetworkViewVisibility(View.INVISIBLE);
            }
            ViewUtils.setVisibility(rootView, R.id.loading_view, visibility);
        }
    }

    private void setRetryViewVisibility(int visibility) {
        View rootView = getView();
        if (rootView != null) {
            if (visibility == View.VISIBLE) {
                setLoadingViewVisibility(View.INVISIBLE);
                setNoNetworkViewVisibility(View.INVISIBLE);
            }
            ViewUtils.setVisibility(rootView, R.id.retry_view, visibility);
        }
    }

    private void setNoNetworkViewVisibility(int visibility) {
        View rootView = getView();
        if (rootView != null) {
            if (visibility == View.VISIBLE) {
                setLoadingViewVisibility(View.INVISIBLE);
                setRetryViewVisibility(View.INVISIBLE);
            }
            ViewUtils.setVisibility(rootView, R.id.no_network_view, visibility);
        }
    }

    private void setupRecyclerView(View view) {
        mRecyclerView = Find.view(view, R.id.recycler_view);
        mRecyclerView.setAdapter(mCardsAdapter);
    }

    private void clearRecyclerView() {
        mRecyclerView.setAdapter(null);
    }

    private void setupRetryView(View view) {
        Button retryButton = Find.view(view, R.id.network_failure_retry_button);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading view is shown right away, which also hides the retry and no-network
                // views.
                mDetailsFluxLoader.reload();
                setLoadingViewVisibility(View.VISIBLE);
            }
        });
    }

    private void setupScrollListener() {
        // The mini player lives in the activity layout. Each scroll tells it the user is
        // navigating, and onDestroyView removes the listener.
        mMusicMiniPlayerView = (MusicMiniPlayerView) getActivity().findViewById(R.id.mini_music_player);

        mScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mMusicMiniPlayerView.userNavigatesInUx();
            }
        };

        mRecyclerView.addOnScrollListener(mScrollListener);
    }

    private void setupFragmentBar(View view) {
        mFragmentBar = Find.view(view, R.id.flux_action_bar);
        View recyclerViewOffset = Find.view(view, R.id.recycler_view_offset);
        // The bar is linked to the list and its offset view, so it can follow scrolling.
        mFragmentBar.setDependency(mRecyclerView, recyclerViewOffset);
        if (mFragmentBarState != null) {
            mFragmentBar.restoreState(mFragmentBarState);
        }
    }

    private void setupDetailsLoader() {
        Bundle bundle = getArguments();
        mDetailsFluxLoader = new DetailsFluxLoader(bundle, new DetailsFluxLoader.LoadedListener() {
            @Override
            public void onLoadStart() {
                setLoadingViewVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadComplete() {
                Log.d();
                // Data that arrives during a transition waits, because the animation end or timer
                // will apply it.
                if (!mDelayApplyDataUntilAnimationComplete) {
                    applyLoadedData();
                }
            }

            @Override
            public void onError(boolean hasCachedData) {
                Log.d();
                // if we fail to load, but has cache we should still display the old
                // data. To avoid getting in this state show empty message if we have no cache
                if (!hasCachedData) {
                    // With no cache to fall back on, an online device gets the retry button and an
                    // offline one gets the no-network message.
                    if (NetworkMonitor.getInstance().isOnline()) {
                        setRetryViewVisibility(View.VISIBLE);
                    } else {
                        setNoNetworkViewVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Get the cached FluxPrediction, apply it and apply the flux config (background).
        mFluxConfig = mDetailsFluxLoader.loadPrediction(mCardsAdapter);
        // On the first creation mFragmentBar is still null, so only the activity background and
        // URL are set here; onViewCreated configures the bar later.
        applyFluxConfig(true);

        // Once the loader has been setup, load the prediction.
        loadIfNeeded();
    }

    private void loadIfNeeded() {
        Log.d("current thread: " + Thread.currentThread().getId());
        mDetailsFluxLoader.loadIfNeeded();

        // The loading view is only ever shown here, never hidden; applyLoadedData or an error
        // hides it.
        if (mDetailsFluxLoader.isLoading()) {
            setLoadingViewVisibility(View.VISIBLE);
        }
    }
}
