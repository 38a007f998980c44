/*
 * Fades a track's volume up from 0.3 to 1.0 or down from 1.0 to 0.3 with a ValueAnimator. Each
 * animation frame passes the current value to AudioTrack.setVolume. Both fades last one third of
 * the current maximum play time, capped at 2.5 seconds.
 */
package com.sonyericsson.trackid.live.music;

import android.animation.Animator;
import android.animation.ValueAnimator;

import com.velnenor.trackidcommon.util.Log;

/**
 * Fade in and out methods.
 */
public class Volume {
    private static final float MAX_VOLUME = 1f;
    /**
     * Fades stop at 0.3 rather than silence, so a fade alone never triggers the near-zero volume
     * path in AudioTrack.
     */
    private static final float MIN_VOLUME = 0.3f;
    private static final int MAX_CROSS_FADING_DURATION_MS = 2500;

    /**
     * Increase a track volume gradually.
     *
     * @param audioTrack the track to adjust.
     */
    public static void up(final AudioTrack audioTrack) {
        final int crossFadingTime = getCrossFadeTime();
        Log.i("animateVolumeUp " + audioTrack.getTrackHref() + " crossfade: " + crossFadingTime);
        ValueAnimator animator =  ValueAnimator.ofFloat(MIN_VOLUME,MAX_VOLUME)
                .setDuration(crossFadingTime);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Float volume = (Float)valueAnimator.getAnimatedValue();
                // Once the track has been released, setVolume ignores these updates.
                audioTrack.setVolume(volume);
            }
        });
        animator.start();
    }

    /**
     * Decrease a track volume gradually.
     *
     * @param audioTrack the track to adjust.
     */
    public static void down(final AudioTrack audioTrack, Animator.AnimatorListener listener) {
        final int crossFadingTime = getCrossFadeTime();
        Log.i("animateVolumeDown " + audioTrack.getTrackHref() + " crossfade: " + crossFadingTime);
        ValueAnimator animator =  ValueAnimator.ofFloat(MAX_VOLUME,MIN_VOLUME)
                .setDuration(crossFadingTime);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Float volume = (Float)valueAnimator.getAnimatedValue();
                audioTrack.setVolume(volume);
            }
        });
        // The optional listener lets the caller act when the fade-down ends, for example to start
        // the next track.
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    private static int getCrossFadeTime() {
        // With the default 10000 ms this is 3333, capped to 2500; a 6000 ms play time gives 2000.
        int crossFadingTime = (int)AudioTrack.getMaxPlaytime() / 3;
        if (crossFadingTime > MAX_CROSS_FADING_DURATION_MS) {
            crossFadingTime = MAX_CROSS_FADING_DURATION_MS;
        }
        return crossFadingTime;
    }
}
