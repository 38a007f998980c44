/*
 * View that shows a play/pause drawable as its background and keeps it in step with the shared
 * MusicStreamPlayer. While attached it listens to the player; status changes, errors and stops
 * schedule a check after 400 ms that reads whether the player is playing or buffering and passes
 * that to setPlaying. setPlaying animates the drawable's position from its current value to 1 when
 * playing or 0 when not, over 350 ms. The listener is built once and reused across attach and
 * detach.
 */
package com.sonyericsson.trackid.musicminiplayer.buttons;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.sonyericsson.trackid.musicminiplayer.musicstream.MusicStreamPlayer;
import com.sonyericsson.trackid.musicminiplayer.musicstream.StreamingPlayList;
import com.sonyericsson.trackid.util.ViewUtils;
import com.velnenor.trackidcommon.util.Timer;

public class PlayPauseButton extends View {
    private static final long ANIM_DURATION_MS = 350;

    private final PlayPauseDrawable mDrawable;
    private ObjectAnimator mAnimator;
    private MusicStreamPlayer.Listener musicStreamPlayerListener;
    private boolean mPlaying;
    private Timer delayedIconChangeTimer;

    public PlayPauseButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mDrawable = new PlayPauseDrawable(context);
        // State tracking for the ring is on only when no background was set through the
        // attributes.
        mDrawable.setStateful(getBackground() == null);
        ViewUtils.setViewBackground(this, mDrawable);
        setWillNotCacheDrawing(false);
    }

    public void setPlaying(final boolean playing) {
        // Unchanged values return early, so repeated calls do not restart the animation.
        if (mPlaying != playing) {
            mPlaying = playing;

            if (mAnimator != null) {
                mAnimator.cancel();
                mAnimator = null;
            }

            // A single target value makes ObjectAnimator read the start from getPosition, so a
            // reversed change picks up from where the cancelled animation stopped.
            mAnimator = ObjectAnimator.ofFloat(mDrawable, "position", playing ? 1.0f : 0.0f);
            mAnimator.setDuration(ANIM_DURATION_MS);
            mAnimator.start();
        }
    }

    @Override
    public void onAttachedToWindow() {
        if (!isInEditMode()) {
            createMusicListener();
            MusicStreamPlayer.getInstance().addListener(musicStreamPlayerListener);
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!isInEditMode()) {
            // The same listener instance that was added on attach is removed here.
            MusicStreamPlayer.getInstance().removeListener(musicStreamPlayerListener);
        }
    }

    private void createMusicListener() {
        // Creating it only once keeps attach and detach working on one object.
        if (musicStreamPlayerListener == null) {
            musicStreamPlayerListener = new MusicStreamPlayer.Listener() {
                @Override
                public void onStatusChanged(String href) {
                    delayedIconChange();
                }

                @Override
                public void onPlaylistChanged(StreamingPlayList streamingPlayList) {
                    // Not used
                }

                @Override
                public void onError(String href) {
                    delayedIconChange();
                }

                @Override
                public void onPlayerStopped() {
                    delayedIconChange();
                }
            };
        }
    }

    private void delayedIconChange() {
        final MusicStreamPlayer musicStreamPlayer = MusicStreamPlayer.getInstance();
        // Buffering counts as playing, so the icon does not flip back while the stream loads.
        final boolean musicStreamerIsPlaying = musicStreamPlayer.isPlaying() || musicStreamPlayer.isBuffering();

        // A check is scheduled only when the icon is out of step and none is pending, so a burst
        // of events within 400 ms collapses into one check.
        if (mPlaying != musicStreamerIsPlaying && delayedIconChangeTimer == null) {
            delayedIconChangeTimer = Timer.startTimer(400, new Runnable() {
                @Override
                public void run() {
                    // The state is read again after the delay because it may have changed since
                    // the event.
                    boolean musicStreamerIsPlaying = musicStreamPlayer.isPlaying() || musicStreamPlayer.isBuffering();
                    setPlaying(musicStreamerIsPlaying);
                    // Clearing the timer lets the next event schedule a new check.
                    delayedIconChangeTimer = null;
                }
            });
        }
    }
}
