/*
 * Shows a page of cards built from JSON that a FluxLoader delivers in up to three steps of rising
 * rank: a bundled asset, a predicted payload from the arguments, then the network response. Each
 * delivery is stored as the latest response. applyLoadedData pushes it into the adapter and page
 * configuration only when it outranks what is already shown, so a late, lower-ranked result never
 * replaces better data. Enter animations and activity transitions hold back applying until they
 * finish. The loading, retry and no-network overlays, and the blocking of touch scrolling, follow
 * the page's network behaviour and the source applied so far.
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
import com.sonyericsson.trackid.flux.json.PageConfig;
import com.sonyericsson.trackid.flux.ui.components.FluxFragmentBar;
import com.sonyericsson.trackid.flux.ui.components.FluxFragmentBarState;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.Res;
import com.sonyericsson.trackid.util.ViewUtils;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.NetworkMonitor;
import com.velnenor.trackidcommon.util.ThreadUtils;
import com.velnenor.trackidcommon.util.Timer;

import org.json.JSONObject;

/**
 * FluxFragment shows the cards of a Flux page. The page is loaded by a {@link FluxLoader} that is
 * set up from the Bundle arguments sent to the Fragment when it is created.
 */

public class FluxFragment extends Fragment {

    // Flux data or status already displayed
    private FluxLoader.DataSource mAppliedResponseType = FluxLoader.DataSource.NONE;
    // Latest loaded data
    private FluxLoader.DataSource mLastResponseType = FluxLoader.DataSource.NONE;
    protected FluxAdapter mFluxAdapter;
    protected RecyclerView mRecyclerView;
    private FluxFragmentBar mFragmentBar;
    /**
     * Bar state saved in onDestroyView so that setupFragmentBar can restore it on the next view.
     */
    private FluxFragmentBarState mFragmentBarState;
    /**
     * Body of the most recent delivery, paired with mLastResponseType; applyLoadedData reads both,
     * so data that arrived during an animation is still applied once the animation ends.
     */
    private JSONObject mLastResponse;
    private FluxLoader mFluxLoader;
    /**
     * Built from the last applied response and null until the first apply; with null, the overlay
     * helpers show their view and disableUserScrolling blocks touches.
     */
    protected PageConfig mPageConfig;

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter must exist before the loader is set up, because the loader's first load can
        // deliver a local asset synchronously, and applying it writes into mFluxAdapter.
        mFluxAdapter = new FluxAdapter(getContext());
        setupFluxLoader();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reports the screen again when the fragment becomes visible after a network response was
        // loaded; the first report for network data happens in applyLoadedData.
        if (mLastResponseType == FluxLoader.DataSource.NETWORK_RESPONSE && mPageConfig != null) {
            FluxGA.trackScreen(mPageConfig);
        }
    }

    @Override
    @Nullable
    public View onCreateView(
            final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // A re-created view brings a new RecyclerView, so the adapter is first detached from the
        // old one.
        if (mRecyclerView != null) {
            clearRecyclerView();
        }

        View view = inflater.inflate(R.layout.flux_fragment, container, false);
        // Must run before setupFragmentBar, which hands mRecyclerView to the bar as a dependency.
        setupRecyclerView(view);
        setupFragmentBar(view);
        setupRetryView(view);
        return view;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        // Installs a touch blocker on the new RecyclerView unless network data is in or the page's
        // behaviour is set to something other than NORMAL; applyLoadedData lifts it later.
        disableUserScrolling();

        // The view can be created after loading has started or finished, so the overlay is matched
        // to the loader's current state.
        if (mFluxLoader.isLoading()) {
            showLoadingView(view, mPageConfig);
        } else {
            hideLoadingView(view);
        }
        // The view is fresh, so any existing config is applied without animation.
        applyFluxConfig(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests data again on each resume until a network response has been loaded.
        loadIfNeeded();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mFragmentBarState = mFragmentBar.getState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Besides detaching the adapter, cancelling the loader unregisters its network listener
        // and stops responses from being forwarded.
        clearRecyclerView();
        mFluxLoader.cancel();
    }

    /**
     * True while an enter animation or the transition timer runs; onLoadComplete then only stores
     * the data, and the end of the animation applies it.
     */
    private boolean mDelayApplyDataUntilAnimationComplete;

    /**
     * Delays applying loaded data until the enter animation, or the activity transition, is done.
     */
    @Nullable
    @Override
    public Animation onCreateAnimation(final int transit, final boolean enter, final int nextAnim) {

        Animation animation = null;
        // Entering with nextAnim 0 means there is no fragment animation, which is treated as an
        // activity transition. There is no Animation to listen to, so a timer set to the
        // platform's medium animation duration marks its end.
        if (isActivityTransition(enter, nextAnim)) {
            mDelayApplyDataUntilAnimationComplete = true;
            final int duration = Res.integer(android.R.integer.config_mediumAnimTime);
            Timer.startTimer(duration, new Runnable() {
                @Override
                public void run() {
                    mDelayApplyDataUntilAnimationComplete = false;
                    // Safe to call even if nothing new arrived: applyLoadedData does nothing
                    // unless the latest data outranks the applied data.
                    applyLoadedData();
                }
            });
        } else if (nextAnim != 0) {
            animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override public void onAnimationStart(final Animation animation) {
                    // The flag is set when the animation starts, not when it is created, so data
                    // delivered before the start is applied at once.
                    mDelayApplyDataUntilAnimationComplete = true;
                }

                @Override
                public void onAnimationRepeat(final Animation animation) {
                    Log.d();
                }

                @Override public void onAnimationEnd(final Animation animation) {
                    mDelayApplyDataUntilAnimationComplete = false;
                    // Exit animations only clear the flag.
                    if (enter) {
                        applyLoadedData();
                    }
                }
            });
        }
        return animation;
    }

    private boolean isActivityTransition(final boolean enter, final int nextAnim) {
        return enter && nextAnim == 0;
    }

    /**
     * Applies the FluxConfig to the components on the fragment, the recyclerView should have a
     * list added through setData.
     *
     * @param instant If the configuration should skip the animation and be set instantly.
     */
    protected void applyFluxConfig(final boolean instant) {
        // Does nothing until a config exists, so the call from onViewCreated before any data
        // arrives has no effect.
        if (mPageConfig != null) {
            if (mFragmentBar != null) {
                mFragmentBar.configure(mPageConfig, instant);
            }
            // The hosting activity must be a FluxBaseActivity; any other host makes this cast
            // throw ClassCastException.
            FluxBaseActivity activity = (FluxBaseActivity) getActivity();
            if (activity != null) {
                activity.setBackground(FluxColor.getThemeColor(mPageConfig));
            }
        }
    }

    /**
     * Finds the RecyclerView and initializes it.
     *
     * @param view Fragment view that contains the RecyclerView.
     */
    private void setupRecyclerView(final View view) {
        mRecyclerView = Find.view(view, R.id.recycler_view);
        mRecyclerView.setAdapter(mFluxAdapter);
    }

    private void clearRecyclerView() {
        mRecyclerView.setAdapter(null);
    }

    /**
     * Creates the FluxLoader
     */
    private void setupFluxLoader() {
        // The arguments go straight to FluxLoader, which reads "url", "mimeType" and
        // "predictedData" from them.
        Bundle bundle = getArguments();
        mFluxLoader = new FluxLoader(bundle, new FluxLoader.LoadedListener() {

            @Override
            public void onLoadStart() {
                Log.d();
                // Once network data is shown, later loads, such as a reload after the network
                // returns, don't cover the content with the loading overlay.
                if (mAppliedResponseType != FluxLoader.DataSource.NETWORK_RESPONSE) {
                    showLoadingView(getView(), mPageConfig);
                }
            }

            @Override
            public void onLoadComplete(final FluxLoader.DataSource source, final JSONObject response) {
                Log.d("" + source);

                mLastResponseType = source;
                mLastResponse = response;

                // Applies only when no animation is pending and the new source outranks the
                // applied one. For example, LOCAL_ASSET (1) over NONE (0) applies, PREDICTION (2)
                // over LOCAL_ASSET applies, and a repeated LOCAL_ASSET after a PREDICTION is only
                // stored.
                if (!mDelayApplyDataUntilAnimationComplete && mAppliedResponseType.ordinal() < source.ordinal()) {
                    // When replacing the bundled asset, the adapter is emptied at once and the
                    // apply is posted to the UI thread instead of run inline.
                    if (mAppliedResponseType != FluxLoader.DataSource.LOCAL_ASSET) {
                        applyLoadedData();
                    } else {
                        mFluxAdapter.clear();
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                applyLoadedData();
                            }
                        });
                    }
                }
            }

            @Override
            public void onError() {
                Log.d();
                // Failures while offline are left to onNoNetwork, which the loader calls for them.
                if (NetworkMonitor.getInstance().isOnline()) {
                    showRetryView(getView(), mPageConfig);
                }
            }

            @Override
            public void onNoNetwork(final boolean hasCachedData) {
                Log.d();
                // With a cached entry for the page, the no-network overlay is not shown.
                if (!hasCachedData) {
                    showNoNetworkView(getView(), mPageConfig);
                }
            }
        });

        // Loading starts from onCreate, before any view exists, so overlay calls made during a
        // synchronous delivery get a null view and do nothing.
        mFluxLoader.load();
    }

    /**
     * Finds and initializes the FragmentBar.
     *
     * @param view Fragment view that contains the FragmentBar.
     */
    private void setupFragmentBar(final View view) {
        mFragmentBar = Find.view(view, R.id.flux_action_bar);
        View recyclerViewOffset = Find.view(view, R.id.recycler_view_offset);
        // The bar is tied to the RecyclerView and the offset view in the same layout.
        mFragmentBar.setDependency(mRecyclerView, recyclerViewOffset);

        if (mFragmentBarState != null) {
            mFragmentBar.restoreState(mFragmentBarState);
        }
    }

    protected void applyLoadedData() {
        // Repeats onLoadComplete's rank test, so delayed or posted calls do nothing once
        // same-or-better data is applied, for example a transition timer firing after the network
        // response was already applied.
        if (mFluxLoader != null && mLastResponseType.ordinal() > mAppliedResponseType.ordinal()) {
            mPageConfig = PageConfig.create(mLastResponse);
            mFluxAdapter.setData(mLastResponseType, mLastResponse);
            applyFluxConfig(false);

            // Asset and prediction data clear the loading overlay and are tracked only when the
            // network behaviour is HIDDEN; otherwise the overlay stays until the network response.
            switch (mLastResponseType) {
                case LOCAL_ASSET:                    // Fall through
                case PREDICTION:
                    if (mPageConfig.mNetworkBehaviour == PageConfig.NetworkBehaviour.HIDDEN) {
                        hideLoadingView(getView());
                        FluxGA.trackScreen(mPageConfig);
                    }
                    break;
                case NETWORK_RESPONSE:
                    hideLoadingView(getView());
                    FluxGA.trackScreen(mPageConfig);
                    break;
            }
            // Re-checks the scrolling rules; a PREDICTION page with NORMAL behaviour stays
            // blocked.
            enableUserScrolling();
            // Recorded last, so later delayed or posted calls compare against this rank.
            mAppliedResponseType = mLastResponseType;
        }
    }

    private void loadIfNeeded() {
        // Skips while a load is in flight, so resuming doesn't start a second request.
        if (mLastResponseType != FluxLoader.DataSource.NETWORK_RESPONSE
                && mFluxLoader != null
                && !mFluxLoader.isLoading()) {
            mFluxLoader.load();
        }
    }

    private void setupRetryView(final View view) {
        Button retryButton = Find.view(view, R.id.network_failure_retry_button);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // reload cancels any pending request and starts over; the overlay is shown right
                // away.
                mFluxLoader.reload();
                showLoadingView(getView(), mPageConfig);
            }
        });
    }

    /**
     * Each overlay helper hides the other two overlays and shows its own according to the network
     * behaviour. A null rootView, which getView() returns before the view is created or after it
     * is destroyed, makes the call a no-op.
     */
    public static void showLoadingView(final View rootView, @Nullable final PageConfig pageConfig) {
        if (rootView != null) {
            ViewUtils.setVisibility(rootView, R.id.retry_view, View.INVISIBLE);
            ViewUtils.setVisibility(rootView, R.id.no_network_view, View.INVISIBLE);

            if (pageConfig != null) {
                // HIDDEN keeps the loading overlay invisible; SILENT and NORMAL show it.
                switch (pageConfig.mNetworkBehaviour) {
                    case HIDDEN:
                        ViewUtils.setVisibility(rootView, R.id.loading_view, View.INVISIBLE);
                        break;
                    case SILENT:
                    case NORMAL:
                        ViewUtils.setVisibility(rootView, R.id.loading_view, View.VISIBLE);
                }
            } else {
                ViewUtils.setVisibility(rootView, R.id.loading_view, View.VISIBLE);
            }
        }
    }

    public static void hideLoadingView(final View rootView) {
        if (rootView != null) {
            ViewUtils.setVisibility(rootView, R.id.retry_view, View.INVISIBLE);
            ViewUtils.setVisibility(rootView, R.id.no_network_view, View.INVISIBLE);
            ViewUtils.setVisibility(rootView, R.id.loading_view, View.INVISIBLE);
        }
    }

    public static void showRetryView(final View rootView, @Nullable final PageConfig pageConfig) {
        if (rootView != null) {
            ViewUtils.setVisibility(rootView, R.id.no_network_view, View.INVISIBLE);
            ViewUtils.setVisibility(rootView, R.id.loading_view, View.INVISIBLE);
            if (pageConfig != null) {
                // Only NORMAL shows the retry view; SILENT and HIDDEN leave all three overlays
                // hidden.
                switch (pageConfig.mNetworkBehaviour) {
                    case NORMAL:
                        ViewUtils.setVisibility(rootView, R.id.retry_view, View.VISIBLE);
                }
            } else {
                ViewUtils.setVisibility(rootView, R.id.retry_view, View.VISIBLE);
            }
        }
    }

    public static void showNoNetworkView(final View rootView, @Nullable final PageConfig pageConfig) {
        if (rootView != null) {
            ViewUtils.setVisibility(rootView, R.id.retry_view, View.INVISIBLE);
            ViewUtils.setVisibility(rootView, R.id.loading_view, View.INVISIBLE);

            if (pageConfig != null) {
                // HIDDEN suppresses the no-network view; SILENT and NORMAL show it.
                switch (pageConfig.mNetworkBehaviour) {
                    case SILENT:
                    case NORMAL:
                        ViewUtils.setVisibility(rootView, R.id.no_network_view, View.VISIBLE);
                }
            } else {
                ViewUtils.setVisibility(rootView, R.id.no_network_view, View.VISIBLE);
            }
        }
    }

    private void disableUserScrolling() {
        // Blocks touches when there is no config yet, or when no network response has loaded and
        // the behaviour is null or NORMAL; for example, a PREDICTION page with SILENT behaviour is
        // left scrollable.
        if (mRecyclerView != null
                && (mPageConfig == null ||
                (mLastResponseType != FluxLoader.DataSource.NETWORK_RESPONSE &&
                        (mPageConfig.mNetworkBehaviour == null || mPageConfig.mNetworkBehaviour == PageConfig.NetworkBehaviour.NORMAL)))) {
            // Button clicks work even though the recyclerView isn't clickable.
            // Users are not supposed to be able to scroll until the network response is loaded.
            mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View view, final MotionEvent motionEvent) {
                    // Returning true consumes every touch event, so the list cannot be dragged.
                    return true;
                }
            });
        }
    }

    private void enableUserScrolling() {
        // Lifts the blocker when there is no config, when a network response has loaded, or when
        // the behaviour is set and not NORMAL; a NORMAL page showing only asset data stays
        // blocked.
        if (mRecyclerView != null
                && (mPageConfig == null ||
                (mLastResponseType == FluxLoader.DataSource.NETWORK_RESPONSE ||
                        (mPageConfig.mNetworkBehaviour != null && mPageConfig.mNetworkBehaviour != PageConfig.NetworkBehaviour.NORMAL)))) {
            mRecyclerView.setOnTouchListener(null);
        }
    }
}
