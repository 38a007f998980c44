package com.sonyericsson.trackid.live.music;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.text.TextUtils;

import com.velnenor.trackidcommon.util.Log;

/**
 * Download and play 10 seconds of MP3.
 */
public class MusicPlayer {

    public static final String TAG = MusicPlayer.class.getSimpleName();
    private static final boolean CROSS_FADING_ENABLED = true;
    private String mNextTrack;
    private String mCurrentTrack;
    private int mFailureCount;
    private AudioTrack mCurrentAudioTrack;
    /**
     * A track prepared ahead of time; playTrack promotes it to current when its href matches.
     */
    private AudioTrack mNextAudioTrack;
    /**
     * The track being faded out, kept until the next cross-fade releases it, so at most three
     * tracks are alive.
     */
    private AudioTrack mPreviousAudioTrack;

    /**
     * Play the selected track, if loading has been done it plays at once otherwise it will be
     * played as soon as loading is done.
     *
     * @param href The url of the preview track
     */
    public void playTrack(String href) {
        // Repeating the current href does nothing. A track already downloading for this href is
        // left alone, and its prepared callback starts it because the href is now current.
        if (!TextUtils.isEmpty(href) && !href.equals(mCurrentTrack)) {
            Log.i("playTrack: " + href);
            mCurrentTrack = href;
            if (isTrackPrepared(href)) {
                crossFade();
            } else if (!isPreparingTrack(href)) {
                prepareTrackEx(href);
            }
        }
    }

    /**
     * Prepare a track with the given href.
     *
     * @param href the href to use
     */
    public void prepareTrack(String href) {
        // Replaces and releases any pending next track. The current href is never prepared again.
        if (!TextUtils.isEmpty(href) && !href.equals(mCurrentTrack)) {
            prepareTrackEx(href);
        }
    }

    /**
     * Set maximum time to play each track.
     *
     * @param playTimeMs - time to play
     */
    public void setPlayTime(int playTimeMs) {
        AudioTrack.setMaxPlaytime(playTimeMs);
    }

    /**
     * The manager is no longer used and resources can be released.
     */
    public void destroy() {
        if (mCurrentAudioTrack != null) {
            mCurrentAudioTrack.setVolume(0);
        }
        releaseAudioTrack(mCurrentAudioTrack);
        releaseAudioTrack(mNextAudioTrack);
        releaseAudioTrack(mPreviousAudioTrack);
    }

    /**
     * Prepare the given track.
     *
     * @param href The url of the preview track
     */
    private void prepareTrackEx(String href) {
        Log.i("prepareTrack: " + href);
        mNextTrack = href;
        final AudioTrack audioTrack = new AudioTrack(href);
        audioTrack.prepareTrack(new AudioTrack.Listener() {
            @Override
            public void onPrepared() {
                Log.i("onPrepared: " + audioTrack.getTrackHref());
                // Runs on the UI thread after the download. The href is checked again since
                // playTrack may have moved on meanwhile.
                if (!audioTrack.isReleased()) {
                    // If we should still be playing
                    if (href.equals(mCurrentTrack)) {
                        if (mCurrentAudioTrack != audioTrack) {
                            releaseAudioTrack(mCurrentAudioTrack);
                            mCurrentAudioTrack = audioTrack;
                        }
                        mCurrentAudioTrack.play();
                        Volume.up(mCurrentAudioTrack);
                        // If it was the next track that was played
                        if (mCurrentAudioTrack == mNextAudioTrack) {
                            mNextAudioTrack = null;
                        }
                    } else if (href.equals(mNextTrack)) {
                        mNextAudioTrack = audioTrack;
                    }
                }
            }
        });
        // The new track takes its slot at once and the one it replaces is released, so a later
        // playTrack with the same href sees it as preparing.
        if (href.equals(mCurrentTrack)) {
            releaseAudioTrack(mCurrentAudioTrack);
            mCurrentAudioTrack = audioTrack;
        } else {
            releaseAudioTrack(mNextAudioTrack);
            mNextAudioTrack = audioTrack;
        }
    }

    private boolean isTrackPrepared(String href) {
        return mNextAudioTrack != null
                && mNextAudioTrack.getTrackHref().equals(href)
                && mNextAudioTrack.isPrepared();
    }

    private boolean isPreparingTrack(String href) {
        return mNextAudioTrack != null && mNextAudioTrack.getTrackHref().equals(href);
    }

    private void crossFade() {
        Log.i("crossFade: " + mNextAudioTrack.getTrackHref());
        releaseAudioTrack(mPreviousAudioTrack);
        mPreviousAudioTrack = mCurrentAudioTrack;
        mCurrentAudioTrack = mNextAudioTrack;
        mNextAudioTrack = null;
        crossFade(mPreviousAudioTrack, mCurrentAudioTrack);
    }

    /**
     * A track reporting zero played time when released counts as a failure; the count is only
     * logged.
     */
    private void releaseAudioTrack(AudioTrack audioTrack) {
        if (audioTrack != null) {
            Log.i("release : " + audioTrack.getTrackHref());
            int playedMs = audioTrack.getPlayedTimeMs();
            if (playedMs == 0) {
                mFailureCount++;
                Log.i("Failed to play: " + audioTrack.getTrackHref());
                Log.i("Failcount: " + mFailureCount);
            }
            audioTrack.release();
        }
    }

    private void crossFade(final AudioTrack previousAudioTrack, final AudioTrack currentAudioTrack) {
        // A fade-out only happens if the previous track is still playing; otherwise the new one
        // starts at once.
        if (isPlaying(previousAudioTrack)) {
            AnimatorListenerAdapter animatorListener = null;
            // With cross-fading off, the new track waits until the fade-down animation ends.
            if (!isCrossFadePossible()) {
                // If the previous should be released before the current starts playing
                animatorListener = new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mCurrentAudioTrack.play();
                        Volume.up(currentAudioTrack);
                    }
                };
            }
            Volume.down(previousAudioTrack, animatorListener);
            if (isCrossFadePossible()) {
                // If both tracks can play at the same time
                mCurrentAudioTrack.play();
                Volume.up(currentAudioTrack);
            }
        } else {
            // If there is nothing playing
            mCurrentAudioTrack.play();
            Volume.up(currentAudioTrack);
        }
    }

    private boolean isPlaying(AudioTrack audioTrack) {
        return audioTrack != null && audioTrack.isPlaying() && !audioTrack.isReleased();
    }

    private boolean isCrossFadePossible() {
        return CROSS_FADING_ENABLED;
    }
}
