package com.sonyericsson.trackid.insights;

import com.velnenor.trackidcommon.models.JsonEntityWithLinks;

/**
 * A single insight entry of a track.
 */
public class InsightsData extends JsonEntityWithLinks {

    /**
     * Compared to the type ignoring case, so "early_tracker" also matches this entry.
     */
    public static final String EARLY_TRACKER = "EARLY_TRACKER";

    /**
     * e.g. "EARLY_TRACKER"
     */
    public String type;

    /**
     * Message text shown for the insight.
     */
    public String description;
}
