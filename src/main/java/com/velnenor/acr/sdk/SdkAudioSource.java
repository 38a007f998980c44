package com.velnenor.acr.sdk;

import com.sonyericsson.trackid.tracking.audiosource.AudioConfig;

import android.content.Context;

import com.ixdavan.gnsdk.GnMic;
import com.velnenor.acr.sdk.api.audiosource.AudioSourceException;
import com.velnenor.trackidcommon.analytics.GoogleAnalyticsTracker;
import com.velnenor.trackidcommon.analytics.SamplingProbabilities;
import com.velnenor.trackidcommon.util.Log;

import java.nio.ByteBuffer;

/**
 * A base class that wraps the audio recording.
 * Records from the microphone using a separate recording thread that collects
 * audio data and hands it over to the listener of this audio source.
 */
public abstract class SdkAudioSource extends InternalAbstractAudioSource {

    /**
     * Log tag taken from the class name, so it follows renames.
     */
    private static final String TAG = SdkAudioSource.class.getSimpleName();

    private AudioConfig mAudioConfig;

    private GnMicRecordingThread mRecordingThread;

    private long mStarted;

    public SdkAudioSource(final Context context, final AudioConfig config) {
        super(context);
        mAudioConfig = config;

        mStarted = 0;
    }

    @Override
    public void start() throws AudioSourceException {
        Log.d(TAG, "Starting SdkAudioSource");
        // The thread is created lazily. Its constructor opens the microphone, so an init failure
        // surfaces here as an AudioSourceException from start().
        if (mRecordingThread == null || !mRecordingThread.isRunning()) {
            mRecordingThread = new GnMicRecordingThread(mAudioConfig);
        }

        // Refuses a second start while the current thread's read loop is active.
        if (mRecordingThread.isRunning()) {
            throw new AudioSourceException("Already recording.");
        }

        // Wall-clock start time returned by recordingStartTime(). Zero means not recording.
        mStarted = System.currentTimeMillis();
        mRecordingThread.setRunning(true);
        mRecordingThread.start();
        mListener.onStartRecording();
    }

    @Override
    public void stop() {
        Log.d(TAG, "Stopping audio source");
        if (mRecordingThread != null) {
            // This only asks the loop to end. The thread finishes its current read and then closes
            // the microphone on its own.
            mRecordingThread.setRunning(false);
        }

        mStarted = 0;
        // Dropping the reference makes the next start() build a fresh thread using the current
        // mAudioConfig.
        mRecordingThread = null;
        mListener.onStopRecording();
    }

    @Override
    public int getSampleRate() {
        return mAudioConfig.getSampleRate();
    }

    @Override
    public boolean isRecording() {
        return mRecordingThread != null && mRecordingThread.isRunning();
    }

    @Override
    public long recordingStartTime() {
        return mStarted;
    }

    /**
     * Set the recording audio config.
     *
     * @param audioConfig the config used for the next recording thread
     */
    public void setAudioConfig(final AudioConfig audioConfig) {
        // Takes effect only when start() next creates a thread. A running thread keeps the config
        // it was built with.
        mAudioConfig = audioConfig;
    }

    /**
     * A thread class that records data from the microphone using appropriate APIs.
     */
    private class GnMicRecordingThread extends Thread {

        private final GnMic mGnMic;

        private final AudioConfig mAudioConfig;
        private volatile boolean mRunning;

        /**
         * The microphone is opened on the caller's thread, so failure is reported before any
         * recording thread exists.
         */
        public GnMicRecordingThread(final AudioConfig config) throws AudioSourceException {
            mGnMic = new GnMic(config.getSampleRate(),
                    config.getBitsPerSample(), config.getNumberOfChannels());

            // A nonzero result from sourceInit() counts as failure. It is tracked at full sampling
            // before throwing.
            if (mGnMic.sourceInit() != 0) {
                GoogleAnalyticsTracker.getInstance().trackEvent(
                        "EXCEPTIONS",
                        "AUDIO-SOURCE",
                        "INIT-FAILED",
                        SamplingProbabilities.SAMPLE_100_PERCENT);
                throw new AudioSourceException();
            }

            mAudioConfig = config;
            mRunning = false;
            Log.d(TAG, "Created recording thread with config: " + config + " and listener: "
                    + mListener);
        }

        @Override
        public void run() {
            Log.d(TAG, "Running recognition thread in SdkAudioSource.");

            // The flag is set by start() before this thread begins, so an earlier stop() is kept.
            // Buffer for one tenth of a second of audio data
            final int bytesPerTenthOfSecond = mAudioConfig.getSampleRate()
                    * mAudioConfig.getBitsPerSample() / 8 / 10;
            // For example, 44100 Hz at 16 bits gives 44100 * 16 / 8 / 10 = 8820 bytes per read.
            // The loop ends when stop() clears the flag or a read fails.
            while (mRunning) {

                // Initialize a direct byte buffer that will be deallocated when it is freed by the
                // garbage collector
                final ByteBuffer audioBuffer = ByteBuffer.allocateDirect(bytesPerTenthOfSecond);

                // Capture data into buffer and return number of bytes read or negative value on error
                final long bytesRead = mGnMic.getData(audioBuffer, bytesPerTenthOfSecond);

                if (bytesRead >= 0) {
                    // Only the first bytesRead bytes are handed over. A zero-byte read delivers an
                    // empty array and the loop continues.
                    // Read through get(): a direct buffer has no accessible array() on every
                    // platform (a plain JVM throws UnsupportedOperationException).
                    final byte[] audioBytes = new byte[(int) bytesRead];
                    audioBuffer.get(audioBytes);
                    mListener.onAudioBytesAvailable(audioBytes);
                } else {
                    // A negative value means there was a read error
                    Log.w(TAG, "read bytes negative '" + bytesRead + "'");

                    GoogleAnalyticsTracker.getInstance().trackEvent(
                            "EXCEPTIONS",
                            "AUDIO-SOURCE",
                            "READ",
                            bytesRead,
                            SamplingProbabilities.SAMPLE_100_PERCENT);

                    // A read error ends recording from inside the thread. onStopRecording() is not
                    // called on this path.
                    mRunning = false;
                }
            }
            Log.d(TAG, "Recording thread is now shutting down.");
            // Reached after both a normal stop and a read error, so the microphone is always
            // closed on the recording thread.
            mGnMic.sourceClose();
            Log.d(TAG, "GnMic has been closed.");
        }

        /**
         * @return true if the thread is running.
         */
        public boolean isRunning() {
            return mRunning;
        }

        public void setRunning(final boolean running) {
            mRunning = running;
        }
    }
}
