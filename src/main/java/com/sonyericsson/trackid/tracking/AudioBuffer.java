package com.sonyericsson.trackid.tracking;

import com.velnenor.trackidcommon.util.Log;

/**
 * Helpers for byte buffers with 16-bit pcm audio.
 */
public class AudioBuffer {

    /**
     * Boost volume of provided buffer.
     *
     * @param buffer byte array containing pcm audio.
     */
    public static void boostVolume(byte[] buffer) {
        int percentDistortion = TrackingPrefs.audioBoostMaxPercentDistortion();
        float boostFactor = TrackingPrefs.audioBoostFactor();
        if (percentDistortion > 0 && boostFactor > 1.0f) {
            int bufferSize = buffer.length / 2; // 2 bytes in 1 short
            // Integer math rounds down, e.g. 8000 samples at 1% allows 80 clipped samples, and 150
            // samples at 1% allows 1.
            long maxDistNbr = bufferSize * percentDistortion / 100;
            long actualDistCount = countDistortion(buffer, boostFactor);
            Log.d("distortionCount: " + actualDistCount);
            Log.d("maxDistortionCount: " + maxDistNbr);
            // All or nothing: if more samples would clip than allowed, the buffer is left
            // untouched.
            if (actualDistCount <= maxDistNbr) {
                Log.d("boosting with factor: " + boostFactor);
                boostVolume(buffer, boostFactor);
            }
        }
    }

    /**
     * Boost the volume of an audio buffer.
     *
     * @param buffer bytes of audio to boost
     * @param factor boost volume according to this factor
     */
    public static void boostVolume(byte[] buffer, float factor) {
        if (factor > 1.0) {
            for (int i = 1; i < buffer.length; i += 2) {
                // Little-endian 16-bit samples: the odd byte carries the sign, and the even byte
                // is masked so it is not sign-extended. For example, 0xFF, 0x7F gives 32767. With
                // an odd length, the last byte is ignored.
                int value = (buffer[i] << 8) | (buffer[i - 1] & 0xFF);
                int boostedValue = (int) (value * factor);
                if (boostedValue > Short.MAX_VALUE) {
                    boostedValue = Short.MAX_VALUE;
                }
                // Clamped symmetrically to ±32767, so -32768 is never written.
                if (boostedValue < -Short.MAX_VALUE) {
                    boostedValue = -Short.MAX_VALUE;
                }
                short sample = (short) boostedValue;
                buffer[i] = (byte) (sample >> 8);
                buffer[i - 1] = (byte) (sample & 0xFF);
            }
        }
    }

    /**
     * Returns the decibel level of the buffer. When configured to always boost,
     * 12 dB is added, capped at -10 dB.
     * @param buffer audio buffer
     * @return float containing decibel level computed from RMS of the buffer.
     */
    static float getDecibelLevelIncludingBoost(byte[] buffer) {
        float dec = getDecibelLevel(buffer);
        if (TrackingPrefs.isConfiguredToAlwaysBoost()) {
            // Level is 20·log10(RMS) against full scale. For example, an RMS of 0.1 gives -20 dB,
            // which becomes -8 dB with the boost and is then capped to -10 dB.
            dec += 12;
            if (dec > -10) {
                dec = -10;
            }
        }
        return dec;
    }

    private static float getDecibelLevel(byte[] buffer) {
        float dec = 0.0f;
        double totalEnergy = 0;
        long nbrSamples = 0;
        for (int i = 1; i < buffer.length; i += 2) {
            int lowByteSignedValue = buffer[i - 1] & 0xFF;
            int value = (buffer[i] << 8) | lowByteSignedValue;
            double normalizedValue = (double) value / Short.MAX_VALUE;
            totalEnergy += normalizedValue * normalizedValue;
            nbrSamples++;
        }
        // An empty or all-zero buffer returns 0 rather than the negative infinity of log10(0).
        if (totalEnergy > 0 && nbrSamples > 0) {
            dec = (float) (20 * Math.log10(Math.sqrt(totalEnergy / nbrSamples)));
        }
        return dec;
    }

    private static long countDistortion(byte[] buffer, float factor) {
        long count = 0;
        for (int i = 1; i < buffer.length; i += 2) {
            int value = (buffer[i] << 8) | (buffer[i - 1] & 0xFF);
            int boostedValue = (int) (value * factor);
            // Uses the same limits as boostVolume, so the count equals the number of samples
            // boostVolume would clamp.
            if (boostedValue > Short.MAX_VALUE) {
                count++;
            }
            if (boostedValue < -Short.MAX_VALUE) {
                count++;
            }
        }
        return count;
    }
}
