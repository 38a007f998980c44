/*
 * Builds a user who qualifies for the rating prompt, presses Back on home and expects
 * RatingActivity to start. The tests then pick a star, optionally type a review and confirm. Both
 * paths must finish the screen and leave RatingConfiguration refusing another prompt. Five stars
 * must start a market VIEW for the app's own package, and two stars must log an analytics event
 * that carries the review.
 */
package com.sonyericsson.trackid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.sonyericsson.trackid.rating.RatingActivity;
import com.sonyericsson.trackid.rating.RatingConfiguration;
import com.velnenor.trackidcommon.analytics.local.LocalAnalytics;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The rating prompt shown on Back from the Home tab, and its two ways out. */
@RunWith(RobolectricTestRunner.class)
public class RatingTest {

    /** A user with six quick matches whose last "maybe later" is eight days old leaves home. */
    private static Activity prompt() {
        // Six successful matches at 1000 ms latency each feed LocalAnalytics the match rate and
        // speed the prompt needs.
        for (int i = 0; i < 6; i++) {
            LocalAnalytics.trackUserMatchRate(true);
            LocalAnalytics.trackUserLatency(1000);
        }
        // The last "maybe later" is stored eight days in the past; commit writes it before the
        // home screen starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("rating", Context.MODE_PRIVATE).edit()
                .putLong("rating.timestamp", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8)).commit();
        Activity main = Drawer.home().get();
        main.onBackPressed();
        return Drawer.start(main, RatingActivity.class).get();
    }

    private static void rateAndConfirm(Activity rating, int star, String review) {
        rating.findViewById(star).performClick();
        if (review != null) {
            ((EditText) rating.findViewById(R.id.rating_review_edit_text)).setText(review);
        }
        rating.findViewById(R.id.rating_button_2).performClick();
        assertTrue(rating.isFinishing());
        // Initializes again from the stored preferences, so the check below reads what confirming
        // saved.
        RatingConfiguration.initialize(rating);
        assertFalse(RatingConfiguration.canDoUserRating());
    }

    @Test
    public void fiveStarsOpenTheStorePage() {
        Activity rating = prompt();
        rateAndConfirm(rating, R.id.rating_star5, null);
        Intent store = shadowOf(rating).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + rating.getPackageName(), store.getDataString());
    }

    @Test
    public void fewerStarsSendTheReviewAsAnalyticsEvent() {
        rateAndConfirm(prompt(), R.id.rating_star2, "Too slow at night");
        boolean sent = false;
        // The event is found through the log output; any line containing the expected call is
        // enough.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            sent |= item.msg.contains("trackEvent(RATING-HAPPY, 2 STARS, Too slow at night, 2)");
        }
        assertTrue(sent);
    }
}
