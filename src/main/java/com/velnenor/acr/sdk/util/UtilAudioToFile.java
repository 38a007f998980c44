/*
 * Writes the audio bytes a recording session delivers into a mono 16-bit WAV file under the
 * ACR_DUMPS folder of external storage. onStartRecording opens a new timestamped file and writes a
 * 44-byte header. onAudioBytesAvailable appends each chunk and counts the bytes. onStopRecording
 * closes the stream and writes the header again at the start of the file with the counted length
 * and the sample rate given to the constructor. The buffered stream field is shared by all three:
 * once it is null, incoming bytes are ignored and stopping does nothing.
 */
package com.velnenor.acr.sdk.util;

import android.os.Environment;
import android.util.Log;

import com.velnenor.acr.sdk.api.audiosource.AudioSourceException;
import com.velnenor.acr.sdk.api.audiosource.AudioSourceListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

/**
 * Util class to see what audio that is being recorded by the audio source
 */
public class UtilAudioToFile implements AudioSourceListener {

    private static final String TAG = "CopyAudioToFile";

    private BufferedOutputStream mBos = null;
    private File mFile;
    /**
     * Number of audio bytes written since the file was opened, used as the data chunk size when
     * the header is rewritten at stop.
     */
    private long mBytes;
    private int mSampleRate;

    public UtilAudioToFile(int sampleRate) {
        mSampleRate = sampleRate;
    }

    @Override
    public void onAudioBytesAvailable(byte[] bytes) {
        try {
            // Bytes arrive only while a file is open; before a successful start or after stop or a
            // failure, chunks are dropped.
            if (mBos != null) {
                mBos.write(bytes);
                mBytes += bytes.length;
            }
        } catch (Exception e) {
            Log.e(TAG, "Write bytes error: ", e);
            // After a write failure the stream is closed and set to null, so later chunks are
            // dropped and onStopRecording skips the header rewrite.
            mBytes = 0;
            closeStream();
        }
    }

    @Override
    public void onStartRecording() {
        try {
            Log.d(TAG, "onStartRecording - open file");
            File f = new File(Environment.getExternalStorageDirectory(), "/ACR_DUMPS");
            // mkdir returns false when the folder already exists, so this only logs the first
            // creation.
            if (f.mkdir()) {
                Log.d(TAG, "dierctory created");
            }
            // The current time in milliseconds gives each recording its own file name.
            String fileName = "AUDIO-" + System.currentTimeMillis() + ".wav";
            mFile = new File(Environment.getExternalStorageDirectory(), "/ACR_DUMPS/" + fileName);
            FileOutputStream fos = new FileOutputStream(mFile);
            mBos = new BufferedOutputStream(fos);
            mBos.write(WAVHeader(1000000, 44100));

        } catch (Exception e) {
            Log.e(TAG, "Open File error: ", e);
            mFile = null;
            closeStream();
        }
        // The counter is reset whether or not the file opened, so a new session never carries over
        // bytes from an earlier one.
        mBytes = 0;
    }

    @Override
    public void onStopRecording() {
        if (mBos != null) {
            Log.d(TAG, "onStopRecording - close file");
            try {
                // Closing first flushes every buffered byte to the file before the header region
                // is overwritten.
                closeStream();
                // A RandomAccessFile in "rw" mode starts at offset 0, so this write replaces only
                // the first 44 bytes and leaves the audio data after them in place.
                RandomAccessFile r = new RandomAccessFile(mFile, "rw");
                r.write(WAVHeader(mBytes, mSampleRate));
                r.close();

            } catch (Exception e) {
                Log.e(TAG, "Close File error: ", e);
            }
        }
    }

    @Override
    public void onError(AudioSourceException e) {
    }

    /**
     * Builds a 44-byte little-endian RIFF/WAVE header for PCM (format 1), one channel, 16 bits per
     * sample and a block align of 2. For example, a sample rate of 16000 gives a byteRate of
     * 32000. With 32000 audio bytes the RIFF size is 32036, stored as bytes 0x24, 0x7D, 0x00,
     * 0x00. Only the low 32 bits of each length are kept.
     */
    private static byte[] WAVHeader(long totalAudioLen, long longSampleRate) {
        long totalDataLen = totalAudioLen + 36; // +36 = file size (32 bit) -8bytes for RIFF+size
        long mChannels = 1;
        long byteRate = 1 * longSampleRate * 16 / 8;
        byte[] header = {
                'R', 'I', 'F', 'F',
                (byte)(totalDataLen & 0xff), (byte)((totalDataLen >> 8) & 0xff),
                (byte)((totalDataLen >> 16) & 0xff), (byte)((totalDataLen >> 24) & 0xff),
                'W', 'A', 'V', 'E',
                'f', 'm', 't', ' ',
                16, 0, 0, 0,
                1, 0, (byte)mChannels, 0,
                (byte)(longSampleRate & 0xff), (byte)((longSampleRate >> 8) & 0xff),
                (byte)((longSampleRate >> 16) & 0xff), (byte)((longSampleRate >> 24) & 0xff),
                (byte)(byteRate & 0xff), (byte)((byteRate >> 8) & 0xff),
                (byte)((byteRate >> 16) & 0xff), (byte)((byteRate >> 24) & 0xff),
                2, 0, 16, 0,
                'd', 'a', 't', 'a',
                (byte)(totalAudioLen & 0xff), (byte)((totalAudioLen >> 8) & 0xff),
                (byte)((totalAudioLen >> 16) & 0xff), (byte)((totalAudioLen >> 24) & 0xff)
        };
        return header;
    }

    /**
     * The inner finally makes close run even when flush throws. The outer finally always clears
     * the field, which the other methods test to see whether a file is open.
     */
    private void closeStream() {
        try {
            try {
                mBos.flush();
            } finally {
                mBos.close();
            }
        } catch (Exception out) {
            Log.e(TAG, "Error during clean up of output stream: ", out);
        } finally {
            mBos = null;
        }
    }
}
