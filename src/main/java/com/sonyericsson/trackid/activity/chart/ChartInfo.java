package com.sonyericsson.trackid.activity.chart;

import java.io.Serializable;

/**
 * Simple model class to give information about the selected chart
 */
public interface ChartInfo extends Serializable {

    /**
     * Key for ChartConfiguration.get and for the chart loader request.
     */
    String mimeType();

    String title();

    String analyticsTitle();

    boolean showRank();
}
