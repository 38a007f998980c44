/*
 * Streams one playlist entry at a time through a single Android MediaPlayer, shared app-wide
 * through a lazily created singleton. play(StreamingPlayList) installs a list and calls play(),
 * which either resumes the existing player for the current href or builds a fresh player, sets the
 * href as data source and prepares asynchronously; the prepared callback starts playback, and
 * completion schedules the next entry after DELAY_BETWEEN_TRACKS_MS. Audio focus changes, a
 * ringing call, audio becoming noisy and activity pauses lead into pause or stop. Status changes
 * go to registered Listener objects and, when the computed state differs from the last one sent,
 * to ActionsObserver, while per-playlist song and time counters are reported to Analytics.
 */
package com.sonyericsson.trackid.musicminiplayer.musicstream;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.sonyericsson.trackid.activity.AppLifecycleListener;
import com.sonyericsson.trackid.activity.AppLifecycleWatcher;
import com.sonyericsson.trackid.flux.actions.ActionsObserver;
import com.sonyericsson.trackid.history.HistoryItem;
import com.sonyericsson.trackid.musicminiplayer.Analytics;
import com.velnenor.trackidcommon.models.Track;
import com.velnenor.trackidcommon.util.AppContext;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.Timer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MusicStreamPlayer {

    /**
     * Message code for the 500 ms progress loop in mProgressHandler; stopPlayProgressTimer removes
     * pending messages by this code.
     */
    private static final int PROGRESS_TIMER_MSG_ID = 0;
    /**
     * Sentinel for mBufferingPercent while no player exists, so isBuffering reports false;
     * setupMediaPlayer sets 0, making a new player count as buffering until 100 is reported.
     */
    private static final int BUFFERING_NOT_STARTED = -1;

    /**
     * Public and mutable; it is read each time a completion schedules the next-song timer, so a
     * change affects only later transitions.
     */
    public static int DELAY_BETWEEN_TRACKS_MS = 500;
    private MediaPlayer mMediaPlayer;
    /**
     * Non-null only between setupOnPreparedListener and onPrepared or a reset;
     * isPreparingDataStream uses it as the preparing flag, so duration and position report -1
     * meanwhile.
     */
    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private int mBufferingPercent = BUFFERING_NOT_STARTED;
    private ArrayList<Listener> mListeners = new ArrayList<Listener>();
    /**
     * Non-null only while waiting between tracks; inBetweenTracks reads it so isPlayerActive stays
     * true during the gap.
     */
    private Timer playNextSongDelayTimer;
    private StreamingPlayList mStreamingPlayList;
    /**
     * Set true on transient focus loss and false on permanent loss; on regaining focus, play() is
     * called only when it is true.
     */
    private boolean mResumePlayback = false;
    private AudioManager mAudioManager;
    private AudioFocusListener mAudioFocusListener;
    /**
     * Cleared by abandonAudioFocus, so the next play() requests focus again.
     */
    private boolean mHasAudioFocus = false;
    /**
     * Compared in nofityStatusChanged so ActionsObserver receives only state transitions, not
     * every 500 ms status tick.
     */
    private int mLastActionState = -1;
    /**
     * Created by setupMediaPlayer and nulled on reset; its callback reschedules only while it is
     * still the current handler.
     */
    private Handler mProgressHandler;
    /**
     * Both counters cover the whole current playlist. They are reported by
     * logMiniPlayerStopAnalytics and zeroed when a new playlist starts or the player stops.
     */
    private long mMillisecsPlayedInPlaylist;
    private int mNbrOfSongsPlayedInPlaylist;

    /**
     * Initialization-on-demand holder: the JVM creates INSTANCE on the first getInstance call, and
     * class initialization is thread-safe.
     */
    private static class SingletonHolder {
        private final static MusicStreamPlayer INSTANCE = new MusicStreamPlayer();
    }

    public static MusicStreamPlayer getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Registers the lifecycle, call, noisy-audio and focus hooks once, for the lifetime of the
     * singleton; setupAudioFocusListener provides mAudioManager, which every focus request and
     * abandon needs.
     */
    private MusicStreamPlayer() {
        setupActivityPauseListener();
        setupPhoneCallListener();
        setupHeadphonesReceiver();
        setupAudioFocusListener();
    }

    public void addListener(Listener listener) {
        // Duplicates are ignored, so each listener gets one callback per event.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        if (listener != null) {
            mListeners.remove(listener);
        }
        // Runs even for a null or unknown listener; once the list is empty the player is released,
        // but the playlist and focus flag stay, so a later play() restarts the current entry from
        // the start.
        releaseIfNoListener();
    }

    public void reset() {
        resetMediaPlayer();
        nofityStatusChanged();
    }

    /**
     * Set a new play list and start playing.
     *
     * @param streamingPlayList the play list to play
     */
    public void play(StreamingPlayList streamingPlayList) {
        // Resetting first adds the old track's position to the old counters, which the stop report
        // then includes before they are zeroed; e.g. stopping at 42,000 ms reports that time with
        // the old playlist.
        resetMediaPlayer();
        logMiniPlayerStopAnalytics();
        mStreamingPlayList = streamingPlayList;
        logMiniPlayerStartAnalytics();
        notifyPlaylistChanged();
        // Zeroed after the stop report and before play(), so the first successful prepare makes
        // the song count 1.
        mNbrOfSongsPlayedInPlaylist = 0;
        mMillisecsPlayedInPlaylist  = 0;
        play();
    }

    public void stop() {
        // Focus is abandoned even when no playlist is set.
        abandonAudioFocus();
        if (mStreamingPlayList != null) {
            // reset runs before the report so the current position is added to the played time.
            reset();
            logMiniPlayerStopAnalytics();
            mNbrOfSongsPlayedInPlaylist = 0;
            mMillisecsPlayedInPlaylist  = 0;
            mStreamingPlayList = null;
            notifyPlayerStopped();
        }
    }

    public void play() {
        Log.i();
        // Focus is requested at most once until abandoned; playback continues whatever the request
        // returns.
        if (!mHasAudioFocus) {
            mHasAudioFocus = requestAudioFocus();
        }
        // Cancels a pending auto-advance so a direct play() is not followed by another jump to the
        // next entry.
        cancelPlayNextSongDelayTimer();
        String href = getCurrentHref();
        Log.d("play " + href);
        // A null href (no playlist or no current song) does nothing; resumePlaying returns true
        // when the same href is paused or still preparing, which skips the rebuild.
        if (href != null && !resumePlaying(href)) {
            resetMediaPlayer(); // In case player is paused.
            setupMediaPlayer();
            try {
                Log.i("MusicPlayer.play - before setDataSource");
                // Preparation is asynchronous; onPrepared starts playback later.
                mMediaPlayer.setDataSource(href);
                Log.i("MusicPlayer.play after set data source");
                mediaPlayerPrepareAsync();
                Log.i("MusicPlayer.play after prepare sesssion id: " + mMediaPlayer.getAudioSessionId());
            } catch (IllegalStateException | IOException e) {
                notifyError();
                Analytics.trackPlaySuccess(getCurrentHref(), false);
                resetMediaPlayer();
                e.printStackTrace();
            }
            nofityStatusChanged();
        }
    }


    /**
     * Check if the data source provided is the current data source and is buffering or playing.
     *
     * @param href The data source to check.
     * @return True if player is buffering or playing the data source.
     */
    public boolean isPlaying(String href) {
        boolean playing = false;
        if (mMediaPlayer != null) {
            // A null href matches whatever source is current.
            if (isCurrentDataSource(href) || href == null) {
                if (isPreparingDataStream() || mediaPlayerIsPlaying()) {
                    playing = true;
                } else {
                    playing = false;
                }
            }
        }
        return playing;
    }

    public boolean isBuffering() {
        // Examples: -1 gives false, 0 right after setupMediaPlayer gives true, 100 gives false.
        return (mBufferingPercent != BUFFERING_NOT_STARTED && mBufferingPercent < 100);
    }

    public void pause(String href) {
        Log.i("MusicPlayer.pause");
        // With no player or a different href the player is discarded rather than paused; a
        // same-href player that is still preparing is discarded too, since it has nothing to pause
        // yet.
        if (mMediaPlayer == null || !isCurrentDataSource(href)) {
            resetMediaPlayer();
        } else {
            try {
                if (mediaPlayerIsPlaying()) {
                    pause();
                } else {
                    if (isPreparingDataStream()) {
                        resetMediaPlayer();
                    }
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isPlaying() {
        return mediaPlayerIsPlaying();
    }

    public void pause() {
        // Also gives up focus, so resuming through play() requests it again.
        abandonAudioFocus();
        mediaPlayerPause();
        nofityStatusChanged();
    }

    public void playNext() {
        if (mStreamingPlayList != null) {
            // The id is read before moving so ActionsObserver marks the previous entry idle.
            String identifier = mStreamingPlayList.getCurrentId();
            if (mStreamingPlayList.goToNextSong(true)) {
                reset();
                play();
            }
            ActionsObserver.notifyState(ActionsObserver.STATE_IDLE, identifier);
        }
    }

    public void playPrev() {
        if (mStreamingPlayList != null) {
            String identifier = mStreamingPlayList.getCurrentId();
            if (mStreamingPlayList.goToPrevSong()) {
                reset();
                play();
            }
            ActionsObserver.notifyState(ActionsObserver.STATE_IDLE, identifier);
        }
    }

    private boolean requestAudioFocus() {
        Log.d();
        boolean retVal = false;
        // Requests long-term focus on the music stream; only AUDIOFOCUS_REQUEST_GRANTED counts as
        // success.
        int result = mAudioManager.requestAudioFocus(mAudioFocusListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            retVal = true;
        }
        return retVal;
    }

    private void abandonAudioFocus() {
        Log.d();
        mAudioManager.abandonAudioFocus(mAudioFocusListener);
        mHasAudioFocus = false;
    }


    public StreamingPlayList getPlayList() {
        return mStreamingPlayList;
    }

    public boolean isPlayerActive() {
        // True during the gap between tracks, while buffering, or while the MediaPlayer reports
        // playing.
        return (inBetweenTracks() || isBuffering() || isPlaying());
    }

    private boolean inBetweenTracks() {
        return (playNextSongDelayTimer != null);
    }

    public int getDuration() {
        // Returns -1 with no player or while preparing, because the MediaPlayer is only queried
        // once prepared.
        return (mMediaPlayer != null && !isPreparingDataStream()) ? mMediaPlayer.getDuration() : -1;
    }

    public int getCurrentPosition() {
        return (mMediaPlayer != null && !isPreparingDataStream()) ? mMediaPlayer.getCurrentPosition() : -1;
    }

    /**
     * Check if current media data source corresponds to the specified link.
     *
     * @param href the link to check
     * @return true if the specified href is the current data source, false otherwise.
     */
    public boolean isCurrentDataSource(String href) {
        String current = getCurrentHref();
        // TextUtils.equals treats two nulls as equal, so a null href matches when no playlist is
        // set.
        return TextUtils.equals(current, href);
    }

    /**
     * Check if the stream player is already playing a stream of the track, with same play list
     *
     * @param track the track to check
     * @param playList the play list that played as stream
     * @param playListName the analytics name of the play list
     * @return true if the track is the current data source of an equal play list, false otherwise.
     */
    public boolean isCurrentDataSource(Track track, List<Track> playList, String playListName) {
        boolean isCurrent = false;
        // getInstance returns the singleton, which is this same object since the constructor is
        // private.
        MusicStreamPlayer musicStreamPlayer = MusicStreamPlayer.getInstance();
        StreamingPlayList streamingPlayList = musicStreamPlayer.getPlayList();
        // The lists are matched only by size and analytics name, not element by element; then the
        // current track is compared.
        if (playList != null && streamingPlayList != null &&
                playList.size() == streamingPlayList.size() &&
                TextUtils.equals(playListName, streamingPlayList.analyticsPlaylistName())

                ) {
            if (musicStreamPlayer.isCurrentDataSource(track)) {
                isCurrent = true;
            }
        }
        return isCurrent;
    }

    public boolean isCurrentDataSource(HistoryItem historyItem){
        boolean isCurrent =  false;
        if(mStreamingPlayList instanceof  StreamingHistoryPlaylist){
            StreamingHistoryPlaylist playlist  = (StreamingHistoryPlaylist) mStreamingPlayList;
             HistoryItem playingItem = playlist.getCurrentHistoryItem();
            // Reference comparison, so an equal but distinct HistoryItem object does not match.
            if(playingItem == historyItem){
                isCurrent = true;
            }
        }
        return isCurrent;
    }

    public String getCurrentId() {
        String identifier = null;
        if (mStreamingPlayList != null) {
            identifier = mStreamingPlayList.getCurrentId();
        }
        return identifier;
    }

    private boolean isCurrentDataSource(Track track) {
        boolean isCurrent = false;
        // Only track-data playlists can match; any other playlist type gives false.
        if (mStreamingPlayList instanceof StreamingTrackDataPlaylist) {
            StreamingTrackDataPlaylist playlist = (StreamingTrackDataPlaylist) mStreamingPlayList;

            Track playingTrack = playlist.getCurrentTrack();
            if(playingTrack.isEqual(track)){
                isCurrent = true;
            }
        }

        return isCurrent;
    }


    /**
     * Listeners are attached before any prepare call; buffering starts at 0 so isBuffering is true
     * until updates reach 100, and the progress loop begins.
     */
    private void setupMediaPlayer() {
        Log.i("MusicPlayer.setupMediaPlayer");
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        setupOnCompletionListener();
        setupOnBufferingListener();
        setupOnErrorListener();
        setupOnPreparedListener();
        mBufferingPercent = 0;
        startPlayProgressTimer();
    }


    private void resetMediaPlayer() {
        // Position is read before release, since getCurrentPosition needs a live, prepared player;
        // it returns -1 otherwise, which the check below skips.
        int currentPosition = getCurrentPosition();
        Log.d("currentPosition: " + TimeUnit.MILLISECONDS.toSeconds(currentPosition));
        // -1 means no position is known
        if (currentPosition > 0) {
            mMillisecsPlayedInPlaylist += currentPosition;
        }
        Log.d("secsPlayedInPlaylist: " + TimeUnit.MILLISECONDS.toSeconds(mMillisecsPlayedInPlaylist));
        Log.i("MusicPlayer.resetMediaPlayer");
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
        }
        // Returns every per-player field to its not-started value, so isBuffering and
        // isPreparingDataStream report false.
        mBufferingPercent = BUFFERING_NOT_STARTED;
        mOnPreparedListener = null;
        mMediaPlayer = null;
        stopPlayProgressTimer();
        nofityStatusChanged();
    }

    private void startPlayProgressTimer() {
        if(mProgressHandler == null) {
            mProgressHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Ticks push status only while audio is actually playing, giving listeners
                    // progress updates about every 500 ms.
                    if (mMediaPlayer != null && mediaPlayerIsPlaying()) {
                        nofityStatusChanged();
                    }
                    // A handler that was stopped or replaced by a newer one stops rescheduling, so
                    // only one loop runs.
                    if (mProgressHandler == msg.getTarget()) {
                        mProgressHandler.sendEmptyMessageDelayed(PROGRESS_TIMER_MSG_ID, 500);
                    }
                    return true;
                }
            });
            mProgressHandler.sendEmptyMessageDelayed(PROGRESS_TIMER_MSG_ID, 500);
        }
    }

    private void stopPlayProgressTimer() {
        if(mProgressHandler != null) {
            mProgressHandler.removeMessages(PROGRESS_TIMER_MSG_ID);
            mProgressHandler = null;
        }
    }

    private void setupOnPreparedListener() {
        mOnPreparedListener = new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Cleared first so isPreparingDataStream is false when playback starts and status
                // is sent, letting getDuration report a real value.
                mOnPreparedListener = null;
                // Counts successful preparations, not finished songs.
                mNbrOfSongsPlayedInPlaylist++;
                mediaPlayerStart();
                nofityStatusChanged();
                Analytics.trackPlaySuccess(getCurrentHref(), true);
            }
        };
        mMediaPlayer.setOnPreparedListener(mOnPreparedListener);
    }

    private boolean isPreparingDataStream() {
        return mOnPreparedListener != null;
    }

    private void setupOnErrorListener() {

        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.i("MusicPlayer.onError what = " + what);
                Log.i("MusicPlayer.onError extra = " + extra);
                // Listeners and Analytics see the failing href before the reset discards the
                // player.
                notifyError();
                Analytics.trackPlaySuccess(getCurrentHref(), false);
                resetMediaPlayer();
                return false;
            }
        });
    }

    private void setupOnBufferingListener() {
        mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, final int percent) {
                // Only changed percentages are logged and notified.
                if (percent != mBufferingPercent) {
                    Log.i("percent " + percent);
                    mBufferingPercent = percent;
                    nofityStatusChanged();
                }
            }
        });
    }

    private void setupOnCompletionListener() {
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                Log.d();
                // The finished track's position is added to the counters before the next entry is
                // scheduled.
                resetMediaPlayer();
                playNextTrack();
            }
        });
    }

    private void releaseIfNoListener() {
        if (mListeners.isEmpty()) {
            Log.d("MusicPlayer.releaseIfNoListener()");
            resetMediaPlayer();
        }
    }

    private boolean resumePlaying(String href) {
        boolean resumed = false;
        if (mMediaPlayer != null) {
            if (isCurrentDataSource(href)) {
                // A pending prepare counts as resumed; when the same href is already playing, this
                // returns false and play() rebuilds the player, so the stream starts over.
                if (isPreparingDataStream()) {
                    resumed = true;
                } else if (!mediaPlayerIsPlaying()) {
                    mediaPlayerStart();
                    nofityStatusChanged();
                    resumed = true;
                }
            }
        }
        Log.i("MusicPlayer.resumePlaying " + resumed);

        return resumed;
    }

    String getCurrentHref() {
        String href = null;
        if (mStreamingPlayList != null) {
            href = mStreamingPlayList.getCurrentSongHref();
        }
        return href;
    }

    /**
     * These wrappers turn an IllegalStateException from the MediaPlayer into a full reset.
     */
    private void mediaPlayerStart() {
        try {
            mMediaPlayer.start();
        } catch (IllegalStateException e) {
            resetMediaPlayer();
            e.printStackTrace();
        }
    }

    private void mediaPlayerPause() {
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.pause();
            }
        } catch (IllegalStateException e) {
            resetMediaPlayer();
            e.printStackTrace();
        }
    }

    private boolean mediaPlayerIsPlaying() {
        boolean playing = false;
        try {
            if (mMediaPlayer != null) {
                playing = mMediaPlayer.isPlaying();
            }
        } catch (IllegalStateException e) {
            // Even this query can reset the player and notify listeners when the MediaPlayer is in
            // an illegal state.
            resetMediaPlayer();
            e.printStackTrace();
        }
        return playing;
    }

    private void mediaPlayerPrepareAsync() {
        try {
            mMediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            resetMediaPlayer();
            e.printStackTrace();
        }
    }

    private void setupActivityPauseListener() {
        AppLifecycleWatcher.getInstance().registerListener(new AppLifecycleListener() {
            @Override
            public void onActivityPaused(Activity activity) {
                // Leaving an activity stops the player only when nothing is playing, buffering or
                // waiting; leaving the app always pauses.
                if (!isPlayerActive()) {
                    stop();
                }
            }

            @Override
            public void onUserLeftApp() {
                pause();
            }
        });
    }

    private void setupPhoneCallListener() {
        TelephonyManager telephonyManager =
                (TelephonyManager) AppContext.get().getSystemService(Context.TELEPHONY_SERVICE);

        PhoneStateListener phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // Only ringing pauses; returning to idle does not resume.
                switch (state) {
                    case TelephonyManager.CALL_STATE_RINGING:
                        pause();
                        break;
                }
            }
        };
        try {
            // listen throws SecurityException without phone-state permission; calls then do not
            // pause playback.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (SecurityException e) {
            Log.d("Could not register listener for incoming calls", e);
        }
    }

    private void setupHeadphonesReceiver() {
        BroadcastReceiver headphonesIntentsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // The system sends this broadcast when audio is about to switch to the device
                // speaker, such as when headphones are unplugged.
                if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                    pause();
                }
            }
        };
        AppContext.get().registerReceiver(headphonesIntentsReceiver,
                new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
    }

    private void setupAudioFocusListener() {
        mAudioManager = (AudioManager) AppContext.get().getSystemService(Context.AUDIO_SERVICE);
        mAudioFocusListener = new AudioFocusListener();

    }

    private void playNextTrack() {
        // A pending timer means the next entry is already scheduled, so a repeated completion is
        // ignored.
        if (playNextSongDelayTimer == null) {
            Log.d();
            playNextSongDelayTimer = Timer.startTimer(DELAY_BETWEEN_TRACKS_MS, new Runnable() {
                @Override
                public void run() {
                    if (mStreamingPlayList != null) {
                        // When no next entry exists, the player stops and the playlist is cleared.
                        if (mStreamingPlayList.goToNextSong(false)) {
                            play();
                        } else {
                            stop();
                        }
                    }
                    // Cleared only after play or stop, so inBetweenTracks stays true throughout
                    // the transition.
                    playNextSongDelayTimer = null;
                    nofityStatusChanged();
                }
            });
        }
    }

    private void cancelPlayNextSongDelayTimer() {
        if (playNextSongDelayTimer != null) {
            playNextSongDelayTimer.cancel();
            playNextSongDelayTimer = null;
        }
    }

    private void nofityStatusChanged() {
        // Iterates a copy so listeners can add or remove themselves inside a callback.
        List<Listener> safelistListeners = new ArrayList<Listener>(mListeners);
        for (Listener listener : safelistListeners) {
            String href = getCurrentHref();
            listener.onStatusChanged(href);
        }
        if (mStreamingPlayList != null) {
            String identifier = mStreamingPlayList.getCurrentId();
            // 0: idle, 1: buffering, 2: playing
            int state = ActionsObserver.STATE_IDLE;
            // Buffering takes precedence over playing when choosing the reported state.
            if (isBuffering()) {
                state = ActionsObserver.STATE_LOADING;
            } else if (isPlaying()) {
                state = ActionsObserver.STATE_ACTIVE;
            }
            // Repeated identical states are not resent.
            if (state != mLastActionState) {
                ActionsObserver.notifyState(state, identifier);
                mLastActionState = state;
            }
        }
    }

    private void notifyError() {
        Log.d();
        List<Listener> safelistListeners = new ArrayList<Listener>(mListeners);
        for (Listener listener : safelistListeners) {
            String href = getCurrentHref();
            // onError is skipped when there is no current href.
            if (href != null) {
                listener.onError(href);
            }
        }
    }

    private void notifyPlaylistChanged() {
        Log.d();
        List<Listener> safelistListeners = new ArrayList<Listener>(mListeners);
        for (Listener listener : safelistListeners) {
            listener.onPlaylistChanged(mStreamingPlayList);
        }
    }

    private void notifyPlayerStopped() {
        Log.d();
        List<Listener> safelistListeners = new ArrayList<Listener>(mListeners);
        for (Listener listener : safelistListeners) {
            listener.onPlayerStopped();
        }
    }

    private void logMiniPlayerStartAnalytics() {
        Analytics.trackShowMiniPlayer();
    }

    private void logMiniPlayerStopAnalytics() {
        // Reports the counters for the playlist being left; callers zero them afterwards.
        Analytics.trackStopMiniPlayer(mNbrOfSongsPlayedInPlaylist, mMillisecsPlayedInPlaylist);
    }


    /**
     * Callbacks receive the current href, which is null when no playlist is set.
     */
    public interface Listener {

        void onStatusChanged(String href);

        void onError(String href);

        void onPlaylistChanged(StreamingPlayList streamingPlayList);

        void onPlayerStopped();
    }

    private class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

        @Override
        public void onAudioFocusChange(int focusChange) {
            // Focus changes other than these three are ignored.
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    Log.d("AUDIOFOCUS_GAIN");
                    // Resumes only after a transient loss; a focus gain after permanent loss does
                    // nothing.
                    if (mResumePlayback == true) {
                        MusicStreamPlayer.this.play();
                    }
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    Log.d("AUDIOFOCUS_LOSS_TRANSIENT");
                    mResumePlayback = true;
                    // Pauses without abandoning focus, unlike pause(), so the focus listener stays
                    // registered and a later AUDIOFOCUS_GAIN can resume.
                    mediaPlayerPause();
                    nofityStatusChanged();
                    break;

                case AudioManager.AUDIOFOCUS_LOSS:
                    Log.d("AUDIOFOCUS_LOSS");
                    mResumePlayback = false;
                    // stop abandons focus and clears the playlist, so regaining focus has nothing
                    // to resume.
                    MusicStreamPlayer.this.stop();
                    break;
            }
        }
    }
}
