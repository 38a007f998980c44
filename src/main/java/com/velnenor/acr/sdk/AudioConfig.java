package com.velnenor.acr.sdk;

public class AudioConfig {
    private final int mSampleRate;
    private final int mBitsPerSample;
    private final int mNumberOfChannels;

    /**
     * Get the sample rate
     *
     * @return A value representing the sample rate
     */
    public int getSampleRate() {
        return mSampleRate;
    }

    /**
     * Get the number of bits per sample
     *
     * @return A value representing the number of bits per sample
     */
    public int getBitsPerSample() {
        return mBitsPerSample;
    }

    /**
     * Get the number of channels
     *
     * @return Descriptor of number of channels
     */
    public int getNumberOfChannels() {
        return mNumberOfChannels;
    }

    /**
     * Create a AudioConfig object
     *
     * @param sampleRate A value representing the sample rate
     * @param bitsPerSample The number of bits per sample
     * @param numberOfChannels Descriptor of number of channels
     */
    public AudioConfig(int sampleRate, int bitsPerSample, int numberOfChannels) {
        mSampleRate = sampleRate;
        mBitsPerSample = bitsPerSample;
        mNumberOfChannels = numberOfChannels;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("AudioConfig{");
        sb.append("mSampleRate=").append(mSampleRate);
        sb.append(", mBitsPerSample=").append(mBitsPerSample);
        sb.append(", mNumberOfChannels=").append(mNumberOfChannels);
        sb.append('}');
        return sb.toString();
    }
}
