/*
 * Keeps the track page's music provider panel in step with the shared MusicStreamPlayer instance.
 * While attached to a window, the view registers one listener, and every player callback makes the
 * panel slide up if the player reports playing and slide down otherwise, whatever the callback's
 * arguments. On detach, the listener is removed and dropped, so a detached view gets no further
 * callbacks.
 */
package com.sonyericsson.trackid.activity.trackdetails;

import android.content.Context;
import android.util.AttributeSet;

import com.sonyericsson.trackid.musicminiplayer.musicstream.MusicStreamPlayer;
import com.sonyericsson.trackid.musicminiplayer.musicstream.StreamingPlayList;
import com.sonyericsson.trackid.musicprovider.MusicProviderView;

/**
 * MusicProviderView for the TrackPage.
 */
public class TrackDetailsMusicProviderView extends MusicProviderView {

    private MusicStreamPlayer.Listener mListener;

    /**
     * Constructor.
     * @param context the context which is needed to inflate the xml
     * @param attrs the AttributeSet that is calling the constructor
     */
    public TrackDetailsMusicProviderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void setupMusicStreamPlayerListener() {
        // The null check stops a second registration if attach runs again before a detach.
        if (mListener == null) {
            MusicStreamPlayer musicStreamPlayer = MusicStreamPlayer.getInstance();

            mListener = new MusicStreamPlayer.Listener() {

                @Override
                public void onStatusChanged(String href) {
                    TrackDetailsMusicProviderView.this.onStatusChanged();
                }

                @Override
                public void onError(String href) {
                    TrackDetailsMusicProviderView.this.onStatusChanged();
                }

                @Override
                public void onPlaylistChanged(StreamingPlayList streamingPlayList) {
                    TrackDetailsMusicProviderView.this.onStatusChanged();
                }

                @Override
                public void onPlayerStopped() {
                    TrackDetailsMusicProviderView.this.onStatusChanged();
                }
            };
            musicStreamPlayer.addListener(mListener);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setupMusicStreamPlayerListener();
    }

    @Override
    protected void onDetachedFromWindow() {
        MusicStreamPlayer musicStreamPlayer = MusicStreamPlayer.getInstance();

        musicStreamPlayer.removeListener(mListener);
        // Clearing the field lets the next attach register a fresh listener.
        mListener = null;

        super.onDetachedFromWindow();
    }

    private void onStatusChanged() {
        // The panel position comes from the player's current state, not from the callback, so
        // errors, playlist changes and stops resolve the same way as status changes.
        if (MusicStreamPlayer.getInstance().isPlaying(null)) {
            slideUp();
        } else {
            slideDown();
        }
        invalidate();
    }
}
