/*
 * Builds the suggestion shown after a recognition finds no match: a chart of tracks taken from the
 * now-tracked source when the country allows it, else from the local top-tracks chart, else from
 * the global one. prepare() computes one on its own thread and parks it in a static field.
 * loadInBackground hands that parked value out once and clears it, or computes a fresh one when
 * none is parked. Both paths hold the class lock and first wait for application initialization.
 * logAnalyticsPredictionSuccess later compares a recognition result with the parked suggestion's
 * chart, so it only reports while a prepared suggestion has not yet been consumed.
 */
package com.sonyericsson.trackid.activity.tracking;

import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.sonyericsson.trackid.ApplicationInitializer;
import com.sonyericsson.trackid.CountryFeatureManager;
import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.model.Chart;
import com.sonyericsson.trackid.model.NowTracked;
import com.sonyericsson.trackid.tracking.TrackingResult;
import com.sonyericsson.trackid.tracking.analytics.TrackingAnalytics;
import com.sonyericsson.trackid.util.ChartUtils;
import com.sonyericsson.trackid.util.Res;
import com.velnenor.trackidcommon.models.Track;
import com.velnenor.trackidcommon.util.AppContext;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.Screen;

/**
 * Loads a {@link NoMatchSuggestion} object from NOW API or Chart.
 */
public class NoMatchSuggestionLoader extends AsyncTaskLoader<NoMatchSuggestion> {

    /**
     * Written by the prepare thread and read and cleared by the loader and the analytics method,
     * hence volatile.
     */
    private static volatile NoMatchSuggestion sNoMatchSuggestion;

    /**
     * Creates a new NoMatchSuggestionLoader instance
     */
    public NoMatchSuggestionLoader() {
        super(AppContext.get());
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public synchronized NoMatchSuggestion loadInBackground() {
        Log.d("");
        NoMatchSuggestion suggestion;
        // A prepared value is used only once; clearing it makes the next load fetch again.
        if (sNoMatchSuggestion != null) {
            suggestion = sNoMatchSuggestion;
            sNoMatchSuggestion = null;
        } else {
            suggestion = loadSuggestionWithWait();
        }
        return suggestion;
    }

    /**
     * Loads and saves a NoMatchSuggestion in the background.
     */
    public static void prepare() {
        Log.d("");
        // Clears any older value so a loader running meanwhile does not reuse a stale suggestion.
        sNoMatchSuggestion = null;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                prepareSuggestion();
            }
        });
        thread.start();
    }

    private static String getTrackItemCount() {
        int trackItemHeight = (int)Res.dimen(R.dimen.no_match_track_item_size);
        int screenHeight = Screen.getHeight();
        // For example, a 1920 px screen with 300 px items gives 6 and asks for "3" tracks, while
        // 1280 px gives 4 and asks for "2".
        int maxListCount = screenHeight/trackItemHeight;

        Log.d("maxListCount: " + maxListCount);
        return (maxListCount < 6) ? "2":"3";
    }

    private static void prepareSuggestion() {
        // Holding the class lock for the whole load makes a concurrent loadSuggestionWithWait
        // block until this prepared load has finished.
        synchronized (NoMatchSuggestionLoader.class) {
            sNoMatchSuggestion = loadSuggestionWithWait();
        }
    }

    private static NoMatchSuggestion loadSuggestionWithWait() {
        synchronized (NoMatchSuggestionLoader.class) {
            ApplicationInitializer.waitForInitializedSynchronously();
            return loadSuggestion();
        }
    }

    private static NoMatchSuggestion loadSuggestion() {
        NoMatchSuggestion suggestion;
        if (CountryFeatureManager.getInstance().isNowTrackedAvailable()) {
            String size = getTrackItemCount();
            Chart chart;
            Log.d("");
            long start = System.currentTimeMillis();
            chart = NowTracked.fetch(size);
            long totalTime = System.currentTimeMillis() - start;
            // The fetch time is reported whether or not the chart came back usable.
            TrackingAnalytics.getInstance().nowLoadTime(totalTime);
            if (isChartValid(chart)) {
                String title = getRightNowTitle();
                suggestion = new NoMatchSuggestion(title, chart);
                suggestion.setAnalyticsTitle("NO_MATCH_NOW");
            } else {
                Log.d("");
                // An empty or missing now-tracked chart falls back to the chart sources.
                suggestion = loadFallbackSuggestion();
            }
        } else {
            suggestion = loadFallbackSuggestion();
        }
        return suggestion;
    }

    private static NoMatchSuggestion loadFallbackSuggestion() {
        String size = getTrackItemCount();
        Chart chart = null;

        CountryFeatureManager manager = CountryFeatureManager.getInstance();
        if (manager != null && manager.isChartAvailable()) {
            String url = ChartUtils.getTopTracksUrl(size);
            if (url != null) {
                Log.d("");
                chart = Chart.fetch(url);
            }
        }

        // Reached when the local chart is unavailable, has no URL, or came back empty.
        if (!isChartValid(chart)) {
            Log.d("");
            String url = ChartUtils.getGlobalTopTracksUrl(size);
            if (url != null) {
                Log.d("");
                chart = Chart.fetch(url);
            }
        }

        String title = getFallbackTitle();
        // A suggestion is returned even when both fetches failed; only a valid chart gets the
        // analytics title.
        NoMatchSuggestion suggestion = new NoMatchSuggestion(title, chart);
        if (isChartValid(chart)) {
            Log.d("isChartValid");
            suggestion.setAnalyticsTitle("NO_MATCH_CHART");
        }
        return suggestion;
    }

    private static boolean isChartValid(Chart chart) {
        return chart != null && !chart.getChart().isEmpty();
    }

    private static String getRightNowTitle() {
        return Res.string(R.string.no_match_recently_found_by_others);
    }

    private static String getFallbackTitle() {
        return Res.string(R.string.history_no_match_popular_songs_alt2);
    }

    /**
     * Compares the {@link TrackingResult} with the tracks in the {@link Chart} of the current
     * {@link NoMatchSuggestion} and logs to analytics whether a track had the same Ixdavan id
     * or a fairly similar title and artist.
     *
     * @param result tracking result
     */
    public static void logAnalyticsPredictionSuccess(TrackingResult result) {
        if (sNoMatchSuggestion != null && result != null) {
            String ixdavanId = result.getIxdavanId();
            // Only suggestions from the now-tracked source are scored.
            if (sNoMatchSuggestion.getAnalyticsTitle().compareTo("NO_MATCH_NOW")
                    == 0) {
                boolean isIdentical = false;
                boolean isSimilar = false;
                Chart chart = sNoMatchSuggestion.getChart();
                if (chart != null && chart.data != null) {
                    for (int i = 0; i < chart.data.size(); i++) {
                        Track track = chart.data.get(i);
                        Log.d(track.trackTitle);
                        // A matching id is the strongest outcome, so it sets both flags and stops
                        // the scan. Otherwise a fairly similar track sets only isSimilar, which
                        // stays true for the rest of the loop.
                        if (TextUtils.equals(track.ixdavanId, ixdavanId)) {
                            isIdentical = true;
                            isSimilar = true;
                            break;
                        }
                        if (isFairlySimilar(track, result)) {
                            isSimilar = true;
                        }
                    }
                }
                TrackingAnalytics.getInstance().nowApiPredictionSuccess(isSimilar, isIdentical);
            }
        }
    }

    private static boolean isFairlySimilar(Track track, TrackingResult result) {
        boolean isSimilar = false;
        // Title and artist must both pass the seven-character comparison.
        if (isFairlySimilar(track.trackTitle, result.getTitle())
                && isFairlySimilar(track.artist, result.getArtist())) {
            isSimilar = true;
        }
        Log.d("isSimilar: " + isSimilar);
        return isSimilar;
    }

    private static boolean isFairlySimilar(String text1, String text2) {
        // Compares only the first seven characters, ignoring case; for example "Yesterday" and
        // "yesterday (live)" both become "yesterd" and match. Shorter texts are compared whole, so
        // "Help" and "Help!" do not.
        if (text1.length() > 7) {
            text1 = text1.substring(0, 7);
        }
        if (text2.length() > 7) {
            text2 = text2.substring(0, 7);
        }
        text1 = text1.toLowerCase();
        text2 = text2.toLowerCase();

        boolean compare = text1.equals(text2);
        if (compare) {
            Log.d("text 1: " + text1);
            Log.d("text 2: " + text2);
        }

        return compare;
    }
}
