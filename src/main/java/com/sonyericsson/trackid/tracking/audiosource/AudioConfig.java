package com.sonyericsson.trackid.tracking.audiosource;

import android.media.AudioFormat;

/**
 * Contains the current audio configuration.
 */
public class AudioConfig {

    /**
     * Callers read this through channels(); the recorder itself is opened with CHANNEL_IN_DEFAULT.
     */
    private static final int CHANNELS = 1;
    private static final int BITS_PER_SAMPLE = 16;

    /**
     * Get the current bits per sample e.g. 16 bit per sample.
     *
     * @return The BitsPerSample to use.
     */
    public static int bitsPerSample() {
        return BITS_PER_SAMPLE;
    }

    /**
     * Get the audio format.
     *
     * @return The AudioFormat.
     */
    static int getAudioFormat() {
        // Only a value of 16 selects 16-bit PCM. Any other BITS_PER_SAMPLE maps to 8-bit PCM.
        return bitsPerSample() == 16 ?
                AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT;
    }

    /**
     * Get the amount of channels the Audio should have. E.g. 1 channel so it is mono.
     *
     * @return The amount of audio channels.
     */
    public static int channels() {
        return CHANNELS;
    }

    private final int mSampleRate;
    private final int mBitsPerSample;
    private final int mNumberOfChannels;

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
