/*
 * Plays streamed preview tracks through up to three AudioTrack objects: one playing, one prepared
 * ahead, and one fading out. playTrack either swaps in an already prepared next track and
 * crossfades, or starts preparation whose onPrepared callback plays the track if its href is still
 * the current one; prepareTrack only preloads. Dropped tracks go through releaseAudioTrack, which
 * counts those released without any played time. Volume supplies the fade ramps, and setPlayTime
 * sets the shared maximum play time that also fixes the fade length.
 */
package com.sonyericsson.trackid.musicstream;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.text.TextUtils;

import com.velnenor.trackidcommon.util.Log;

/**
 * Player that handles crossfading.
 */
public class MusicPlayer {

    private static final boolean CROSS_FADING_ENABLED = true;

    public static final String TAG = MusicPlayer.class.getSimpleName();
    private AudioTrack currentAudioTrack;
    private AudioTrack nextAudioTrack;
    private String currentTrack;
    private String nextTrack;
    private int failureCount;
    private AudioTrack previousAudioTrack;

    public void playTrack(String href) {
        // An empty href or the track already current is ignored, so repeated calls for the same
        // track do not restart it.
        if (TextUtils.isEmpty(href) || href.equals(currentTrack)) {
            return;
        }
        Log.i("playTrack: " + href);
        currentTrack = href;
        // A prepared next track is swapped in and faded; if that href is still preparing, nothing
        // starts here, and its onPrepared callback plays it because currentTrack now matches.
        if (CROSS_FADING_ENABLED && isTrackPrepared(href)) {
            crossFade();
        } else if (!isPreparingTrack(href)) {
            prepareTrackEx(href);
        }
    }

    public void prepareTrack(String href) {
        if (TextUtils.isEmpty(href) || href.equals(currentTrack)) {
            return;
        }
        prepareTrackEx(href);
    }

    public void setPlayTime(int maxPlayTime) {
        AudioTrack.setMaxPlaytime(maxPlayTime);
    }

    public void destroy() {
        if (currentAudioTrack != null) {
            // The current track is muted first so it stops sounding before release; each release
            // also counts a failure for a track that never played.
            currentAudioTrack.setVolume(0f);
        }
        releaseAudioTrack(currentAudioTrack);
        releaseAudioTrack(nextAudioTrack);
        releaseAudioTrack(previousAudioTrack);
    }

    private void prepareTrackEx(String href) {
        Log.i("prepareTrack: " + href);
        // onPrepared compares against currentTrack and nextTrack, so a callback for a request that
        // has since been replaced does nothing.
        nextTrack = href;
        final AudioTrack audioTrack = new AudioTrack(href);
        audioTrack.prepareTrack(new AudioTrack.Listener() {

            @Override
            public void onPrepared() {
                Log.i("onPrepared: " + audioTrack.getTrackHref());
                if (audioTrack.isReleased()) {
                    return; //Nothing to do
                }
                // By the time preparation finishes, playTrack may have made this href current; the
                // track then replaces whatever is current and leaves the next slot so it cannot be
                // crossfaded into again.
                if (href.equals(currentTrack)) {
                    if (currentAudioTrack != audioTrack) {
                        releaseAudioTrack(currentAudioTrack);
                        currentAudioTrack = audioTrack;
                    }
                    currentAudioTrack.play();
                    Volume.up(currentAudioTrack);
                    if (currentAudioTrack == nextAudioTrack) {
                        nextAudioTrack = null;
                    }
                } else if (href.equals(nextTrack)) {
                    nextAudioTrack = audioTrack;
                }
            }
        });
        // A playTrack request replaces the playing track, while a prepareTrack request replaces
        // any earlier preloaded one.
        if (href.equals(currentTrack)) {
            releaseAudioTrack(currentAudioTrack);
            currentAudioTrack = audioTrack;
        } else {
            releaseAudioTrack(nextAudioTrack);
            nextAudioTrack = audioTrack;
        }
    }

    private boolean isTrackPrepared(String href) {
        return nextAudioTrack != null && nextAudioTrack.getTrackHref().equals(href) &&
                nextAudioTrack.isPrepared();
    }

    private boolean isPreparingTrack(String href) {
        return nextAudioTrack != null && nextAudioTrack.getTrackHref().equals(href);
    }

    private void crossFade() {
        Log.i("crossFade: " + nextAudioTrack.getTrackHref());
        // Only one fading-out track is kept: the older one is released before the current track
        // moves into that slot.
        releaseAudioTrack(previousAudioTrack);
        previousAudioTrack = currentAudioTrack;
        currentAudioTrack = nextAudioTrack;
        nextAudioTrack = null;
        crossFade(previousAudioTrack, currentAudioTrack);
    }

    private void releaseAudioTrack(AudioTrack audioTrack) {
        if (audioTrack != null) {
            Log.i("release : " + audioTrack.getTrackHref());
            // A track released with zero played time counts as a failure; failureCount is never
            // reset.
            int playedTime = audioTrack.getPlayedTimeMs();
            if (playedTime == 0) {
                failureCount++;
                Log.i("Failed to play: " + audioTrack.getTrackHref());
                Log.i("Failcount: " + failureCount);
            }
            audioTrack.release();
        }
    }

    private void crossFade(AudioTrack previousAudioTrack, final AudioTrack currentAudioTrack) {
        if (isPlaying(previousAudioTrack)) {
            Animator.AnimatorListener animatorListener = null;
            // Without crossfading, the new track starts only when the fade-down ends; with it,
            // both ramps run at the same time.
            if (!isCrossFadePossible()) {
                animatorListener = new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The field and the parameter hold the same track here, since crossFade()
                        // assigns the field before calling this method.
                        MusicPlayer.this.currentAudioTrack.play();
                        Volume.up(currentAudioTrack);
                    }
                };
            }
            Volume.down(previousAudioTrack, animatorListener);
            if (isCrossFadePossible()) {
                MusicPlayer.this.currentAudioTrack.play();
                Volume.up(currentAudioTrack);
            }
        } else {
            // Nothing is playing to fade out, so the new track starts at once.
            MusicPlayer.this.currentAudioTrack.play();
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
