/*
 * Ramps an AudioTrack's volume with a ValueAnimator, up from 0.3 to full or down from full to 0.3,
 * over a duration derived from the AudioTrack maximum play time. MusicPlayer calls up when a track
 * starts and down on the outgoing track, and may pass a listener to act when the fade-down ends.
 */
package com.sonyericsson.trackid.musicstream;

import android.animation.Animator;
import android.animation.ValueAnimator;

import com.velnenor.trackidcommon.util.Log;

/**
 * Static class that triggers fade in/out
 */
public class Volume {

    private static final float MAX_VOLUME = 1.0f;
    /**
     * Fades stop at 0.3 rather than silence, so a track faded down still sounds until it is
     * released.
     */
    private static final float MIN_VOLUME = 0.3f;
    private static final int MAX_CROSS_FADING_DURATION_MS = 2500;

    public static void up(final AudioTrack audioTrack) {
        int crossFading = getCrossFadeTime();
        Log.i("animateVolumeUp " + audioTrack.getTrackHref() + " crossfade: " + crossFading);
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(MIN_VOLUME, MAX_VOLUME).
                setDuration(crossFading);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Float value = (Float) valueAnimator.getAnimatedValue();
                audioTrack.setVolume(value);
            }
        });
        valueAnimator.start();
    }

    /**
     * The optional listener lets a caller wait for the fade-down to finish, as MusicPlayer does
     * when it starts the next track only after the fade.
     */
    public static void down(final AudioTrack audioTrack, Animator.AnimatorListener animatorListener) {
        int crossFading = getCrossFadeTime();
        Log.i("animateVolumeDown " + audioTrack.getTrackHref() + " crossfade: " + crossFading);
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(MAX_VOLUME, MIN_VOLUME).
                setDuration(crossFading);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Float value = (Float) valueAnimator.getAnimatedValue();
                audioTrack.setVolume(value);
            }
        });
        if (animatorListener != null) {
            valueAnimator.addListener(animatorListener);
        }
        valueAnimator.start();
    }

    private static int getCrossFadeTime() {
        // The cast applies before the division, so this is integer division: a 6000 ms maximum
        // gives 2000 ms, while a 30000 ms maximum gives 10000 and is capped to 2500.
        int crossFading = (int) AudioTrack.getMaxPlaytime() / 3;
        if (crossFading > MAX_CROSS_FADING_DURATION_MS) {
            crossFading = MAX_CROSS_FADING_DURATION_MS;
        }
        return crossFading;
    }
}
