package com.sonyericsson.trackid.insights;

import com.velnenor.trackidcommon.models.JsonEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * List of insights for a track.
 */
public class TrackInsights extends JsonEntity {

    /**
     * Starts as an empty list, so an instance with no parsed data yields no insights.
     */
    public List<InsightsData> data = new ArrayList<InsightsData>();
    
}
