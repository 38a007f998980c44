/*
 * Keeps up to three AudioTrack slots: current (audible), next (prepared ahead of time) and
 * previous (fading out). playTrack either promotes an already prepared next track through
 * crossFade or starts preparing the track with prepareTrackEx. Preparation finishes
 * asynchronously, and its callback starts playback only if that href is still mCurrentTrack. A
 * track that is replaced or dropped goes through releaseAudioTrack, which counts as a failure any
 * track released with zero played time. Fade lengths come from the static AudioTrack max playtime.
 */
package com.sonyericsson.trackid.musicstream;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.text.TextUtils;

import com.sonyericsson.trackid.live.music.AudioTrack;
import com.velnenor.trackidcommon.util.Log;

/**
 * A simple wrapper class that keeps track of the current and next track, cross fades between tracks
 * and holds their AudioTracks.
 */
public class LiveMusicPlayer {

    public static final String TAG = LiveMusicPlayer.class.getSimpleName();

    private static final boolean CROSS_FADING_ENABLED = true;

    /**
     * Upper bound for every fade in getCrossFadeTime, which otherwise uses a third of the max
     * playtime.
     */
    private static final int MAX_CROSS_FADING_DURATION_MS = 2500;
    private String mCurrentTrack;
    private String mNextTrack;
    private AudioTrack mCurrentLiveAudioTrack;
    private AudioTrack mNextLiveAudioTrack;
    private AudioTrack mPreviousLiveAudioTrack;
    /**
     * Incremented in releaseAudioTrack when a released track reports zero played milliseconds; it
     * is only logged.
     */
    private int mFailureCount;
    /**
     * Fades never reach silence: fade-in starts at 0.3 and fade-out stops at 0.3.
     */
    private final float MIN_VOLUME = 0.3f;
    private final float MAX_VOLUME = 1.0f;

    /**
     * Plays the track given, cross fading to it if it is already prepared.
     * @param href The live stream url.
     */
    public void playTrack(final String href) {

        if (TextUtils.isEmpty(href) || href.equals(mCurrentTrack)) {
            //Neither null nor the currently playing track
            return;
        }

        Log.i(TAG, "playTrack: " + href);
        // Set before the slot checks so that prepareTrackEx puts a new track in the current slot
        // and its onPrepared callback plays it.
        mCurrentTrack = href;
        // If the next slot holds this href but it is still preparing, nothing is done here,
        // because its onPrepared will see href equal to mCurrentTrack and start it.
        if (isTrackPrepared(href)) {
            crossFade();
        } else if (!isPreparingTrack(href)) {
            prepareTrackEx(href);
        } //else it's already being prepared
    }

    /**
     * Similar to prepareTrackEx but has a guard if equal to mCurrentTrack
     * @param href The live stream url.
     */
    public void prepareTrack(String href) {
        if (TextUtils.isEmpty(href) || href.equals(mCurrentTrack)) {
            //Neither null nor the currently playing track
            return;
        }

        prepareTrackEx(href);
    }


    /**
     * The value is static on AudioTrack, so it affects every player and also sets the fade
     * length in getCrossFadeTime.
     */
    public void setPlayTime(int time) {

        AudioTrack.setMaxPlaytime(time);
    }


    /**
     * Mutes the current track and calls release on all tracks.
     */
    public void destroy() {
        if (mCurrentLiveAudioTrack != null) {
            // Muted first so the track is silent before the release call that follows.
            mCurrentLiveAudioTrack.setVolume(0);
        }
        releaseAudioTrack(mCurrentLiveAudioTrack);
        releaseAudioTrack(mNextLiveAudioTrack);
        releaseAudioTrack(mPreviousLiveAudioTrack);

    }


    private void prepareTrackEx(final String href) {
        Log.i(TAG, "prepareTrack: " + href);
        // Recorded even when href is current; onPrepared compares against it to decide whether a
        // finished track should fill the next slot.
        mNextTrack = href;
        final AudioTrack liveAudioTrack = new AudioTrack(href);
        liveAudioTrack.prepareTrack(new AudioTrack.Listener() {
            @Override
            public void onPrepared() {
                Log.i(TAG, "onPrepared: " + liveAudioTrack.getTrackHref());
                // A track that was replaced and released before preparation finished is ignored
                // here.
                if (!liveAudioTrack.isReleased()) {
                    // The fields are re-read when preparation completes, since playTrack or
                    // prepareTrack may have changed them in the meantime.
                    if (href.equals(mCurrentTrack)) {
                        if (mCurrentLiveAudioTrack != liveAudioTrack) {
                            // The old current track stops at once when replaced here; only
                            // crossFade fades it out.
                            releaseAudioTrack(mCurrentLiveAudioTrack);
                            mCurrentLiveAudioTrack = liveAudioTrack;
                        }
                        mCurrentLiveAudioTrack.play();
                        animateVolumeUp(mCurrentLiveAudioTrack);
                        // Clears the next slot so that crossFade or a later release does not act
                        // on the track that is now current.
                        if (mCurrentLiveAudioTrack == mNextLiveAudioTrack) {
                            mNextLiveAudioTrack = null;
                        }
                    } else if (href.equals(mNextTrack)) {
                        mNextLiveAudioTrack = liveAudioTrack;
                    }
                }
            }
        });
        // The slot is chosen right away, and any earlier occupant of that slot is released first,
        // so each slot holds at most one pending track.
        if (href.equals(mCurrentTrack)) {
            releaseAudioTrack(mCurrentLiveAudioTrack);
            mCurrentLiveAudioTrack = liveAudioTrack;
        } else {
            releaseAudioTrack(mNextLiveAudioTrack);
            mNextLiveAudioTrack = liveAudioTrack;
        }
    }

    private boolean isTrackPrepared(String href) {
        // Matches by href and prepared state, so a next track that is still preparing returns
        // false and does not trigger crossFade.
        return mNextLiveAudioTrack != null && mNextLiveAudioTrack.getTrackHref().equals(href)
                && mNextLiveAudioTrack.isPrepared();
    }

    private boolean isPreparingTrack(String href) {
        return mNextLiveAudioTrack != null && mNextLiveAudioTrack.getTrackHref().equals(href);
    }

    private void crossFade() {
        Log.i(TAG, "crossFade: " + mNextLiveAudioTrack.getTrackHref());
        // Rotates the slots: the old previous is released, current becomes previous and fades out,
        // and next becomes current.
        releaseAudioTrack(mPreviousLiveAudioTrack);
        mPreviousLiveAudioTrack = mCurrentLiveAudioTrack;
        mCurrentLiveAudioTrack = mNextLiveAudioTrack;
        mNextLiveAudioTrack = null;
        crossFade(mPreviousLiveAudioTrack, mCurrentLiveAudioTrack);
    }

    private void releaseAudioTrack(AudioTrack liveAudioTrack) {
        if (liveAudioTrack != null) {
            Log.i(TAG, "release : " + liveAudioTrack.getTrackHref());
            int playTime = liveAudioTrack.getPlayedTimeMs();
            // A track released before it produced any audio, for example one replaced while still
            // preparing, reports 0 here and counts as a failure.
            if (playTime == 0) {
                mFailureCount++;
                Log.i(TAG, "Failed to play: " + liveAudioTrack.getTrackHref());
                Log.i(TAG, "Failcount: " + mFailureCount);
            }
            liveAudioTrack.release();
        }
    }

    private void crossFade(
            final AudioTrack previousLiveAudioTrack,
            final AudioTrack currentLiveAudioTrack) {
        // If nothing audible is playing in the previous slot, the new track starts immediately at
        // the fade-in volume.
        if(isPlaying(previousLiveAudioTrack)) {
            Animator.AnimatorListener animatorListener = null;
            // isCrossFadePossible returns true, so no listener is built and the fade-out and
            // fade-in run at the same time.
            if (!isCrossFadePossible()) {
                animatorListener = new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mCurrentLiveAudioTrack.play();
                        animateVolumeUp(currentLiveAudioTrack);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                };
            }

            animateVolumeDown(previousLiveAudioTrack, animatorListener);
            if (isCrossFadePossible()) {
                mCurrentLiveAudioTrack.play();
                animateVolumeUp(currentLiveAudioTrack);
            }
        } else {
            mCurrentLiveAudioTrack.play();
            animateVolumeUp(currentLiveAudioTrack);
        }
    }

    private boolean isPlaying(AudioTrack liveAudioTrack) {
        return liveAudioTrack != null && liveAudioTrack.isPlaying() && !liveAudioTrack.isReleased();
    }

    private void animateVolumeUp(final AudioTrack liveAudioTrack) {
        int time = getCrossFadeTime();
        Log.i(TAG, "animateVolumeUp " + liveAudioTrack.getTrackHref() + " crossfade: " + time);
        // Sets the track volume on each animation frame, going from MIN_VOLUME to MAX_VOLUME over
        // getCrossFadeTime milliseconds.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(MIN_VOLUME, MAX_VOLUME).setDuration(time);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                liveAudioTrack.setVolume((Float) valueAnimator.getAnimatedValue());
            }
        });
        valueAnimator.start();
    }

    private void animateVolumeDown(final AudioTrack liveAudioTrack, Animator.AnimatorListener animatorListener) {
        int time = getCrossFadeTime();
        Log.i(TAG, "animateVolumeDown " + liveAudioTrack.getTrackHref() + " crossfade: " + time);
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(MAX_VOLUME, MIN_VOLUME).setDuration(time);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                liveAudioTrack.setVolume((Float) valueAnimator.getAnimatedValue());
            }
        });
        if (animatorListener != null) {
            valueAnimator.addListener(animatorListener);
        }
        valueAnimator.start();
    }

    private boolean isCrossFadePossible() {
        return true;
    }

    private int getCrossFadeTime() {
        // For example, a max playtime of 30000 ms gives 10000, which is clamped to 2500, while
        // 6000 ms gives a 2000 ms fade.
        int crossFadeTime = (int) AudioTrack.getMaxPlaytime() / 3;
        if (crossFadeTime > MAX_CROSS_FADING_DURATION_MS) {
            crossFadeTime = MAX_CROSS_FADING_DURATION_MS;
        }
        return crossFadeTime;
    }
}
