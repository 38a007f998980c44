package com.sonyericsson.trackid.tracking;

import android.media.AudioFormat;
import android.support.annotation.NonNull;

import com.sonyericsson.trackid.tracking.audiosource.AudioConfig;
import com.velnenor.trackidcommon.util.Log;

/**
 * Used for getting how many bytes (sample size) matches a number of seconds,
 * for a certain sample rate (Hz) and bits per sample. It is used to determine
 * how many bytes to scan for music.
 */
class SampleSize {

    /**
     * Calculates sample size.
     *
     * @param numberOfBlocks  audio blocks the returned number of bytes will contain
     * @param sampleRate sample rate
     * @return integer
     */
    public static int calculate(@NonNull AudioBlocks numberOfBlocks, int sampleRate) {
        Log.d("calculate sample size from " + numberOfBlocks.name());
        double timeInSeconds = numberOfBlocks.toSeconds();
        // The block count is converted to milliseconds for the general overload.
        return calculate(1000 * timeInSeconds, sampleRate);

    }

    /**
     * Calculates sample size
     *
     * @param timeInMilliSeconds time in milliseconds the returned number of bytes will contain
     * @param sampleRate sample rate
     * @return integer
     */
    public static int calculate(double timeInMilliSeconds, int sampleRate) {

        int bitsPerSample = AudioConfig.bitsPerSample();
        int channels = AudioConfig.channels();

        // The time is not checked, so a time of zero gives 0 bytes.
        if (sampleRate <= 0 || bitsPerSample <= 0) {
            throw new IllegalArgumentException("'numberOfBlocks', 'sampleRate' "
                    + "and 'bitsPerSample' must be larger than 0");
        }

        Log.d("calculating sample size from, timeInMilliSeconds = "
                + timeInMilliSeconds + ", sampleRate = " + sampleRate  + ", bitsPerSample = "
                + bitsPerSample + ", channels = " + channels);

        double channelsDoubleValue;
        // channels is compared with the CHANNEL_IN_STEREO constant. Any other value is counted as
        // mono.
        switch (channels) {
            case AudioFormat.CHANNEL_IN_STEREO:
                channelsDoubleValue = 2.0;
                break;
            default:
                channelsDoubleValue = 1.0;
                break;
        }

        double bytesPerSample = bitsPerSample / 8.0;
        // For example, 44100 Hz, 16 bits, mono and 1000 ms give 44100 * 1000 * 2 * 1 / 1000 =
        // 88200 bytes. The cast truncates toward zero.
        int sampleSize =
                (int) (sampleRate * timeInMilliSeconds * bytesPerSample * channelsDoubleValue / 1000);

        Log.d("calculated sample size = " + sampleSize);

        return sampleSize;
    }
}
