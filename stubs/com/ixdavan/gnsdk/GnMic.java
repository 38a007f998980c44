// Stand-in for the recognition SDK's microphone source (SDK not available here): reads 16-bit PCM from the device's microphone through android.media.AudioRecord.
package com.ixdavan.gnsdk;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.nio.ByteBuffer;

public class GnMic {

    /** Result of a call that worked. */
    public static final long OK = 0;
    /** Result of a call that failed (bad format, no microphone, not initialised). */
    public static final long ERROR = -1;

    private final int mSampleRate;
    private final int mBitsPerSample;
    private final int mChannels;
    private AudioRecord mAudioRecord;
    private byte[] mReadBuffer = new byte[0];

    public GnMic(long sampleRate, long bitsPerSample, long channels) {
        mSampleRate = (int) sampleRate;
        mBitsPerSample = (int) bitsPerSample;
        mChannels = (int) channels;
    }

    /** Opens the microphone and starts recording; @return 0 on success, else a negative error. */
    public synchronized long sourceInit() {
        if (mAudioRecord != null) {
            return OK;
        }
        if (mBitsPerSample != 16 && mBitsPerSample != 8 || mChannels < 1 || mChannels > 2) {
            return ERROR;
        }
        int channelConfig = mChannels == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
        int encoding = mBitsPerSample == 16 ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT;
        int minBufferSize = AudioRecord.getMinBufferSize(mSampleRate, channelConfig, encoding);
        if (minBufferSize <= 0) {
            return ERROR;
        }
        // Room for a second of audio, so reads of a tenth of a second never overrun.
        int bufferSize = Math.max(minBufferSize, mSampleRate * mChannels * mBitsPerSample / 8);
        AudioRecord record;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, mSampleRate, channelConfig,
                    encoding, bufferSize);
        } catch (IllegalArgumentException | SecurityException e) {
            return ERROR;
        }
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            return ERROR;
        }
        try {
            record.startRecording();
        } catch (IllegalStateException e) {
            record.release();
            return ERROR;
        }
        mAudioRecord = record;
        return OK;
    }

    /**
     * Reads up to size bytes of audio into the buffer, from its index 0.
     *
     * @return the number of bytes read, or a negative error.
     */
    public long getData(ByteBuffer buffer, long size) {
        AudioRecord record;
        synchronized (this) {
            record = mAudioRecord;
        }
        if (record == null || buffer == null || size < 0) {
            return ERROR;
        }
        int length = (int) Math.min(size, buffer.capacity());
        if (mReadBuffer.length < length) {
            mReadBuffer = new byte[length];
        }
        int read = record.read(mReadBuffer, 0, length);
        if (read < 0) {
            return read;
        }
        ByteBuffer target = buffer.duplicate();
        target.clear();
        target.put(mReadBuffer, 0, read);
        return read;
    }

    /** Stops recording and frees the microphone. */
    public synchronized void sourceClose() {
        if (mAudioRecord != null) {
            try {
                mAudioRecord.stop();
            } catch (IllegalStateException e) {
                // Not recording: nothing to stop.
            }
            mAudioRecord.release();
            mAudioRecord = null;
        }
    }
}
