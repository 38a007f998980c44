package com.sonyericsson.trackid.tracking;

import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.sonyericsson.trackid.tracking.audiosource.AudioSource;
import com.velnenor.trackidcommon.util.Log;

/**
 * Responsible for reading bytes from the mic
 * to deliver them to the audio buffer.
 */
class RecordingThread extends Thread {

    private volatile boolean mStopped;
    private volatile boolean mMuted;

    private AudioSource mAudioSource;
    private int mSampleRate;
    private final Listener mListener;
    /**
     * Static, so only the first recording thread in the process waits 200 ms before creating the
     * audio source.
     */
    private static boolean sSleepBeforeInitializingAudioSource = true;

    /**
     * Construct a new RecordingThread.
     * @param listener listener for events
     * @param sampleRate the used sample rate.
     */
    RecordingThread(@NonNull Listener listener, int sampleRate) {
        mListener = listener;
        mSampleRate = sampleRate;
    }

    int getSampleRate() {
        return mSampleRate;
    }

    void sendAnalyticsAudioSource() {
        if (mAudioSource != null) {
            mAudioSource.sendAnalyticsAudioSource();
        }
    }

    /**
     * Starts the recording in a loop until stopped by {@link RecordingThread#stopRecording()}
     */
    @Override
    public void run() {
        Log.d("Starting recording thread.");

        delayRecordingIfFirstTimeSinceAppStart();
        createAudioSource();

        if (mAudioSource != null) {
            // The same array is reused for every read. The listener must use the bytes before
            // returning, because the next read overwrites them.
            byte[] byteBuffer = new byte[1024];
            while (!mStopped) {
                mAudioSource.readAudio(byteBuffer, 0, byteBuffer.length);
                // While muted, the mic is still read but the audio is dropped.
                if (!mMuted) {
                    mListener.bytesAvailable(byteBuffer);
                }
            }
            // Reached only after stopRecording(). The source is released on this thread once the
            // loop ends.
            mAudioSource.release();
        } else {
            mListener.audioSourceUnavailable();
        }
    }

    private void createAudioSource() {
        mAudioSource = AudioSource.create(mSampleRate);
        if (mAudioSource == null) {
            // One retry after 500 ms. If it still fails, the listener is told the source is
            // unavailable.
            SystemClock.sleep(500);
            mAudioSource = AudioSource.create(mSampleRate);
        }
    }

    private void delayRecordingIfFirstTimeSinceAppStart() {
        if (sSleepBeforeInitializingAudioSource) {
            SystemClock.sleep(200);
        }
        sSleepBeforeInitializingAudioSource = false;
    }

    void mute(boolean mute) {
        mMuted = mute;
    }

    void stopRecording() {
        mStopped = true;
    }

    /**
     * Listener interface that will be notified about the Recording status.
     */
    public interface Listener {

        /**
         * Callback that will be invoked when new bytes are available.
         *
         * @param bytes the data.
         */
        void bytesAvailable(byte[] bytes);

        /**
         * Callback that will be invoked when the audio source is unavailable.
         */
        void audioSourceUnavailable();
    }

}
