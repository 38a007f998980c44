package com.sonyericsson.trackid.activity.live;

import com.android.volley.VolleyError;
import com.velnenor.trackidcommon.analytics.GoogleAnalyticsTracker;
import com.velnenor.trackidcommon.analytics.SamplingProbabilities;

/**
 * Class to broadcast Live screen analytics.
 */
public class LiveAnalytics {
    private static final String SCREEN_NAME = "Live";

    /**
     * Used when preview option is toggled.
     *
     * @param isOn true if the preview option is turned ON.
     */
    public static void previewToggled(boolean isOn) {
        String label = isOn ? "ON" : "OFF";
        // Label and boolean both carry the new state, after the toggle.
        GoogleAnalyticsTracker.getInstance().trackRateEvent("LIVE", "PREVIEW TOGGLED", label,
                isOn, SamplingProbabilities.SAMPLE_100_PERCENT);
    }

    /**
     * This is used when the request to the TrackID Live Server failed due to connection issues or
     * Server problems.
     * @param error the common VolleyError custom object.
     */
    public static void serverRequestFailed(VolleyError error) {

        String label;

        // A null error is reported as "NO_CODE", the same as a failure without any HTTP response.
        if (error == null || error.networkResponse == null) {
            // No response from the server, so no status code.
            label = "NO_CODE";
        } else {
            // Failed due to Live Server response errors.
            label = Integer.toString(error.networkResponse.statusCode);
        }

        GoogleAnalyticsTracker.getInstance()
                .trackEvent("LIVE", "SERVER REQUEST FAILED", label,
                        SamplingProbabilities.SAMPLE_100_PERCENT);
    }

    /**
     * When the speed button is clicked.
     *
     * @param animationDuration the animation duration that we changed to.
     */
    static void speedButtonClicked(int animationDuration) {
        // The label reads like "6000ms" or "12000ms".
        GoogleAnalyticsTracker.getInstance()
                .trackEvent("LIVE", "SPEED BUTTON", animationDuration + "ms",
                        SamplingProbabilities.SAMPLE_100_PERCENT);
    }

    /**
     * Used when the user dismisses the live row of the older home's history feed.
     */
    public static void viewHidden() {
        GoogleAnalyticsTracker.getInstance().trackEvent("LIVE", "VIEW HIDDEN",
                SamplingProbabilities.SAMPLE_100_PERCENT);
    }

    /**
     * Used when the Live screen (LiveActivity) is started, also on a return to it: a screen view.
     */
    public static void activityStarted() {
        GoogleAnalyticsTracker.getInstance().trackScreenView(SCREEN_NAME);
    }
}
