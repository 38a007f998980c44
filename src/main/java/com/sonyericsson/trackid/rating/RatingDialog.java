/*
 * Custom layout that inflates the rating dialog, hands its five stars and glow overlay to Rating,
 * and routes the chosen rating. Five stars open GooglePlayRating and one to four stars open
 * InternalRating, and both rewrite this same screen. Before any star is chosen, the first button
 * records not interested and the second records maybe later; each then finishes the hosting
 * activity.
 */
package com.sonyericsson.trackid.rating;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.components.RoundedButton;
import com.sonyericsson.trackid.util.Find;
import com.velnenor.trackidcommon.util.Log;

import java.util.ArrayList;

public class RatingDialog extends LinearLayout {

    private static final int GOOGLE_PLAY_RATING = 5;

    public RatingDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        Log.d("initialized rating dialog.");
        inflate(context, R.layout.rating_dialog_layout, this);

        RoundedButton button1 = Find.view(this, R.id.rating_button_1);
        RoundedButton button2 = Find.view(this, R.id.rating_button_2);

        // The order matters: Rating treats list position as the star index, so star1 must come
        // first for ratings to count from 1.
        ArrayList<StarView> stars = new ArrayList<StarView>();
        stars.add((StarView) findViewById(R.id.rating_star1));
        stars.add((StarView) findViewById(R.id.rating_star2));
        stars.add((StarView) findViewById(R.id.rating_star3));
        stars.add((StarView) findViewById(R.id.rating_star4));
        stars.add((StarView) findViewById(R.id.rating_star5));

        View glow = Find.view(this, R.id.rating_animation_overlay);

        // No field holds the Rating instance; the click listeners it attaches to the stars keep it
        // reachable.
        new Rating(stars, glow, ratingListener());

        button1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.trackNotInterested();
                RatingConfiguration.setNotInterested();
                close();
            }
        });
        button2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.trackMaybeLater();
                RatingConfiguration.setMaybeLater();
                close();
            }
        });
    }

    private RatingListener ratingListener() {
        return new RatingListener() {
            @Override
            public void rated(int rating) {
                Log.d("RatingListener.rated(), rating = " + rating);
                Analytics.trackRating(rating);
                if (rating == GOOGLE_PLAY_RATING) {
                    new GooglePlayRating(getActivity());
                } else {
                    new InternalRating(getActivity(), rating);
                }
            }
        };
    }

    private void close() {
        getActivity().finish();
    }

    /**
     * The context is cast directly, so this view has to be inflated with an Activity context or a
     * ClassCastException follows.
     */
    private Activity getActivity() {
        return (Activity)getContext();
    }
}
