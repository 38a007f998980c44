/*
 * Decides whether the rating prompt may be shown and keeps the outcome in a private
 * SharedPreferences file. It stores an eligibility flag and a maybe-later timestamp.
 * canDoUserRating combines them with local recognition statistics to classify the user as happy,
 * unhappy or not to be asked, and caches that in a static field that isHappyUser reads. initialize
 * must be called first: without a context, canDoUserRating returns false and the public setters do
 * nothing.
 */
package com.sonyericsson.trackid.rating;

import android.content.Context;
import android.content.SharedPreferences;

import com.velnenor.trackidcommon.analytics.local.LocalAnalytics;

import java.util.concurrent.TimeUnit;

/**
 * Maintains the rating configuration like contexts and logic of the application.
 */
public class RatingConfiguration {

    private static final String MAYBE_LATER_TIMESTAMP = "rating.timestamp";
    private static final String STATE = "rating.eligibilityState";
    private static final int STATE_RATING_ELIGIBLE = 0;
    private static final int STATE_RATING_NOT_ELIGIBLE = 1;
    private static final String PREFS_NAME = "rating";

    // Adjust to change how happy user you have to be to be presented a rating option
    private static final float MINIMUM_NUMBER_OF_RESULTS_BEFORE_RATING = 5f;
    private static final float MATCH_RATE_HAPPY_LIMIT_PERCENT = 75f;
    private static final float MATCH_RATE_UNHAPPY_LIMIT_PERCENT = 25f;
    private static final float MEAN_LATENCY_HAPPY_LIMIT_MS = 7500f;
    private static final float TRIES_PER_RESULT_HAPPY_LIMIT = 2f;
    // Adjusted to change how long until a user can get a reminder rating request after clicking
    // "Maybe later"
    private static final long MINIMUM_TIME_TO_NEW_RATING_MS = TimeUnit.DAYS.toMillis(7);

    /**
     * Set by initialize and used only to open the preferences.
     */
    private static Context sContext;
    /**
     * Stays null until canDoUserRating runs after initialize. Its value then decides both whether
     * the dialog opens and how Analytics labels it.
     */
    private static UserState sUserState;

    enum UserState {
        HAPPY,
        UNHAPPY,
        NO_RATING
    }

    private RatingConfiguration() {

    }

    /**
     * Initializes the rating, sets the context.
     */
    public static void initialize(Context context) {
        sContext = context;
        sUserState = null;
    }

    /**
     * Calculates the user state.
     * @return true if a rating can be started, false otherwise
     */
    public static boolean canDoUserRating() {
        boolean canStartRating = false;
        if (sContext != null) {
            boolean eligible = false;
            // Starts as NO_RATING, so any check below that fails leaves the method returning
            // false.
            sUserState = UserState.NO_RATING;

            int state = eligibilityState();
            if (state == STATE_RATING_ELIGIBLE) {
                long now = System.currentTimeMillis();
                // On the first check no timestamp exists, so timestamp() stores now and returns
                // it. The difference is then about zero, and the earliest prompt comes seven days
                // later.
                long timestamp = timestamp();
                long timesince = now - timestamp;
                if (timesince > MINIMUM_TIME_TO_NEW_RATING_MS) {
                    eligible = true;
                }
            }

            if (eligible) {
                float matchRateMean = LocalAnalytics.getUserMatchRateMean();
                float results = LocalAnalytics.getUserMatchRateAmount();
                float latency = LocalAnalytics.getUserLatencyMean();
                float requests = LocalAnalytics.getUserLatencyAmount();

                // The ratio is computed before the result count is checked, but it only affects
                // the decision once there are at least five results; for example, 12 requests over
                // 8 results gives 1.5 tries per result.
                float recognitionTriesPerResult = requests / results;

                if (results >= MINIMUM_NUMBER_OF_RESULTS_BEFORE_RATING) {
                    // Happy needs all three: a match rate above 75 percent, a mean latency under
                    // 7500 ms and fewer than two tries per result. Unhappy needs only a match rate
                    // under 25 percent; anything in between stays NO_RATING.
                    if (matchRateMean > MATCH_RATE_HAPPY_LIMIT_PERCENT
                            && latency < MEAN_LATENCY_HAPPY_LIMIT_MS
                            && recognitionTriesPerResult < TRIES_PER_RESULT_HAPPY_LIMIT) {
                        sUserState = UserState.HAPPY;
                    } else if (matchRateMean < MATCH_RATE_UNHAPPY_LIMIT_PERCENT) {
                        sUserState = UserState.UNHAPPY;
                    }
                }
            }

            if (sUserState != UserState.NO_RATING) {
                canStartRating = true;
            }
        }
        return canStartRating;
    }

    /**
     * @return true if user has been classified as a happy user.
     */
    public static boolean isHappyUser() {
        return sUserState == UserState.HAPPY;
    }

    /**
     * Stores now and keeps the state eligible, so canDoUserRating cannot return true until seven
     * days have passed.
     */
    public static void setMaybeLater() {
        if (sContext != null) {
            updateTimestamp(System.currentTimeMillis());
            updateEligibilityState(STATE_RATING_ELIGIBLE);
        }
    }

    public static void setNotInterested() {
        if (sContext != null) {
            setRatingNotEligible();
        }
    }

    public static void setRatingComplete() {
        if (sContext != null) {
            setRatingNotEligible();
        }
    }

    /**
     * Both not interested and rating complete end here; within this class, only setMaybeLater sets
     * the state back to eligible.
     */
    private static void setRatingNotEligible() {
        updateEligibilityState(STATE_RATING_NOT_ELIGIBLE);
    }

    private static int eligibilityState() {
        return getSharedPreferences().getInt(STATE, STATE_RATING_ELIGIBLE);
    }

    private static void updateEligibilityState(int state) {
        SharedPreferences preferences = getSharedPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(STATE, state);
        // apply writes to disk in the background, so callers do not wait on storage.
        editor.apply();
    }

    private static void updateTimestamp(long timestamp) {
        SharedPreferences preferences = getSharedPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(MAYBE_LATER_TIMESTAMP, timestamp);
        editor.apply();
    }

    private static long timestamp() {
        SharedPreferences preferences = getSharedPreferences();
        long timestamp = preferences.getLong(MAYBE_LATER_TIMESTAMP, -1);
        if (timestamp == -1) {
            timestamp = System.currentTimeMillis();
            updateTimestamp(timestamp);
        }
        return timestamp;
    }

    private static SharedPreferences getSharedPreferences() {
        return sContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
