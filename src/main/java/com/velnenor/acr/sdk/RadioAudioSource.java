/*
 * Captures 16-bit mono PCM from the radio audio input, falling back to the microphone, and passes
 * it in chunks to mListener. start builds and starts an AudioRecord, tells the listener recording
 * began, and launches AudioRecorder, which keeps calling readAudioData and forwards each chunk
 * until mIsRecording is cleared. stop tells the listener, clears the flag, and stops and releases
 * the AudioRecord inside mLock, which readAudioData also holds around each read, so no read runs
 * against a released record. configure must supply the sample rate before start.
 */
package com.velnenor.acr.sdk;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.velnenor.acr.sdk.api.audiosource.AbstractAudioSource;
import com.velnenor.acr.sdk.api.audiosource.AudioSourceException;
import com.velnenor.acr.sdk.util.UtilRadioManager;
import com.velnenor.acr.sdk.util.Utils;
import com.velnenor.trackidcommon.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RadioAudioSource extends InternalAbstractAudioSource {

    private final String TAG = RadioAudioSource.class.getSimpleName();
    private AudioRecord mAudioRecord;

    /**
     * Written by start and stop, and polled by the AudioRecorder thread to decide when to stop
     * reading.
     */
    private boolean mIsRecording;
    private int mAudioSource;
    //buffer size is the minimum buffer size of the audio record
    private int mBufferSize;
    /**
     * Wall-clock start time in milliseconds, or 0 when not recording.
     */
    private long mStarted;

    /** Thread reading the recorded audio */
    private AudioRecorder mRecorder;

    /** Guards reads from and release of the AudioRecord. */
    private final Object mLock = new Object();


    /**
     * Rates reported by getSupportedSampleRates.
     */
    private static final List<Integer> SUPPORTED_SAMPLE_RATES = new ArrayList<Integer>() {
        private static final long serialVersionUID = 1L;

        {
            add(8000);
            add(44100);
        }
    };

    /**
     * Set only by configure and used by start, so configure has to be called first.
     */
    private int mSampleRate;

    public RadioAudioSource(Context context) {
        super(context);

        Log.d(TAG, "Creating RadioAudioSource");
        // The input source is chosen once, at construction.
        setAudioSource();

        mIsRecording = false;
        mStarted = 0;
    }


    @Override
    public void start() throws AudioSourceException {
        Log.d(TAG, "isRecording : " + mIsRecording);
        // Calling start while already recording does nothing.
        if (mIsRecording == false) {
            // The minimum buffer size serves as both the AudioRecord buffer and the size of each
            // chunk that readAudioData returns.
            mBufferSize = AudioRecord.getMinBufferSize(mSampleRate,
                    AudioFormat.CHANNEL_IN_DEFAULT,
                    AudioFormat.ENCODING_PCM_16BIT);

            if (mBufferSize == AudioRecord.ERROR ||
                    mBufferSize == AudioRecord.ERROR_BAD_VALUE) {
                throw new AudioSourceException("Minimum buffer size returned : " + mBufferSize);
            }

            mAudioRecord = new AudioRecord(mAudioSource,
                    mSampleRate,
                    AudioFormat.CHANNEL_IN_DEFAULT,
                    AudioFormat.ENCODING_PCM_16BIT,
                    mBufferSize);

            // The state check is how a failed AudioRecord setup is detected here; it ends start
            // with an AudioSourceException.
            if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new AudioSourceException("Audio Record returned state : " + mAudioRecord.getState());
            }
            Log.d(TAG, "Audio Record initialized");
            // The listener is told before capture begins, so its state is RECORDING before the
            // first chunk arrives.
            mListener.onStartRecording();
            mAudioRecord.startRecording();

            mStarted = System.currentTimeMillis();

            // The flag is set before the reader thread starts; otherwise its loop would exit at
            // once.
            mIsRecording = true;
            mRecorder = new AudioRecorder();
            mRecorder.start();
        }
    }

    @Override
    public void stop() {
        Log.d(TAG, "Stopping RadioAudioSource..");

        // Clearing the flag first lets the reader loop end. The release in finally runs even if
        // stopping the record throws.
        try {
            mListener.onStopRecording();

            mIsRecording = false;
            mStarted = 0;

            mRecorder = null;
            if (mAudioRecord != null) {
                mAudioRecord.stop();
            }

        } catch (IllegalStateException ex) {
            Log.e(TAG, "Error : Stop may already be called for this audio record. "
                + "Calling release." + ex.toString());
        } finally {
            // Holding mLock keeps the release from happening while readAudioData is inside a read.
            synchronized (mLock) {
                if (mAudioRecord != null) {
                    mAudioRecord.release();
                    mAudioRecord = null;
                }
            }
        }
    }

    /**
     * Nothing is held between sessions; stop already frees the AudioRecord.
     */
    @Override
    public void release() {
        // Nothing to do.
    }

    @Override
    public int getSampleRate() {
        return mSampleRate;
    }

    @Override
    public boolean isRecording() {
        return mIsRecording;
    }

    @Override
    public long recordingStartTime() {
        return mStarted;
    }

    @Override
    public int getAudioSource() {
        return mAudioSource;
    }

    /**
     * The microphone is the default. The radio source is used only when a radio manager exists and
     * does not report its API as unavailable.
     */
    private void setAudioSource() {
        mAudioSource = MediaRecorder.AudioSource.MIC;
        UtilRadioManager radioManager = UtilRadioManager.getInstance();
        if (radioManager != null) {
            mAudioSource= radioManager.getRadioAudioSource();
            Log.d(TAG, "Radio audio source : " + mAudioSource);
            if (mAudioSource == UtilRadioManager.STERICSSON_FMRADIO_API_NOT_AVAILABLE_CODE) {
                mAudioSource = MediaRecorder.AudioSource.MIC;
            }
        }
    }

    private byte[] readAudioData() {
        // Read audio data from the audio record.
        int readBytes = 0;
        byte[] buffer = new byte[mBufferSize];

        // A single read may return fewer bytes than asked, so reading continues until the chunk is
        // full or recording stops.
        while (readBytes < mBufferSize && mIsRecording) {
            int read = 0;
            synchronized (mLock) {
                if (mAudioRecord != null) {
                    read = mAudioRecord.read(buffer, readBytes, mBufferSize - readBytes);
                }
            }

            // A read of 0 also ends the loop, which happens once the record has been released and
            // read is no longer called.
            if (read == AudioRecord.ERROR ||
                    read == AudioRecord.ERROR_BAD_VALUE ||
                    read == AudioRecord.ERROR_INVALID_OPERATION ||
                    read == 0) {
                Log.w(TAG, "Read bytes returned : " + read);
                break;
            }
            readBytes += read;
        }

        // Returns null only when nothing was read. A partial read still returns a full-size array
        // with zeros after the data; for example, 2000 bytes read into a 3528-byte chunk leaves
        // the last 1528 bytes zero.
        byte[] returnBuffer = null;
        if (readBytes > 0) {

            returnBuffer = new byte[mBufferSize];
            System.arraycopy(buffer, 0, returnBuffer, 0, mBufferSize); //copy to new buffer
        }

        return returnBuffer;
    }


    @Override
    public void configure(Map<String, String> configParams) throws AudioSourceException {
        if (configParams != null) {
            // A missing key gives null, which Integer.parseInt rejects with NumberFormatException.
            mSampleRate = Integer.parseInt(configParams.get("preferred_sample_rate_key"));
        }
    }

    @Override
    public int getBitsPerSample() {
        // Matches the ENCODING_PCM_16BIT format used in start.
        return 16;
    }

    @Override
    public int getChannels() {
        return 1;
    }

    @Override
    public AbstractAudioSource.Quality getQuality() {
        return AbstractAudioSource.Quality.MIC;
    }

    @Override
    public AudioSourceFactory.Type getType() {
        return AudioSourceFactory.Type.FM_RADIO;
    }

    @Override
    public boolean isAvailable() {
        return Utils.isAudioSourceAvailable(getAudioSource());
    }

    @Override
    public List<Integer> getSupportedSampleRates() {
        return SUPPORTED_SAMPLE_RATES;
    }

    /**
     * Class to record audio on a different thread.
     */
    private class AudioRecorder extends Thread {
        /**
         * A null chunk calls stop, which clears mIsRecording and ends this loop.
         */
        @Override
        public void run() {
            Log.d(TAG, "Recording started from RadioAudioSource..");
            while (mIsRecording) {
                final byte[] bytes = readAudioData();
                if (bytes != null) {
                    mListener.onAudioBytesAvailable(bytes);
                } else {
                    stop();
                }
            }
        }
    }

}
