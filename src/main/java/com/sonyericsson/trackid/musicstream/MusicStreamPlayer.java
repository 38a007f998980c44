package com.sonyericsson.trackid.musicstream;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import com.velnenor.trackidcommon.util.Log;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Wraps a media player and adds a listener concept. Also handles
 * extended media player events like buffering and play progress on a timer.
 */
public class MusicStreamPlayer {
    /**
     * Sentinel for "no player". setupMediaPlayer sets 0, so buffering counts as active from the
     * start until a 100% update arrives.
     */
    private static final int BUFFERING_NOT_STARTED = -1;
    private static final int PROGRESS_TIMER_MSG_ID = 0;
    private MediaPlayer mediaPlayer;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private ArrayList<Listener> listeners = new ArrayList<Listener>();
    private int bufferingPercent = BUFFERING_NOT_STARTED;
    private Handler progressHandler;
    private String dataSourceHref;

    private MusicStreamPlayer() {

    }

    /**
     * Get the singleton instance.
     *
     * @return The singleton.
     */
    public static MusicStreamPlayer getInstance() {
        // The holder class defers creating the instance until the first call, and JVM class
        // initialisation creates it only once.
        return SingletonHolder.INSTANCE;
    }

    /**
     * Adds a listener if not already installed
     *
     * @param listener The listener to install.
     */
    public void addListener(Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
            // A newly added listener is told the current state straight away, but only while a
            // data source is set.
            onStatusChanged();
        }
    }

    /**
     * Removes a listener if it is installed.
     *
     * @param listener Installed listener.
     */
    public void removeListener(Listener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
        // Runs even for a null listener. Removing the last listener stops and releases the player.
        releaseIfNoListener();
    }

    /**
     * Resumes playing if a datasource has been set.
     */
    public void resume() {
        if (mediaPlayer != null) {
            mediaPlayerStart();
        }
    }

    /**
     * Plays a data source.
     *
     * @param href Data source url.
     */
    public void play(String href) {
        Log.i("MusicPlayer.play");
        if (href == null) {
            return;
        }
        // Returns true only when this href is preparing or paused. If the same href is already
        // playing, this falls through and playback restarts from the beginning.
        if (resumePlaying(href)) {
            return;
        }
        resetMediaPlayer();
        setupMediaPlayer();
        try {
            Log.i("MusicPlayer.play - before setDataSource");
            // Set before setDataSource so the reset in the catch clears it. onStatusChanged then
            // finds no data source and notifies nobody.
            dataSourceHref = href;
            mediaPlayer.setDataSource(dataSourceHref);
            Log.i("MusicPlayer.play after set data source");
            mediaPlayerPrepareAsync();
            Log.i("MusicPlayer.play after prepare");
        } catch (IllegalStateException | IOException e) {
            resetMediaPlayer();
            e.printStackTrace();
        }
        onStatusChanged();

    }

    /**
     * Get if the current media player is playing given data source.
     *
     * @param href Data source url, or null for any data source.
     * @return Returns true if the media player have been setup and is either
     * playing or in a prepared async state.
     */
    public boolean isPlaying(String href) {
        // A null href matches any data source. Preparing counts as playing so the button shows
        // pause during the async prepare.
        boolean isPlaying = mediaPlayer != null &&
                (isCurrentDataSource(href) || href == null) &&
                (isPreparingDataStream() || mediaPlayerIsPlaying());
        Log.i("MusicPlayer isplaying = " + isPlaying);
        return isPlaying;
    }

    /**
     * Get if the current media player is buffering given data source.
     *
     * @param href Data source url.
     * @return true if buffering is going on.
     */
    public boolean isBuffering(String href) {
        boolean isBuffering = isCurrentDataSource(href) &&
                (bufferingPercent != BUFFERING_NOT_STARTED && bufferingPercent < 100);
        Log.i("MusicPlayer isBuffering = " + isBuffering);
        return isBuffering;
    }

    /**
     * Pauses a data source.
     *
     * @param href Data source url.
     */
    public void pause(String href) {
        Log.i("MusicPlayer.pause");
        if (mediaPlayer != null && isCurrentDataSource(href)) {
            try {
                if (mediaPlayerIsPlaying()) {
                    mediaPlayerPause();
                    onStatusChanged();
                } else if (isPreparingDataStream()) {
                    // MediaPlayer cannot pause while preparing, so a pending preparation is
                    // dropped instead.
                    resetMediaPlayer();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } else {
            // A non-matching href, including null from PreviewButton.onPause, stops and releases
            // the player completely.
            resetMediaPlayer();
        }
    }

    /**
     * Get if the current media player is playing.
     *
     * @return Returns true if the media player is playing.
     */
    public boolean isPlaying() {
        return mediaPlayerIsPlaying();
    }

    /**
     * Pauses current data source;
     */
    public void pause() {
        mediaPlayerPause();
    }

    /**
     * Get duration of a given data source if being played.
     *
     * @param href Data source url.
     * @return Returns duration in millis. -1 if not available.
     */
    public int getDuration(String href) {
        // Duration and position are read only after preparation completes. -1 means another href,
        // no player, or still preparing.
        return mediaPlayer != null && isCurrentDataSource(href) && !isPreparingDataStream() ?
                mediaPlayer.getDuration() : -1;
    }

    /**
     * Get current position of a given data source if this is being played.
     *
     * @param href Data source url.
     * @return Play position in millis. -1 if not available.
     */
    public int getCurrentPosition(String href) {
        return mediaPlayer != null && isCurrentDataSource(href) && !isPreparingDataStream() ?
                mediaPlayer.getCurrentPosition() : -1;
    }

    private void setupMediaPlayer() {
        Log.i("MusicPlayer.setupMediaPlayer");
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        setupOnCompletionListener();
        setupOnBufferingListener();
        setupOnErrorListener();
        setupOnPreparedListener();
        // Must follow setupOnPreparedListener. The timer ticks every 500 ms until resetMediaPlayer
        // stops it.
        bufferingPercent = 0;
        startPlayProgressTimer();
    }

    private void resetMediaPlayer() {
        Log.i("MusicPlayer.resetMediaPlayer");
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
        }
        bufferingPercent = BUFFERING_NOT_STARTED;
        onPreparedListener = null;
        mediaPlayer = null;
        stopPlayProgressTimer();
        // Listeners are notified before dataSourceHref is cleared so they get one last update for
        // the stopped href. By then isPlaying and isBuffering report false.
        onStatusChanged();
        dataSourceHref = null;
    }

    private void onStatusChanged() {
        for (Listener listener : listeners) {
            if (dataSourceHref != null) {
                listener.onStatusChanged(dataSourceHref);
            }
        }
    }

    private void startPlayProgressTimer() {
        if (progressHandler == null) {
            // The Handler binds to the looper of the thread calling play, and each tick re-posts
            // itself. Example: a 30 s clip gives about 60 progress notifications.
            progressHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (mediaPlayer != null && mediaPlayerIsPlaying()) {
                        for (Listener listener : listeners) {
                            if (dataSourceHref != null) {
                                listener.onStatusChanged(dataSourceHref);
                            }
                        }
                    }
                    if (msg.getTarget() == progressHandler) {
                        progressHandler.sendEmptyMessageDelayed(PROGRESS_TIMER_MSG_ID, 500);
                    }
                    return true;
                }
            });
            progressHandler.sendEmptyMessageDelayed(PROGRESS_TIMER_MSG_ID, 500);
        }
    }

    private void stopPlayProgressTimer() {
        if (progressHandler != null) {
            progressHandler.removeMessages(PROGRESS_TIMER_MSG_ID);
            progressHandler = null;
        }
    }

    private void onError() {
        Log.i("TrackIdMusicPlayer.onError");
        for (Listener listener : listeners) {
            if (dataSourceHref != null) {
                listener.onError(dataSourceHref);
            }
        }
    }

    private void setupOnPreparedListener() {
        onPreparedListener = new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Cleared before start so isPreparingDataStream is already false when listeners
                // query the state.
                onPreparedListener = null;
                mediaPlayerStart();
                onStatusChanged();
            }
        };
        mediaPlayer.setOnPreparedListener(onPreparedListener);
    }

    private boolean isPreparingDataStream() {
        return onPreparedListener != null;
    }

    private void setupOnErrorListener() {
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.i("MusicPlayer.onError what = " + what);
                Log.i("MusicPlayer.onError extra = " + extra);
                // Listeners are told before the reset because the reset clears dataSourceHref.
                MusicStreamPlayer.this.onError();
                resetMediaPlayer();
                return false;
            }
        });
    }

    private void setupOnBufferingListener() {
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override public void onBufferingUpdate(MediaPlayer mp, int percent) {
                // Listeners are notified only when the percentage changes.
                if (percent != bufferingPercent) {
                    Log.i("MusicPlayer.onBuffering percent " + percent);
                    bufferingPercent = percent;
                    onStatusChanged();
                }
            }
        });
    }

    private void setupOnCompletionListener() {
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.i("MusicPlayer.onCompletion");
                // Completion releases the player, so playing the same href again prepares it from
                // scratch.
                resetMediaPlayer();
            }
        });
    }

    private void releaseIfNoListener() {
        if (listeners.isEmpty()) {
            Log.d("MusicPlayer.releaseIfNoListener()");
            resetMediaPlayer();
        }
    }

    private boolean resumePlaying(String href) {
        boolean playing = false;
        if (mediaPlayer != null && isCurrentDataSource(href)) {
            if (isPreparingDataStream()) {
                playing = true;
            } else if (!mediaPlayerIsPlaying()) {
                mediaPlayerStart();
                playing = true;
                onStatusChanged();
            }
        }
        Log.i("MusicPlayer.resumePlaying " + playing);
        return playing;
    }

    private boolean isCurrentDataSource(String href) {
        return dataSourceHref != null && href != null && href.equals(dataSourceHref);
    }

    private void mediaPlayerStart() {
        // No null check here. Callers start only once mediaPlayer exists.
        try {
            mediaPlayer.start();
        } catch (IllegalStateException e) {
            // An IllegalStateException from any wrapped call resets to "no player" rather than
            // leaving a broken instance.
            resetMediaPlayer();
            e.printStackTrace();
        }
    }

    private void mediaPlayerPause() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
        } catch (IllegalStateException e) {
            resetMediaPlayer();
            e.printStackTrace();
        }
    }

    private boolean mediaPlayerIsPlaying() {
        try {
            return mediaPlayer != null && mediaPlayer.isPlaying();
        } catch (IllegalStateException e) {
            resetMediaPlayer();
            e.printStackTrace();
        }
        return false;
    }

    private void mediaPlayerPrepareAsync() {
        try {
            mediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            resetMediaPlayer();
            e.printStackTrace();
        }
    }

    private static class SingletonHolder {
        private static final MusicStreamPlayer INSTANCE = new MusicStreamPlayer();
    }

    /**
     * Music player listener that tells about status changes and errors.
     */
    public interface Listener {

        /**
         * Status changed.
         *
         * @param href Data source.
         */
        void onStatusChanged(String href);

        /**
         * Error.
         *
         * @param href Failed data source url.
         */
        void onError(String href);
    }
}
