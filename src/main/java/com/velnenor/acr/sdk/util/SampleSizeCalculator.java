package com.velnenor.acr.sdk.util;

import android.media.AudioFormat;

import com.velnenor.trackidcommon.util.Log;

/**
 * Class intended to calculate an approximate size for the event PCM sample data that would cut
 * a good time range to be used for track-id and acr content matches.
 */
public class SampleSizeCalculator {

    /**
     * TAG for this class.
     */
    private static final String TAG = SampleSizeCalculator.class.getSimpleName();

    /**
     * Estimated time needed to search one time block (seconds).
     */
    private static final double ONE_BLOCK_TIME = 3.35;

    /**
     * Estimated extra time needed to search each extra block (seconds).
     */
    private static final double EXTRA_BLOCK_TIME = 3;

    /**
     * Calculates a good PCM Buffer size depending on the following parameters.
     * @param numberOfBlocks The number of consecutive hashes.
     * @param sampleRate The PCM sample rate.
     * @param bitsPerSample The PCM bits per sample rate.
     * @param channels The PCM stereo/mono selection.
     * @return An approximate good size for the PCM buffer parameters given.
     */
    public static int calculateSampleSize(int numberOfBlocks, double sampleRate,
            double bitsPerSample, int channels) {
        // channels is not validated. Any mask other than CHANNEL_IN_STEREO is counted as one
        // channel.
        if (numberOfBlocks <= 0 || sampleRate <= 0 || bitsPerSample <= 0) {
            throw new IllegalArgumentException("'numberOfBlocks', 'sampleRate' and 'bitsPerSample' must be larger than 0");
        }

        Log.d(TAG, "calculating sample size from, numberOfBlocks = " + numberOfBlocks +
                ", sampleRate = " + sampleRate + ", bitsPerSample = " + bitsPerSample +
                ", channels = " + channels);

        double channelsDoubleValue = 1;

        switch (channels) {
            case AudioFormat.CHANNEL_IN_MONO: {
                channelsDoubleValue = 1;
                break;
            }

            case AudioFormat.CHANNEL_IN_STEREO: {
                channelsDoubleValue = 2;
                break;
            }
        }

        double bytesPerSample = bitsPerSample / 8;
        double timeInSeconds = ONE_BLOCK_TIME;
        // Example: 3 blocks give 3.35 + 2 * 3 = 9.35 s. At 44100 Hz, 16 bits and stereo, that is
        // about 44100 * 9.35 * 2 * 2 = 1,649,340 bytes.
        timeInSeconds += (numberOfBlocks - 1) * EXTRA_BLOCK_TIME;

        // The cast drops the fraction. A product above Integer.MAX_VALUE is clamped to
        // Integer.MAX_VALUE by the Java cast.
        int sampleSize = (int) (sampleRate * timeInSeconds *
                bytesPerSample * channelsDoubleValue);

        Log.d(TAG, "calculated sample size = " + sampleSize);

        return sampleSize;
    }
}
