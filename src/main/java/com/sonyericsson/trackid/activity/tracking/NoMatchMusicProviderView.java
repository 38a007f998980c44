/*
 * Extends the music provider view to slide up while the shared music player is playing and slide
 * down otherwise. A listener is added to the player when the view is attached and removed when it
 * is detached, so only attached views receive updates. Every player event, including errors and
 * stops, leads to the same check.
 */
package com.sonyericsson.trackid.activity.tracking;

import android.content.Context;
import android.util.AttributeSet;

import com.sonyericsson.trackid.musicminiplayer.musicstream.MusicStreamPlayer;
import com.sonyericsson.trackid.musicminiplayer.musicstream.StreamingPlayList;
import com.sonyericsson.trackid.musicprovider.MusicProviderView;

public class NoMatchMusicProviderView extends MusicProviderView {
    private MusicStreamPlayer.Listener mListener;

    public NoMatchMusicProviderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The null check in setup keeps a repeated attach from adding a second listener.
        setupMusicStreamPlayerListener();
    }

    @Override
    protected void onDetachedFromWindow() {
        MusicStreamPlayer musicStreamPlayer = MusicStreamPlayer.getInstance();
        musicStreamPlayer.removeListener(mListener);
        // Clearing the field lets the next attach add a fresh listener.
        mListener = null;
        super.onDetachedFromWindow();
    }

    private void setupMusicStreamPlayerListener() {
        if (mListener == null) {
            MusicStreamPlayer musicStreamPlayer = MusicStreamPlayer.getInstance();
            mListener = new MusicStreamPlayer.Listener() {
                @Override
                public void onStatusChanged(String href) {
                    NoMatchMusicProviderView.this.onStatusChanged();
                }

                @Override
                public void onError(String href) {
                    NoMatchMusicProviderView.this.onStatusChanged();
                }

                @Override
                public void onPlaylistChanged(StreamingPlayList playlist) {
                    NoMatchMusicProviderView.this.onStatusChanged();
                }

                @Override
                public void onPlayerStopped() {
                    NoMatchMusicProviderView.this.onStatusChanged();
                }
            };
            musicStreamPlayer.addListener(mListener);
        }

    }

    /**
     * The slide direction comes from the player's current state rather than from the event, so all
     * four events are handled alike; invalidate then requests a redraw.
     */
    private void onStatusChanged() {
        if (MusicStreamPlayer.getInstance().isPlaying(null)) {
            slideUp();
        } else {
            slideDown();
        }
        invalidate();
    }

}
