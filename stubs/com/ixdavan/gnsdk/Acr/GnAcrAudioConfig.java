// Stand-in for the recognition SDK's ACR audio configuration (SDK not available here): source, sample format, rate and channels of the audio written.
package com.ixdavan.gnsdk.Acr;

public class GnAcrAudioConfig {

    /** Sample format of 16-bit PCM, the one the fingerprint takes. */
    public static final int SAMPLE_FORMAT_PCM16 = 1;

    final int mAudioSourceType;
    final int mSampleFormat;
    final int mSampleRate;
    final int mChannels;

    public GnAcrAudioConfig(int audioSourceType, int sampleFormat, int sampleRate, int channels) {
        mAudioSourceType = audioSourceType;
        mSampleFormat = sampleFormat;
        mSampleRate = sampleRate;
        mChannels = channels;
    }
}
