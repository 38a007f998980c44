package com.sonyericsson.trackid.notificationservice;

import com.velnenor.trackidcommon.analytics.GoogleAnalyticsTracker;
import com.velnenor.trackidcommon.analytics.SamplingProbabilities;

/**
 * Google Analytics for Notification main behaviors.
 */
public class NotificationAnalytics {

    /**
     * The category string.
     */
    private static final String ANALYTICS_CATEGORY = "NOTIFICATIONS";

    /**
     * The action prefix when the notifications are switched on or off.
     */
    private static final String ANALYTICS_TOGGLE_ACTION = "TOGGLE_";

    /**
     * The action when the Trending button was clicked.
     */
    private static final String ANALYTICS_CLICKED_TRENDING_ACTION = "CLICKED_TRENDING";

    /**
     * The action when the History button was clicked.
     */
    private static final String ANALYTICS_CLICKED_HISTORY_ACTION = "CLICKED_HISTORY";

    /**
     * The action when the Google Play button was clicked.
     */
    private static final String ANALYTICS_CLICKED_GOOGLE_PLAY_ACTION = "CLICKED_" + "APP_UPDATE";

    /**
     * The action is "TOGGLE_ON" or "TOGGLE_OFF".
     */
    static void logNotificationsSwitch(boolean on) {
        String actionPrefix = on ? "ON" : "OFF";
        String action = ANALYTICS_TOGGLE_ACTION + actionPrefix;

        // Every event in this class uses the same category and a 10 percent sampling probability.
        GoogleAnalyticsTracker.getInstance().trackEvent(ANALYTICS_CATEGORY, action,
                SamplingProbabilities.SAMPLE_10_PERCENT);
    }

    static void logNotificationsClickedHistory() {
        GoogleAnalyticsTracker.getInstance().trackEvent(ANALYTICS_CATEGORY,
                ANALYTICS_CLICKED_HISTORY_ACTION, SamplingProbabilities.SAMPLE_10_PERCENT);
    }

    static void logNotificationsClickedTrending() {
        GoogleAnalyticsTracker.getInstance().trackEvent(ANALYTICS_CATEGORY,
                ANALYTICS_CLICKED_TRENDING_ACTION, SamplingProbabilities.SAMPLE_10_PERCENT);
    }

    /**
     * Logs the action "CLICKED_APP_UPDATE", which is the value of the Google Play constant.
     */
    public static void logNotificationGooglePlay() {
        GoogleAnalyticsTracker.getInstance().trackEvent(ANALYTICS_CATEGORY,
                ANALYTICS_CLICKED_GOOGLE_PLAY_ACTION, SamplingProbabilities.SAMPLE_10_PERCENT);
    }
}
