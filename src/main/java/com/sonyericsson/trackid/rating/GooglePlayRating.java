/*
 * Switches the rating screen to the five-star step: it rewrites the heading and description, hides
 * the first button and turns the second into a continue button. Pressing continue records
 * analytics and marks rating as complete, so RatingConfiguration stops offering it. It then opens
 * this app's Google Play page by package name, shows a short toast and finishes the activity.
 * Views are looked up on the activity, so the rating layout must already be set on it.
 */
package com.sonyericsson.trackid.rating;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.components.RoundedButton;
import com.sonyericsson.trackid.google.GooglePlay;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.Res;
import com.sonyericsson.trackid.util.ViewUtils;
import com.velnenor.trackidcommon.util.AppContext;
import com.velnenor.trackidcommon.util.Log;

/**
 * 5 stars was selected, go to google play to rate.
 */
public class GooglePlayRating {

    private final Activity mActivity;

    public GooglePlayRating(Activity activity) {
        mActivity = activity;

        TextView headerView = Find.view(activity, R.id.rating_heading);
        headerView.setText(activity.getResources().getString(R.string.rating_google_play_header));

        TextView descriptionView = Find.view(activity, R.id.rating_description);
        descriptionView.setText(activity.getResources().getString(
                R.string.rating_google_play_description));

        RoundedButton button1 = Find.view(activity, R.id.rating_button_1);
        button1.setVisibility(View.GONE);

        RoundedButton button2 = Find.view(activity, R.id.rating_button_2);
        button2.setDrawableBackground(Res.drawable(R.drawable.rating_button_positive));
        button2.setText(activity.getResources().getString(R.string.rating_continue));
        // The listener set here replaces any listener already attached to that button.
        setupClickListener(activity, button2);
    }

    private void setupClickListener(final Activity activity, RoundedButton button2) {
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                execute();
                // The activity finishes right after Google Play is launched, so coming back from
                // the store does not return to the rating screen.
                activity.finish();
            }
        });
    }

    private void execute() {
        Log.d("executes Google Play rating");
        Analytics.trackContinueToGooglePlay();
        RatingConfiguration.setRatingComplete();

        Context context = AppContext.get();
        GooglePlay.launch(context.getPackageName());
        ViewUtils.showShortToast(mActivity, "【ツ】");
    }

}
