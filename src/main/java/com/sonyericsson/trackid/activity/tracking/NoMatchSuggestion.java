/*
 * Holds the title and chart suggested on the no-match screen, plus the screen name used for
 * analytics, which is NO_MATCH_NO_RESULT until set.
 */
package com.sonyericsson.trackid.activity.tracking;

import com.sonyericsson.trackid.model.Chart;

public class NoMatchSuggestion {

    private String mTitle;
    private Chart mChart;
    private String mAnalyticsTitle = "NO_MATCH_NO_RESULT";

    public NoMatchSuggestion(String title, Chart chart) {
        mTitle = title;
        mChart = chart;
    }

    public String getTitle() {
        return mTitle;
    }

    public Chart getChart() {
        return mChart;
    }

    public boolean isEmpty() {
        // Empty when there is no chart or its track list is empty; getChart() on the chart must
        // not return null.
        return mChart == null || mChart.getChart().isEmpty();
    }

    public void setAnalyticsTitle(String analyticsTitle) {
        mAnalyticsTitle = analyticsTitle;
    }

    public String getAnalyticsTitle() {
        return mAnalyticsTitle;
    }

}
