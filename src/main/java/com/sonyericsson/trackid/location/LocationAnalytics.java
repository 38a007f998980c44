/*
 * Sends location-missing events for history matches and bookmarks to analytics, sampled at ten
 * percent. An event is sent only when the location permission is granted, so each one marks a save
 * that lacked a location despite the permission.
 */
package com.sonyericsson.trackid.location;

import com.sonyericsson.trackid.permissions.Permission;
import com.sonyericsson.trackid.permissions.Permissions;
import com.velnenor.trackidcommon.analytics.GoogleAnalyticsTracker;
import com.velnenor.trackidcommon.analytics.SamplingProbabilities;

public class LocationAnalytics {

    private static final String CATEGORY = "LOCATION";
    private static final SamplingProbabilities SAMPLING = SamplingProbabilities.SAMPLE_10_PERCENT;

    public static void trackLocationMissingOnMatch() {
        // Without the permission a missing location is expected, so nothing is sent.
        if (Permissions.check(Permission.LOCATION)){
            GoogleAnalyticsTracker.getInstance()
                    .trackEvent(CATEGORY, "ADD-HISTORY", "NOT-AVAILABLE", SAMPLING);
        }
    }

    public static void trackLocationMissingOnBookmark() {
        if (Permissions.check(Permission.LOCATION)) {
            GoogleAnalyticsTracker.getInstance()
                    .trackEvent(CATEGORY, "ADD-BOOKMARK", "NOT-AVAILABLE", SAMPLING);
        }
    }
}
