package com.sonyericsson.trackid.activity.chart;

import android.content.AsyncTaskLoader;

import com.sonyericsson.trackid.ApplicationInitializer;
import com.sonyericsson.trackid.CountryFeatureManager;
import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.model.Chart;
import com.sonyericsson.trackid.model.NowTracked;
import com.sonyericsson.trackid.util.ChartUtils;
import com.sonyericsson.trackid.util.Res;
import com.velnenor.trackidcommon.util.AppContext;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.Screen;

/**
 * A loader class for {@link com.sonyericsson.trackid.activity.chart.NoMatchSuggestion}.
 */
public class NoMatchSuggestionLoader extends AsyncTaskLoader<NoMatchSuggestion> {

    /**
     * Result loaded ahead by prepare(); handed to a single loadInBackground call and then cleared.
     */
    private static volatile NoMatchSuggestion noMatchSuggestion;

    /**
     * Constructor.
     */
    public NoMatchSuggestionLoader() {
        super(AppContext.get());
    }

    /**
     * Force AsyncTaskLoader start loading.
     */
    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    /**
     * Cancel on-going task of loading.
     */
    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public synchronized NoMatchSuggestion loadInBackground() {
        Log.d("");
        NoMatchSuggestion result;
        // The prepared suggestion is used only once, so a later load fetches fresh data instead.
        if (noMatchSuggestion != null) {
            result = noMatchSuggestion;
            noMatchSuggestion = null;
        } else {
            // With no prepared result, fetch on this thread. If prepare's thread is still loading,
            // this blocks on the class lock until it finishes.
            result = loadSuggestionWithWait();
        }
        return result;
    }

    /**
     * Preparing to show no match screen. Data used by that screen will be prepared.
     */
    public static void prepare() {
        Log.d("");
        // Clear any earlier result first so a loader does not pick up data from a previous
        // no-match screen.
        noMatchSuggestion = null;
        // Loading waits for initialization and fetches charts, so it runs off the calling thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                prepareSuggestion();
            }
        }).start();
    }

    /**
     * Get chart size for view to show.
     *
     * @return "2" on small screens; "3" otherwise.
     */
    private static String getChartSize() {
        // Passed as the size argument to every chart fetch.
        return Screen.isSmall()
                // phone
                ? "2"
                // others
                : "3";
    }

    /**
     * Load suggested answers to show. This method is synchronized on the class lock, like
     * {@code loadSuggestionWithWait()}, to prevent loaders competing with each other.
     */
    private static synchronized void prepareSuggestion() {
        noMatchSuggestion = loadSuggestionWithWait();
    }

    /**
     * Wait until application initialized. This method is synchronized on the class lock to
     * prevent loaders competing with each other.
     *
     * @return set of suggested answers to show.
     */
    private static synchronized NoMatchSuggestion loadSuggestionWithWait() {
        // Blocks until the application is initialized, because the feature manager and chart urls
        // are read afterwards.
        ApplicationInitializer.waitForInitializedSynchronously();
        return loadSuggestion();
    }

    /**
     * Load suggested answers to show.
     *
     * @return set of suggested answers to show.
     */
    private static NoMatchSuggestion loadSuggestion() {
        NoMatchSuggestion noMatchSuggestion;
        final CountryFeatureManager manager = CountryFeatureManager.getInstance();
        if (manager.isNowTrackedAvailable()) {
            String chartSize = getChartSize();
            Log.d("");
            Chart chart = NowTracked.fetch(chartSize);
            // A missing or empty "now tracked" chart falls through to the top-tracks fallback.
            if (isChartValid(chart)) {
                String title = getRightNowTitle();
                noMatchSuggestion = new NoMatchSuggestion(title, chart);
                noMatchSuggestion.setAnalyticsTitle("NO_MATCH_NOW");
            } else {
                Log.d("");
                noMatchSuggestion = loadFallbackSuggestion();
            }
        } else {
            noMatchSuggestion = loadFallbackSuggestion();
        }
        return noMatchSuggestion;
    }

    /**
     * Load suggested answers with fall-back title for no-match screen.
     *
     * @return set of suggested answers with fall-back title.
     */
    private static NoMatchSuggestion loadFallbackSuggestion() {
        // Tries the country top tracks first, then the global top tracks; if both fail, the
        // suggestion holds a null or empty chart and reports itself empty.
        String chartSize = getChartSize();
        Chart chart = null;
        CountryFeatureManager manager = CountryFeatureManager.getInstance();
        if (manager != null && manager.isChartAvailable()) {
            String url = ChartUtils.getTopTracksUrl(chartSize);
            if (url != null) {
                Log.d("");
                chart = Chart.fetch(url);
            }
        }
        boolean isCountryChart = isChartValid(chart);
        if (!isCountryChart) {
            Log.d("");
            String url = ChartUtils.getGlobalTopTracksUrl(chartSize);
            if (url != null) {
                Log.d("");
                chart = Chart.fetch(url);
            }
        }
        // The country's title only names the country's own chart; any other gives the plain title.
        String title = isCountryChart ? getFallbackTitle() : Res.string(R.string.charts_tab_top_tracks);
        NoMatchSuggestion suggestion = new NoMatchSuggestion(title, chart);
        // Only a valid chart changes the label; otherwise it stays "NO_MATCH_NO_RESULT".
        if (isChartValid(chart)) {
            Log.d("isChartValid");
            suggestion.setAnalyticsTitle("NO_MATCH_CHART");
        }
        return suggestion;
    }

    private static boolean isChartValid(Chart chart) {
        return chart != null && !chart.getChart().isEmpty();
    }

    /**
     * Get the "right now" title for no-match screen.
     *
     * @return the "right now" title.
     */
    private static String getRightNowTitle() {
        return Res.string(R.string.history_no_match_right_now);
    }

    /**
     * Get fall-back title for no-match screen.
     *
     * @return Top tracks, followed by the country name if {@link Chart} is available.
     */
    private static String getFallbackTitle() {
        String title = Res.string(R.string.charts_tab_top_tracks);
        CountryFeatureManager countryFeatureManager = CountryFeatureManager.getInstance();
        if (countryFeatureManager != null && countryFeatureManager.isChartAvailable()) {
            String countryName = countryFeatureManager.getCountryName();
            // The result is the top-tracks string, a space, then the country name.
            title += " " + countryName;
        }
        return title;
    }
}
