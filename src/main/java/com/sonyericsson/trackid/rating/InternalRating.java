/*
 * Switches the rating screen to the one-to-four-star step: it sets a new heading and description,
 * shows the review input, hides the first button and turns the second into a submit button. A
 * focus listener keeps the review hint in step with the input. Pressing submit marks rating as
 * complete, sends the star count and review text to analytics, shows a toast and finishes the
 * activity. Views are looked up on the activity, so its rating layout must already be set.
 */
package com.sonyericsson.trackid.rating;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.components.RoundedButton;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.Res;
import com.sonyericsson.trackid.util.ViewUtils;
import com.velnenor.trackidcommon.util.Log;

/**
 * Stars between one and four was selected, submit rating and optional review.
 */
public class InternalRating {

    private final Activity mActivity;
    /**
     * Star count from 1 to 4 as passed by RatingDialog; it goes to analytics unchanged as the
     * event value.
     */
    private final int mRating;
    private final RoundedButton mSubmitButton;
    private final EditText mReviewInputText;

    public InternalRating(Activity activity, int rating) {
        mActivity = activity;
        mRating = rating;

        TextView headerView = Find.view(activity, R.id.rating_heading);
        headerView.setText(activity.getResources().getString(R.string.rating_internal_header));

        TextView descriptionView = Find.view(activity, R.id.rating_description);
        descriptionView.setText(activity.getResources().getString(
                R.string.rating_internal_description));

        View reviewLayout = Find.view(activity, R.id.rating_review_layout);
        reviewLayout.setVisibility(View.VISIBLE);

        RoundedButton cancelButton = Find.view(activity, R.id.rating_button_1);
        cancelButton.setVisibility(View.GONE);

        mSubmitButton = Find.view(activity, R.id.rating_button_2);
        mSubmitButton.setDrawableBackground(Res.drawable(R.drawable.rating_button_positive));
        mSubmitButton.setText(activity.getResources().getString(R.string.rating_submit));

        mReviewInputText = Find.view(activity, R.id.rating_review_edit_text);

        setupFocusListener(activity);
        setupClickListener(activity);
    }

    private void setupFocusListener(final Activity activity) {
        mReviewInputText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The hint is hidden while the user edits and comes back on focus loss only if
                // nothing was typed, so it does not cover text that has been entered.
                TextView reviewHint = Find.view(activity, R.id.review_hint_view);
                if (hasFocus) {
                    reviewHint.setVisibility(View.GONE);
                } else if (mReviewInputText.getText().length() == 0) {
                    reviewHint.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void setupClickListener(final Activity activity) {
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                execute();
                activity.finish();
            }
        });
    }

    private void execute() {
        // Completion is stored first, whatever the review turns out to contain.
        RatingConfiguration.setRatingComplete();
        // An empty string is used when the input returns no text, so the label passed to analytics
        // is not null.
        String review = "";
        if (mReviewInputText.getText() != null) {
            review = mReviewInputText.getText().toString();
        }
        Log.d("Does internal rating, review = " + review);
        Analytics.trackInternalRating(mRating, review);
        ViewUtils.showShortToast(mActivity, "【ツ】");
    }

}
