/*
 * Reads 16-bit PCM from an AudioRecord on a background thread and hands each filled buffer to an
 * AudioSourceListener. start sizes the buffer from the platform minimum for the sample rate, opens
 * the record, notifies the listener, and then launches AudioRecorderThread, which loops while
 * mIsRecording is set. A failed or empty read makes that thread call stop itself, which notifies
 * the listener and stops and releases the record.
 */
package com.velnenor.acr.sdk;

import android.media.AudioFormat;
import android.media.AudioRecord;

import com.velnenor.acr.sdk.api.audiosource.AudioSourceException;
import com.velnenor.acr.sdk.api.audiosource.AudioSourceListener;
import com.velnenor.trackidcommon.util.Log;

/**
 * Audio record class that notifies when audio bytes are read.
 */
public class AudioRecorder {

    private final String TAG = AudioRecorder.class.getSimpleName();

    private AudioSourceListener mListener;
    private final int mSampleRate;
    /**
     * Volatile because the reader thread loops on it while another thread may clear it in stop.
     */
    private volatile boolean mIsRecording;
    private long mStarted;
    private int mBufferSize;
    private int mAudioSource;
    /**
     * Volatile so the reader thread sees release setting it to null; readAudioData reads it into a
     * local first.
     */
    private volatile AudioRecord mAudioRecord;
    private AudioRecorderThread mRecorder;
    private final int NO_BYTES_READ = 0;

    /**
     * Create a AudioRecorder
     *
     * @param audioSourceListener The listener of the audio source
     * @param sampleRate          The audio sample rate
     * @param audioSourceId       The audio source id
     */
    public AudioRecorder(AudioSourceListener audioSourceListener, int sampleRate, int audioSourceId) {
        mListener = audioSourceListener;
        mSampleRate = sampleRate;
        mIsRecording = false;
        mStarted = 0;
        mAudioSource = audioSourceId;
    }

    /**
     * Start audio recording
     *
     * @throws AudioSourceException If there was an error accessing the microphone
     */
    public void start() throws AudioSourceException {
        Log.d(TAG, "isRecording : " + mIsRecording);
        if (!mIsRecording) {
            // The size is in bytes and becomes the length of every buffer passed to the listener.
            mBufferSize = AudioRecord.getMinBufferSize(mSampleRate, AudioFormat.CHANNEL_IN_DEFAULT,
                    AudioFormat.ENCODING_PCM_16BIT);
            if (mBufferSize == AudioRecord.ERROR_BAD_VALUE || mBufferSize == AudioRecord.ERROR) {
                throw new AudioSourceException("Minimum buffer size returned : " + mBufferSize);
            }
            mAudioRecord = new AudioRecord(mAudioSource, mSampleRate, AudioFormat.CHANNEL_IN_DEFAULT,
                    AudioFormat.ENCODING_PCM_16BIT, mBufferSize);
            if (mAudioRecord != null && mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new AudioSourceException("Audio Record returned state : " + mAudioRecord.getState());
            }
            if (mAudioRecord == null) {
                throw new AudioSourceException("Audio Record instance is null, something went wrong on its " +
                        "initialization");
            }
            Log.d(TAG, "Audio Record initialized");
            mListener.onStartRecording();
            mAudioRecord.startRecording();
            // Wall-clock milliseconds; recordingStartTime returns 0 whenever not recording.
            mStarted = System.currentTimeMillis();
            // The flag is set before the thread starts, so its loop runs at least once.
            mIsRecording = true;
            mRecorder = new AudioRecorderThread();
            mRecorder.start();
        }
    }

    /**
     * Stop audio recording
     */
    public void stop() {
        Log.d(TAG, "Stopping SdkAudioRecorder..");
        try {
            // When not recording, the finally block still releases any record left open.
            if (isRecording()) {
                mListener.onStopRecording();
                // Clearing the flag ends the reader loop after its current read.
                mIsRecording = false;
                mStarted = 0;
                mRecorder = null;
                if (mAudioRecord != null) {
                    mAudioRecord.stop();
                }
            }
        } catch (IllegalStateException e) {
            // An IllegalStateException from AudioRecord.stop is only logged, and the record is
            // still released.
            Log.e(TAG, "Error : Stop may already be called for this audio record. Calling release." + e.toString());
        } finally {
            release();
        }
    }

    /**
     * Safe to call repeatedly; after the first call the field is null and nothing happens.
     */
    public void release() {
        if (mAudioRecord != null) {
            mAudioRecord.release();
            mAudioRecord = null;
        }
    }

    public long recordingStartTime() {
        return mStarted;
    }

    public boolean isRecording() {
        return mIsRecording;
    }

    /**
     * Keeps reading until mBufferSize bytes are in, stopping early on an error or a zero read.
     * With a size of 4096, reads of 2048 and then 0 leave 2048 bytes read; the whole 4096-byte
     * buffer is still returned, its tail zero. It returns null only when nothing was read.
     */
    private byte[] readAudioData() {
        byte[] buffer = new byte[mBufferSize];
        int totalBytesRead = 0;
        while (totalBytesRead < mBufferSize) {
            int read = NO_BYTES_READ;
            // The local copy keeps a concurrent release from nulling the field between the check
            // and the read; with no record, read stays 0 and the loop ends.
            AudioRecord audioRecord = mAudioRecord;
            if (audioRecord != null) {
                read = audioRecord.read(buffer, totalBytesRead, mBufferSize - totalBytesRead);
            }
            // A zero read is treated like an error, so the loop cannot spin without progress.
            if (read == AudioRecord.ERROR
                    || read == AudioRecord.ERROR_BAD_VALUE
                    || read == AudioRecord.ERROR_INVALID_OPERATION
                    || read == NO_BYTES_READ) {
                Log.w(TAG, "Read bytes returned : " + read);
                break;
            }
            totalBytesRead += read;
        }

        byte[] audioBytes = null;
        if (totalBytesRead > NO_BYTES_READ) {
            audioBytes = new byte[mBufferSize];
            System.arraycopy(buffer, 0, audioBytes, 0, mBufferSize);
        }
        return audioBytes;
    }

    private class AudioRecorderThread extends Thread {

        @Override
        public void run() {
            Log.d(TAG, "Recording started from SdkAudioRecorder.");
            while (mIsRecording) {
                byte[] audioBytes = readAudioData();
                if (audioBytes != null && audioBytes.length > NO_BYTES_READ) {
                    mListener.onAudioBytesAvailable(audioBytes);
                } else {
                    Log.w(TAG, "Could not read audio bytes from audio source");
                    // Called on the reader thread itself; clearing mIsRecording ends this loop.
                    stop();
                }
            }
        }
    }
}
