/*
 * Maps chart mime types to ChartInfo settings and falls back to the top chart for unknown mime
 * types and out-of-range positions. A static block registers two charts: the trending top chart,
 * which shows ranks, and the new-songs chart, which does not. Each title is read from the app's
 * string resources on every call, while the mime types and analytics names are fixed strings.
 */
package com.sonyericsson.trackid.activity.chart;

import android.support.annotation.NonNull;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.TrackIdApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Provide correct configuration for charts based on the mimeType
 */
public class ChartConfiguration {

    private static final String TOP_CHART = "TopChart";
    private static final String FRESH_CHART = "FreshChart";

    private static final HashMap<String, ChartInfo> sCharts;

    private static final ChartInfo DEFAULT;

    static {
        // DEFAULT is its own instance, separate from the map's top-chart entry, though both return
        // the same values.
        DEFAULT = topChart();
        // Kept in insertion order, so a position (get(int)) names the same chart every time.
        sCharts = new LinkedHashMap<>();
        sCharts.put("application/com.velnenor.acr.music.tracks.trending+json", topChart());
        sCharts.put("application/com.velnenor.acr.music.tracks.new+json", freshChart());
    }

    public static ChartInfo get(String mimeType) {
        // A null mime type also ends at DEFAULT, because a map lookup with a null key returns null
        // here.
        ChartInfo info = sCharts.get(mimeType);
        if (info == null) {
            info = DEFAULT;
        }
        return info;
    }

    /**
     * @param position the index of a chart, in the order the charts are listed above.
     * @return the chart at that position; the top chart for a position out of range.
     */
    public static ChartInfo get(int position) {
        // The values are copied on every call; for example, get(0) gives the top chart, get(1) the
        // fresh chart, and get(2) or get(-1) the default.
        ArrayList<ChartInfo> charts = new ArrayList<>(sCharts.values());
        ChartInfo info = DEFAULT;
        if (position >= 0 && position < charts.size()) {
            info = charts.get(position);
        }
        return info;
    }

    public static int size() {
        // The number of registered charts, which is also the exclusive upper bound of the valid
        // positions for get(int).
        return sCharts.size();
    }

    @NonNull
    private static ChartInfo topChart() {
        return new ChartInfo() {
            @Override
            public String title() {
                // Resolved through the application context each time it is called, so the title
                // follows the current resources.
                return TrackIdApplication.getAppContext().getString(R.string.drawer_top_tracks);
            }

            @Override
            public boolean showRank() {
                return true;
            }

            @Override
            public String mimeType() {
                return "application/com.velnenor.acr.music.tracks.trending+json";
            }

            @Override
            public String analyticsTitle() {
                return TOP_CHART;
            }
        };
    }

    @NonNull
    private static ChartInfo freshChart() {
        return new ChartInfo() {
            @Override
            public String title() {
                return TrackIdApplication.getAppContext().getString(R.string.new_songs);
            }

            @Override
            public boolean showRank() {
                return false;
            }

            @Override
            public String mimeType() {
                return "application/com.velnenor.acr.music.tracks.new+json";
            }

            @Override
            public String analyticsTitle() {
                return FRESH_CHART;
            }
        };
    }
}
