package com.sonyericsson.trackid.tracking.audiosource;

/**
 * This enum contains different sampling rates, including valid check method.
 */
public enum SampleRate {
    SAMPLE_RATE_8000(8000),
    SAMPLE_RATE_11025(11025),
    SAMPLE_RATE_16000(16000),
    SAMPLE_RATE_22050(22050),
    SAMPLE_RATE_32000(32000),
    SAMPLE_RATE_44100(44100),
    SAMPLE_RATE_48000(48000);

    /**
     * Rate in Hz, for example 44100 for SAMPLE_RATE_44100.
     */
    private final int mSampleRate;

    SampleRate(int samplerate) {
        mSampleRate = samplerate;
    }

    /**
     * Check if the sample rate is valid
     * @param sampleRate The sample rate to validate
     * @return True if sample rate is valid
     */
    public static boolean validSampleRate(int sampleRate) {
        // Linear scan over the seven listed rates. Any other value, such as 96000, is rejected.
        for (SampleRate sampleRateEnum : SampleRate.values()) {
            if (sampleRateEnum.mSampleRate == sampleRate) {
                return true;
            }
        }
        return false;
    }
}
