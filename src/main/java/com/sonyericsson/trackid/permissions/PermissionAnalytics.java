/*
 * Sends sampled analytics events that record how the user answered a runtime permission request.
 * track reads a stored per-permission flag, picked by getAlreadyAnsweredPropertyName, to tell a
 * first answer from a later one. A first answer logs GRANT or DENY and sets the flag, so it is
 * logged once. After that, only grants are logged, as DENY-GRANT. Permissions with no analytics
 * action, the two badge entries, are skipped before any flag is looked up.
 */
package com.sonyericsson.trackid.permissions;

import com.velnenor.trackidcommon.analytics.GoogleAnalyticsTracker;
import com.velnenor.trackidcommon.analytics.SamplingProbabilities;
import com.velnenor.trackidcommon.util.Settings;

/**
 * Class for tracking analytics of the permissions answers from users.
 */
public class PermissionAnalytics {
    private static final String CATEGORY = "PERMISSIONS";
    /**
     * Sampling setting passed with every event this class sends.
     */
    private static final SamplingProbabilities SAMPLING = SamplingProbabilities.SAMPLE_10_PERCENT;
    public static void track(Permission permission, boolean granted) {
        if (permission.getAnalyticsAction() != null) {
            Settings.Feature alreadyAnsweredPropertyName = getAlreadyAnsweredPropertyName(permission);
            // The flag defaults to false, so the first call for a permission after install takes
            // the first-answer branch.
            boolean hasAnswered = Settings.getBool(alreadyAnsweredPropertyName, false);
            if (!hasAnswered) {
                if (granted) {
                    GoogleAnalyticsTracker.getInstance().trackEvent(CATEGORY, permission.getAnalyticsAction(), "GRANT", SAMPLING);
                } else {
                    GoogleAnalyticsTracker.getInstance().trackEvent(CATEGORY, permission.getAnalyticsAction(), "DENY", SAMPLING);
                }
                // Set after either answer, so a later call reaches the else branch and logs only
                // if it is a grant.
                Settings.setBool(alreadyAnsweredPropertyName, true);
            } else if (granted) {
                // Granted after an earlier answer
                GoogleAnalyticsTracker.getInstance().trackEvent(CATEGORY, permission.getAnalyticsAction(), "DENY-GRANT", SAMPLING);
            }
        }
    }

    private static Settings.Feature getAlreadyAnsweredPropertyName(Permission permission) {
        Settings.Feature alreadyAnsweredPropertyName;
        switch (permission) {
            case RECORD_AUDIO:
                alreadyAnsweredPropertyName = Settings.Feature.RECORD_AUDIO_ANSWER;
                break;
            case LOCATION:
                alreadyAnsweredPropertyName = Settings.Feature.LOCATION_ANSWER;
                break;
            // Not reached from track, because only RECORD_AUDIO and LOCATION carry an analytics
            // action.
            default:
                alreadyAnsweredPropertyName = null;
        }
        return alreadyAnsweredPropertyName;
    }
}
