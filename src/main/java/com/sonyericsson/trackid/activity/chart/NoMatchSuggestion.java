package com.sonyericsson.trackid.activity.chart;

import com.sonyericsson.trackid.model.Chart;

/**
 * A information wrapper class (wrapper for {@link Chart} and {@code chartTitle}).
 */
public class NoMatchSuggestion {
    private Chart chart;
    private String title;
    /**
     * Default analytics label, kept when no valid chart was loaded; the loader overrides it for
     * "now tracked" and chart results.
     */
    private String analyticsTitle = "NO_MATCH_NO_RESULT";

    /**
     * Construct the model.
     *
     * @param suggestionTitle The title for a suggestion.
     * @param results         The {@code Chart} of choice.
     */
    public NoMatchSuggestion(String suggestionTitle, Chart results) {
        this.title = suggestionTitle;
        this.chart = results;
    }

    /**
     * Get the title for a suggestion.
     *
     * @return the title.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Get the {@code Chart} for a suggestion.
     *
     * @return the {@link Chart}.
     */
    public Chart getChart() {
        return chart;
    }

    /**
     * Check if suggestion is empty.
     *
     * @return true if suggestion is empty.
     */
    public boolean isEmpty() {
        // A null chart and a chart with no entries both count as empty, the same test the loader
        // uses for validity.
        return chart == null || chart.getChart().isEmpty();
    }

    /**
     * Sets the {@code analyticsTitle} used to report the suggestion to analytics.
     * @param analyticsTitle the title set to {@code analyticsTitle}
     */
    public void setAnalyticsTitle(String analyticsTitle) {
        this.analyticsTitle = analyticsTitle;
    }

    /**
     * Gets the {@code analyticsTitle} used to report the suggestion to analytics.
     * @return the {@code analyticsTitle}
     */
    public String getAnalyticsTitle() {
        return analyticsTitle;
    }
}
