/*
 * Turns the steps of the rating flow into screen views and events on the shared analytics tracker.
 * Screen names and event categories come from RatingConfiguration.isHappyUser, which reads the
 * state worked out by RatingConfiguration.canDoUserRating, so these calls report unhappy until
 * that method has classified the user as happy. Each submission records a screen view first and
 * then an event whose action carries the star count.
 */
package com.sonyericsson.trackid.rating;

import com.velnenor.trackidcommon.analytics.GoogleAnalyticsTracker;
import com.velnenor.trackidcommon.analytics.SamplingProbabilities;

/**
 * Analytics for the rating.
 */
public class Analytics {

    private static final String RATED = "RATED-";
    public static final String ACTION_STARS_SUFFIX = " STARS";
    private static final String LABEL_CONTINUE_TO_GOOGLE_PLAY = "CONTINUE TO GOOGLE PLAY";
    private static final String RATING_UNHAPPY = "RATING-UNHAPPY";
    private static final String RATING_HAPPY = "RATING-HAPPY";
    private static final String RATING_MAYBE_LATER = "RATING-MAYBE-LATER";
    private static final String RATING_NOT_INTERESTED = "RATING-NOT-INTERESTED";
    private static final String RATING_CONTINUE = "RATING-CONTINUE";
    private static final String RATING_SUBMIT = "RATING-SUBMIT";
    private static final String RATING_BACK_PRESSED = "RATING-BACK-PRESSED";

    /**
     * Screen view of the rating dialog, named after the user state.
     */
    public static void trackRatingDialogPresented() {
        String screenName;
        if (RatingConfiguration.isHappyUser()) {
            screenName = RATING_HAPPY;
        } else {
            screenName = RATING_UNHAPPY;
        }
        analytics().trackScreenView(screenName);
    }

    /**
     * Not interested in rating.
     */
    public static void trackNotInterested() {
        analytics().trackScreenView(RATING_NOT_INTERESTED);
    }

    public static void trackMaybeLater() {
        analytics().trackScreenView(RATING_MAYBE_LATER);
    }

    /**
     * Screen view of number of stars sent in to rating.
     * @param rating number of stars.
     */
    public static void trackRating(int rating) {
        // Builds the screen name from the star count, so a rating of 3 gives RATED-3.
        String screenName = RATED + rating;
        analytics().trackScreenView(screenName);
    }

    public static void trackContinueToGooglePlay() {
        analytics().trackScreenView(RATING_CONTINUE);
        String category;
        if (RatingConfiguration.isHappyUser()) {
            category = RATING_HAPPY;
        } else {
            category = RATING_UNHAPPY;
        }
        // RatingDialog takes the Google Play path only for five stars, so the action is fixed to 5
        // STARS and the event value to 5.
        analytics().trackEvent(category, "5" + ACTION_STARS_SUFFIX,
                LABEL_CONTINUE_TO_GOOGLE_PLAY, 5L,
                SamplingProbabilities.SAMPLE_100_PERCENT);
    }

    public static void trackBackPressed() {
        analytics().trackScreenView(RATING_BACK_PRESSED);
    }

    /**
     * Event with rating and review.
     * @param rating number of stars.
     */
    public static void trackInternalRating(int rating, String review) {
        analytics().trackScreenView(RATING_SUBMIT);
        String category;
        if (RatingConfiguration.isHappyUser()) {
            category = RATING_HAPPY;
        } else {
            category = RATING_UNHAPPY;
        }
        // The user's review text becomes the event label, and the star count becomes both the
        // action, such as 2 STARS, and the numeric value.
        analytics().trackEvent(category, rating + ACTION_STARS_SUFFIX, review, rating,
                SamplingProbabilities.SAMPLE_100_PERCENT);
    }

    /**
     * Each call fetches the tracker singleton again instead of keeping it in a field.
     */
    private static GoogleAnalyticsTracker analytics() {
        return GoogleAnalyticsTracker.getInstance();
    }

}
