/*
 * Shows one tab of cards in a RecyclerView backed by a FluxAdapter, fed by a FluxLoader that is
 * built from the fragment arguments and started in onCreate. The loader reports results through
 * its listener, and each result from a higher-ranked FluxLoader.DataSource replaces the cards and
 * the page config. mAppliedDataSource remembers which source is on screen. That field decides
 * whether the loading, retry and no-network views are shown, and whether focusing the tab starts
 * another load. The adapter lives from onCreate until the fragment is destroyed, while the
 * RecyclerView exists only between onCreateView and onDestroyView.
 */
package com.sonyericsson.trackid.flux.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.flux.FluxAdapter;
import com.sonyericsson.trackid.flux.json.PageConfig;
import com.sonyericsson.trackid.fragment.ViewPagerFragment;
import com.sonyericsson.trackid.util.Find;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.NetworkMonitor;
import com.velnenor.trackidcommon.util.ThreadUtils;

import org.json.JSONObject;

/**
 * A tab/category of cards
 */

public class TabFragment extends ViewPagerFragment {

    /**
     * Created in onCreate and kept across view recreation; its PageConfig drives the state views
     * and the analytics screen name.
     */
    protected FluxAdapter mCardsAdapter;
    protected PageConfig mPageConfig;
    private RecyclerView mRecyclerView;
    /**
     * Source of the data now shown; it is NONE until the first result is applied and again after
     * invalidateData, so any source is accepted then.
     */
    private FluxLoader.DataSource mAppliedDataSource = FluxLoader.DataSource.NONE;
    protected FluxLoader mTabFluxLoader;

    /**
     * Creates the tab fragment with the data type to use
     * @param type the mime type passed to the loader of the tab
     * @return a new instance of a TabFragment
     */
    public static TabFragment create(final String type) {
        TabFragment fragment = new TabFragment();
        Bundle args = new Bundle();
        // setupTabLoader passes these arguments straight to the FluxLoader, so the type must be
        // set before onCreate runs.
        args.putString("mimeType", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCardsAdapter = new FluxAdapter(getContext());
        mCardsAdapter.addBottomPlayerPadding();
        // Builds the loader and starts loading before any view exists, so the listener's callbacks
        // can get a null view from getView() until onCreateView has run.
        setupTabLoader();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_flux_tab, container, false);
        setupListAndAdapter(view);
        setupRetryView(view);
        return view;
    }

    /**
     * Sets up the recycler view with the cards adapter; may be overridden by subclasses
     */
    protected void setupListAndAdapter(View view) {
        mRecyclerView = (RecyclerView) Find.view(view, R.id.recycler_view);
        mRecyclerView.setAdapter(mCardsAdapter);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        setDynamicViews(view);
    }

    /**
     * Restores the state view for a new view. Once network data is applied, the loading view is
     * hidden. Otherwise being offline takes precedence over a running load, and if neither holds
     * nothing changes.
     */
    private void setDynamicViews(final View view) {
        Log.d((mTabFluxLoader.isLoading()) + " " + (NetworkMonitor.getInstance().isOnline()));
        if (mAppliedDataSource != FluxLoader.DataSource.NETWORK_RESPONSE) {
            if (!NetworkMonitor.getInstance().isOnline()) {
                FluxFragment.showNoNetworkView(getView(), mPageConfig);
            } else if (mTabFluxLoader.isLoading()) {
                FluxFragment.showLoadingView(view, mPageConfig);
            }
        } else {
            FluxFragment.hideLoadingView(getView());
        }
    }

    /**
     * Resets the applied data source and reloads the data
     */
    public void invalidateData() {
        // Does nothing before onCreate, when no loader exists yet.
        if (mTabFluxLoader != null) {
            // Resetting first lets the reloaded result be applied even if it comes from the same
            // source as the shown data, since onLoadComplete only accepts a strictly higher rank.
            mAppliedDataSource = FluxLoader.DataSource.NONE;
            mTabFluxLoader.reload();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter outlives the view, so it is detached here and the RecyclerView is dropped,
        // leaving no reference to the destroyed view hierarchy.
        mRecyclerView.setAdapter(null);
        mRecyclerView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mTabFluxLoader.cancel();
    }

    @Override
    public void onFocused() {
        loadIfNeeded();
    }

    private void setupTabLoader() {
        mTabFluxLoader = new FluxLoader(getArguments(), new FluxLoader.LoadedListener() {
            @Override
            public void onLoadStart() {
                // Once network data is on screen, a reload keeps showing it instead of covering it
                // with the loading view.
                if (mAppliedDataSource != FluxLoader.DataSource.NETWORK_RESPONSE) {
                    FluxFragment.showLoadingView(getView(), mPageConfig);
                }
            }

            @Override
            public void onLoadComplete(final FluxLoader.DataSource source, final JSONObject response) {
                Log.d("" + source);
                // Sources are ranked by enum declaration order, and a result at or below the
                // applied rank is dropped; for example, a second LOCAL_ASSET result after a
                // LOCAL_ASSET one is ignored.
                if (mAppliedDataSource.ordinal() < source.ordinal()) {
                    if (mAppliedDataSource != FluxLoader.DataSource.LOCAL_ASSET) {
                        applyLoadedData(source, response);
                    } else {
                        // Cards from the local asset are cleared first, and the new data is then
                        // applied through ThreadUtils.runOnUiThread.
                        mCardsAdapter.clear();
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                applyLoadedData(source, response);
                            }
                        });
                    }
                }
            }

            @Override
            public void onError() {
                // Offline failures are left to onNoNetwork, so the retry view appears only while
                // the network is reported up.
                if (NetworkMonitor.getInstance().isOnline()) {
                    FluxFragment.showRetryView(getView(), mPageConfig);
                }
            }

            @Override
            public void onNoNetwork(final boolean hasCachedData) {
                Log.d("" + hasCachedData);
                // When cached data is available, the cached cards stay visible instead of the
                // no-network view.
                if (!hasCachedData) {
                    FluxFragment.showNoNetworkView(getView(), mPageConfig);
                }
            }
        });
        mTabFluxLoader.load();
    }

    /**
     * Sets up the retry button to reload the data; may be overridden by subclasses
     */
    protected void setupRetryView(View view) {
        Button retryButton = (Button) Find.view(view, R.id.network_failure_retry_button);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Uses reload rather than load, and shows the loading view at once without waiting
                // for onLoadStart.
                mTabFluxLoader.reload();
                FluxFragment.showLoadingView(getView(), mPageConfig);
            }
        });
    }

    private void loadIfNeeded() {
        Log.d("" + mAppliedDataSource);
        // Focusing a tab loads only when no load is running and network data has not been applied
        // yet, so repeated focus changes do not restart loads.
        if (mTabFluxLoader != null && !mTabFluxLoader.isLoading()) {
            if (mAppliedDataSource != FluxLoader.DataSource.NETWORK_RESPONSE) {
                mTabFluxLoader.load();
            }
        }
    }

    private void applyLoadedData(final FluxLoader.DataSource source, final JSONObject response) {
        Log.d("" + source);
        // setData returns the page config for this data, which replaces mPageConfig before the
        // state views below read it.
        mPageConfig = mCardsAdapter.setData(source, response);
        switch (source) {
            case NETWORK_RESPONSE:
                FluxFragment.hideLoadingView(getView());
                break;
            case PREDICTION:
            case LOCAL_ASSET:
                // Preliminary data hides the loading view only when the config's network behaviour
                // is HIDDEN; otherwise the loading view stays until the network response arrives.
                if (mPageConfig.mNetworkBehaviour == PageConfig.NetworkBehaviour.HIDDEN) {
                    FluxFragment.hideLoadingView(getView());
                }
                break;
            default:
                break;
        }
        // Recorded after the views are updated; this rank gates later results in onLoadComplete.
        mAppliedDataSource = source;
        prepareScreenAnalytics();
    }

    private void prepareScreenAnalytics() {
        if (mCardsAdapter != null) {
            // Reads the adapter's current config; nothing is sent when there is no config or its
            // screen name is empty.
            PageConfig pageConfig = mCardsAdapter.getConfig();
            if (pageConfig != null) {
                String screenName = pageConfig.getScreenName();
                if (!TextUtils.isEmpty(screenName)) {
                    setGoogleAnalyticsScreenName(screenName);
                }
            }
        }
    }
}
