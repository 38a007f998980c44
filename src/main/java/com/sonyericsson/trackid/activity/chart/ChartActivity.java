/*
 * Shows one chart of tracks, chosen by the mime type passed in the intent and looked up in
 * ChartConfiguration, in a list backed by a ChartAdapter. onCreate registers a network listener,
 * builds the adapter and list, and starts the chart loader; onLoadFinished hides the loading view
 * and then shows either the tracks or the empty view, but only while the activity is resumed. A
 * reload starts when the user picks a different country while online, and through
 * reloadIfNecessary on resume or on reconnect, when no loader is running and the adapter holds no
 * tracks. The network listener is added in onCreate and removed in onDestroy.
 */
package com.sonyericsson.trackid.activity.chart;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sonyericsson.trackid.ApplicationInitializer;
import com.sonyericsson.trackid.LoaderId;
import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.activity.BaseActivity;
import com.sonyericsson.trackid.model.Chart;
import com.sonyericsson.trackid.model.Country;
import com.sonyericsson.trackid.musicminiplayer.MusicMiniPlayerView;
import com.sonyericsson.trackid.util.ChartUtils;
import com.sonyericsson.trackid.util.Find;
import com.velnenor.trackidcommon.util.ListUtils;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.NetworkMonitor;

/**
 * Generic Chart Activity
 */
public class ChartActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Chart>,
        ChartAdapter.CountryListener {

    /**
     * Key for both the intent extra and the loader argument; a missing or unknown value makes
     * ChartConfiguration return its default top chart.
     */
    public static final String KEY_MIME_TYPE = "mime_type";

    private ChartInfo mChartInfo;
    private RecyclerView mRecyclerView;
    private ChartAdapter mChartsAdapter;
    private MusicMiniPlayerView mMusicMiniPlayerView;
    private NetworkMonitor.NetworkChangeListener mNetworkChangeListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart);

        String mimeType = getIntent().getStringExtra(KEY_MIME_TYPE);
        // ChartConfiguration.get never returns null, because unknown and null mime types fall back
        // to its default, so mChartInfo is usable below.
        mChartInfo = ChartConfiguration.get(mimeType);

        String screenName = mChartInfo.analyticsTitle();
        setGoogleAnalyticsScreenName(screenName);

        setupNetworkChangeListener();

        mChartsAdapter = new ChartAdapter(this, mChartInfo);
        mRecyclerView = (RecyclerView) Find.view(this, R.id.chart_recycler_list_view);
        mRecyclerView.setAdapter(mChartsAdapter);
        setTitle(mChartInfo.title());

        // Finds the mini player first, because the scroll callback uses mMusicMiniPlayerView.
        setupScrollListener();
        // Starts the first load at once; the reloadIfNecessary call in onResume skips any reload
        // while a loader is running.
        startLoader();
    }

    private void setupScrollListener() {
        mMusicMiniPlayerView = (MusicMiniPlayerView) Find.view(this, R.id.mini_music_player);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Any scroll of the list, in either direction, counts as user navigation for the
                // mini player.
                mMusicMiniPlayerView.userNavigatesInUx();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The loading view is shown on every resume until app initialization reports it is done.
        if (!ApplicationInitializer.isAppInitiated()) {
            showLoadingView();
        }
        reloadIfNecessary();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(null);
        }

        // Pairs with the registration in setupNetworkChangeListener; without it the singleton
        // monitor would keep calling reloadIfNecessary on a destroyed activity.
        NetworkMonitor.getInstance().removeNetworkChangeListener(mNetworkChangeListener);
    }

    @Override
    public Loader<Chart> onCreateLoader(int id, Bundle args) {
        // startLoader passes null arguments, so a new Bundle is made here to carry the chart's
        // mime type to ChartLoader.
        if (args == null) {
            args = new Bundle();
        }
        args.putString(KEY_MIME_TYPE, mChartInfo.mimeType());
        return new ChartLoader(args);
    }

    @Override
    public void onLoadFinished(Loader<Chart> loader, Chart data) {
        // The loading view is hidden even when paused, but data is shown only while resumed; if
        // the adapter is still empty, the next onResume reloads.
        hideLoadingView();
        if (mIsResumed) {
            displayCharts(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Chart> loader) {
        // nop
    }

    @Override
    public void onCountrySelected(Country country) {
        // Null countries, countries without a code, and the already stored country are ignored, so
        // picking the current country again starts no reload.
        if (country != null && !TextUtils.isEmpty(country.countryCode)) {
            String storedCountry = ChartUtils.getStoredCountry(mChartInfo.mimeType());
            if (!country.countryCode.equals(storedCountry)) {
                // The choice is saved before the online check, so it is kept even when no reload
                // happens now.
                ChartUtils.setChartCountry(mChartInfo.mimeType(), country.countryCode);
                if (NetworkMonitor.getInstance().isOnline()) {
                    showLoadingView();
                    reloadCharts();
                } else {
                    // Offline, the old tracks stay on screen and only this toast is shown.
                    Toast.makeText(this,
                            getResources().getText(R.string.toast_no_network_charts_not_updated),
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private void reloadCharts() {
        showLoadingView();
        startLoader();
    }

    /**
     * restartLoader discards any earlier loader with this id, so a reload after a country change
     * builds a new ChartLoader through onCreateLoader.
     */
    private void startLoader() {
        getSupportLoaderManager().restartLoader(LoaderId.CHART.ordinal(), null, this);
    }

    private void displayCharts(Chart data) {
        // Null data and an empty track list both show the empty view; the list is left as it is.
        if (data != null && !ListUtils.isEmpty(data.getChart())) {
            mChartsAdapter.setTracks(data.getChart());
            mChartsAdapter.setCountryListener(this);
            mRecyclerView.setVisibility(View.VISIBLE);
        } else {
            TextView empty = (TextView) Find.view(this, R.id.empty_view);
            empty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the list and the empty view, so that displayCharts then makes exactly one of them
     * visible again.
     */
    private void showLoadingView() {
        Find.view(this, R.id.loading_view).setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        TextView empty = (TextView) Find.view(this, R.id.empty_view);
        empty.setVisibility(View.GONE);
    }

    private void hideLoadingView() {
        Find.view(this, R.id.loading_view).setVisibility(View.GONE);
    }

    private void reloadIfNecessary() {
        if (isRefreshRequired()) {
            showLoadingView();
            reloadCharts();
        }
    }

    private boolean isRefreshRequired() {
        // True after a failed or empty load, because no track rows were added; the selector and
        // padding rows alone do not count.
        return !isLoading() && !mChartsAdapter.isPopulatedWithTracks();
    }

    private boolean isLoading() {
        return getSupportLoaderManager().hasRunningLoaders();
    }

    private void setupNetworkChangeListener() {
        mNetworkChangeListener = new NetworkMonitor.NetworkChangeListener() {
            @Override
            public void onNetworkConnected() {
                reloadIfNecessary();
            }

            @Override
            public void onNetworkDisconnected() {
                Log.d("Network lost. Nothing to do about it.");
            }
        };
        NetworkMonitor.getInstance().addNetworkChangeListener(mNetworkChangeListener);
    }
}
