/*
 * Process-wide singleton that owns the recording thread, the circular buffer it fills and the
 * current identification thread, and exposes static controls over them. init() goes ahead only
 * with record-audio permission; it starts recording, registers an app-lifecycle listener that
 * shuts everything down when the user leaves the app unless tracking was started from the lock
 * screen, and adds a stream-player listener once that mutes recording while the player is active.
 * start() initializes on demand and then launches an identification thread reading the same
 * buffer. Whether recording or identifying is under way is decided by thread liveness, not just by
 * a non-null reference.
 */
package com.sonyericsson.trackid.tracking;

import com.sonyericsson.trackid.activity.AppLifecycleListener;
import com.sonyericsson.trackid.activity.AppLifecycleWatcher;
import com.sonyericsson.trackid.activity.tracking.NoMatchSuggestionLoader;
import com.sonyericsson.trackid.history.MatchReceiver;
import com.sonyericsson.trackid.musicminiplayer.musicstream.MusicStreamPlayer;
import com.sonyericsson.trackid.musicminiplayer.musicstream.StreamingPlayList;
import com.sonyericsson.trackid.permissions.Permission;
import com.sonyericsson.trackid.permissions.Permissions;
import com.sonyericsson.trackid.tracking.analytics.TrackingAnalytics;
import com.sonyericsson.trackid.tracking.audiosource.Radio;
import com.sonyericsson.trackid.tracking.broadcast.Broadcast;
import com.sonyericsson.trackid.tracking.ixdavan.IxdavanSdkInitializer;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.ThreadUtils;

/**
 * External interface of the Tracking package.
 * <p>
 * Used for initializing and controlling the background audio
 * tracking service.
 */
public enum Tracking {
    INSTANCE;

    /**
     * Volatile because the UI-thread runnable and the static controls read these references from
     * different threads.
     */
    private volatile IdentificationThread mIdentificationThread;
    private volatile RecordingThread mRecordingThread;
    /**
     * Recreated with each new recording thread; an identification thread receives the buffer
     * current when it is started.
     */
    private CircularBuffer mCircularBuffer;
    private AppLifecycleListener mAppLifecycleListener;
    private boolean mMusicStreamListenerAdded;
    /**
     * Checked by the lifecycle listener: while set, leaving the app does not shut tracking down.
     */
    private volatile boolean mStartedFromLockedScreen;
    private static boolean sShouldAutoStart = false;
    static {
        Radio.initialize();
        MatchReceiver.start();
    }

    public static boolean shouldAutoStart() {
        return sShouldAutoStart;
    }

    public static void flagAutoStart(boolean auto) {
        sShouldAutoStart = auto;
    }

    /**
     * Initializes objects and state required to allow recognition.
     */
    public static void init() {
        // Without permission nothing starts, and startIdentification then skips the identification
        // because nothing is recording.
        if (Permissions.check(Permission.RECORD_AUDIO)) {
            INSTANCE.initialize();
        }
    }

    /**
     * Starts the process to recognize a track playing in the room.
     */
    public static void start() {
        NoMatchSuggestionLoader.prepare();
        INSTANCE.startIdentification();
    }

    /**
     * Pause recording
     */
    public static void pauseRecording() {
        if (INSTANCE.mRecordingThread != null) {
            // Muting keeps the thread reading from the source but stops delivery to the buffer;
            // the reset drops audio from before the pause.
            INSTANCE.mRecordingThread.mute(true);
        }
        if (INSTANCE.mCircularBuffer != null) {
            INSTANCE.mCircularBuffer.reset();
        }
    }

    /**
     * Resume recording
     */
    public static void resumeRecording() {
        // Only unmutes; the buffer stays as the pause left it until new bytes arrive.
        if (INSTANCE.mRecordingThread != null) {
            INSTANCE.mRecordingThread.mute(false);
        }
    }

    /**
     * Clears buffered audio
     */
    public static void clearAudioBuffer() {
        INSTANCE.clearAudio();
    }

    /**
     * Cancels any ongoing recognition.
     */
    public static void cancel() {
        INSTANCE.cancelIdentification();
    }

    /**
     * Stops recording and recognition threads.
     */
    public static void release() {
        INSTANCE.shutdown();
    }

    /**
     * @return true if the tracking has been started from the lock screen of the device.
     */
    public static boolean startedFromLockedScreen() {
        return INSTANCE.mStartedFromLockedScreen;
    }

    /**
     * Sets the state that flags that the tracking has been started from the lock screen.
     */
    public static void flagAsStartedFromLockedScreen() {
        Log.d("flagAsStartedFromLockedScreen()");
        INSTANCE.mStartedFromLockedScreen = true;
    }

    /**
     * Removes the state that flags that the tracking has been started from the lock screen.
     */
    public static void unflagAsStartedFromLockedScreen() {
        Log.d("unflagAsStartedFromLockedScreen()");
        INSTANCE.mStartedFromLockedScreen = false;
    }

    /**
     * Returns true if a recognition is ongoing
     *
     * @return true if a recognition is ongoing.
     */
    public static boolean isTracking() {
        return INSTANCE.identifying();
    }

    private void initialize() {
        Log.d("Initializing identifications");
        long performanceStart = Log.performanceEnter();
        // Recording starts only if not already running, while the lifecycle listener is replaced
        // on every call.
        IxdavanSdkInitializer.getInstance().init();
        startRecording();
        configureForegroundListener();
        TrackingAnalytics.getInstance().trackingHasInitialized();
        setupMusicStreamListener();
        Log.performanceExit(performanceStart);
    }

    private void setupMusicStreamListener() {
        // The player listener is added once and reused by later inits.
        if (mMusicStreamListenerAdded) {
            return;
        }
        mMusicStreamListenerAdded = true;
        final MusicStreamPlayer musicStreamPlayer = MusicStreamPlayer.getInstance();
        musicStreamPlayer.addListener(new MusicStreamPlayer.Listener() {
            @Override
            public void onStatusChanged(String id) {
                pauseOrResumeRecording ();
            }

            @Override
            public void onPlaylistChanged(StreamingPlayList playlist) {
                pauseOrResumeRecording ();

            }

            @Override
            public void onError(String mediaId) {
                pauseOrResumeRecording ();
            }

            @Override
            public void onPlayerStopped() {
                pauseOrResumeRecording ();
            }

            private void pauseOrResumeRecording () {
                // Each player event re-checks the active state, so recording is muted exactly
                // while the player is active.
                if (musicStreamPlayer.isPlayerActive()) {
                    Tracking.pauseRecording();
                } else {
                    Tracking.resumeRecording();
                }
            }
        });
    }

    private void startRecording() {
            if (!recording()) {
                Log.d("Will now start recording.");
                startRecordingThread();
                TrackingAnalytics.getInstance().recordingStarted();
            } else {
                Log.w("Already recording. Nothing will be done. Stop the spamming!");
            }
    }

    private void configureForegroundListener() {
        // The previous listener is unregistered first so repeated init() calls leave a single
        // registration.
        if (mAppLifecycleListener != null) {
            AppLifecycleWatcher.getInstance().unregisterListener(mAppLifecycleListener);
        }
        mAppLifecycleListener = new AppLifecycleListener() {
            @Override
            public void onUserLeftApp() {
                if (!startedFromLockedScreen()) {
                    Log.i("Shutting down identifications");
                    shutdown();
                    Log.i("Tracking shut down due to not being in foreground any more.");
                }
            }
        };
        AppLifecycleWatcher.getInstance().registerListener(mAppLifecycleListener);
    }

    private void startRecordingThread() {
        Log.d();

        int sampleRate = TrackingPrefs.sampleRate();
        // Sized for two audio blocks, the largest read the identification thread makes.
        int bufferSize = SampleSize.calculate(AudioBlocks.TWO, sampleRate);

        mCircularBuffer = new CircularBuffer(bufferSize);

        mRecordingThread = new RecordingThread(new RecordingThread.Listener() {
            @Override
            public void bytesAvailable(byte[] bytes) {
                // Called for every chunk the recording loop reads, which also drives the decibel
                // broadcast.
                mCircularBuffer.writeBytes(bytes, bytes.length);
                float decibel = AudioBuffer.getDecibelLevelIncludingBoost(bytes);
                Broadcast.sendDecibelLevel(decibel);
            }

            @Override
            public void audioSourceUnavailable() {
                setMicBusyFromUiThread();
            }

        }, sampleRate);
        mRecordingThread.start();
    }

    private void setMicBusyFromUiThread() {
        // Captures the thread current when the source fails; the posted runnable flags it only if
        // it is still the current thread, so a thread started in between is not marked busy.
        final IdentificationThread tempIdentificationThread = mIdentificationThread;
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mIdentificationThread != null
                        && tempIdentificationThread == mIdentificationThread) {
                    mIdentificationThread.micBusy();
                }
            }
        });
    }

    private void startIdentification() {
        Log.d("Starting identification");
        // Checked again after init() because init() starts nothing without permission.
        if (!recording()) {
            init();
        }
        if (recording()) {
            resumeRecording();
            startIdentificationThread();
        }
    }

    private void cancelIdentification() {
        Log.d("Cancelling identification");
        stopIdentificationThread();
        // The identification thread also broadcasts its own cancellation when it notices the stop
        // flag.
        Broadcast.identificationCancelled();
    }

    private void clearAudio() {
        if (mCircularBuffer != null) {
            mCircularBuffer.reset();
        }
    }

    private void shutdown() {
            Log.d("Will now stop the recording service recording.");
            // Resetting the attempt count makes the next start count as the first attempt again,
            // which re-enables the one-block progressive fingerprint.
            TrackingAnalytics.getInstance().resetUserAttemptCountSinceAppstart();
            stopRecordingThread();
            Log.d("Recording stopped");
            Log.d("Will now stop the identification thread.");
            stopIdentificationThread();
            Log.d("Broadcasting recognition canceled");
            Broadcast.identificationCancelled();
            Log.d("Tracking stopped.");
    }

    private void startIdentificationThread() {
        if (!identifying()) {
            mRecordingThread.sendAnalyticsAudioSource();
            int sampleRate = mRecordingThread.getSampleRate();
            // Reuses the recording thread's sample rate so byte counts computed from blocks match
            // the recorded audio.
            mIdentificationThread = new IdentificationThread(mCircularBuffer, sampleRate);
            mIdentificationThread.start();
        } else {
            Log.d("Tracking already running. No new identification will be started.");
        }
    }

    private void stopIdentificationThread() {
        if (identifying()) {
            // Only sets the stop flag; the thread finishes asynchronously, and clearing the
            // reference lets a new start create a fresh thread right away.
            mIdentificationThread.stopIdentification();
            mIdentificationThread = null;
        }
    }

    private void stopRecordingThread() {
        if (recording()) {
            // The recording loop exits after its current read and then releases the audio source.
            mRecordingThread.stopRecording();
            TrackingAnalytics.getInstance().releaseState();
            mRecordingThread = null;
        }
    }

    private boolean identifying() {
        // A thread that has finished counts as not identifying, so a completed identification
        // allows the next start without an explicit stop.
        return mIdentificationThread != null && mIdentificationThread.isAlive();
    }

    private boolean recording() {
        return mRecordingThread != null && mRecordingThread.isAlive();
    }
}
