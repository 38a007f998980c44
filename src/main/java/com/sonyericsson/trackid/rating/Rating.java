/*
 * Wires a row of star views to a listener and, when constructed, plays an alpha animation on an
 * overlay view. Clicking a star lights that star and every star before it, dims the rest, and
 * removes every star's click listener so only the first click counts. It then reports the
 * one-based rating. The static startIfAvailable is the entry point: it resets RatingConfiguration,
 * asks whether the user qualifies, and only then launches RatingActivity.
 */
package com.sonyericsson.trackid.rating;

import android.animation.ValueAnimator;
import android.view.View;

import com.sonyericsson.trackid.TrackIdApplication;
import com.velnenor.trackidcommon.util.Log;

import java.util.ArrayList;

public class Rating {

    private static final int ANIMATION_DURATION = 1500;

    public static void startIfAvailable(boolean backPressed) {
        // initialize clears the cached user state, so canDoUserRating below works it out again
        // from current local analytics.
        RatingConfiguration.initialize(TrackIdApplication.getAppContext());
        boolean canRate = RatingConfiguration.canDoUserRating();
        Log.d("canRate = " + canRate);
        if (canRate) {
            RatingActivity.launch(backPressed);
        }
    }

    private ArrayList<StarView> mStars;
    private View mAnimationOverlayView;
    private RatingListener listener;

    public Rating(ArrayList<StarView> stars, View animationOverlayView, RatingListener listener) {
        mStars = stars;
        mAnimationOverlayView = animationOverlayView;
        setup(listener);
    }

    private void setup(RatingListener l) {
        listener = l;
        for (int i = 0; i < mStars.size(); i++) {
            StarView star = mStars.get(i);
            star.setOnClickListener(starClicked(i));
        }

        // The alpha keyframes fade the overlay in, dip to 0.3, rise again and fade out, spread
        // over 1500 ms.
        ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f, 0.3f, 1f, 0f);
        anim.setDuration(ANIMATION_DURATION);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                mAnimationOverlayView.setAlpha(value);
            }
        });
        anim.start();
    }

    private View.OnClickListener starClicked(final int index) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("starClicked(" + index + ")");
                for (int j = 0; j < mStars.size(); j++) {
                    StarView star = mStars.get(j);
                    if (j <= index) {
                        star.turnOn();
                    } else {
                        star.turnOff();
                    }
                    star.setOnClickListener(null);
                }
                // Indexes start at zero, so clicking the third star (index 2) lights stars 0 to 2
                // and reports 3.
                int rating = index + 1;
                listener.rated(rating);
            }
        };
    }
}
