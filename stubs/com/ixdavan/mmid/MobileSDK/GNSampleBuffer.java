// Stand-in for the older mobile recognition SDK's audio sample (SDK not available here): 16-bit PCM with its channel count and sample rate.
package com.ixdavan.mmid.MobileSDK;

public class GNSampleBuffer {

    final byte[] mAudio;
    final int mChannels;
    final int mSampleRate;

    public GNSampleBuffer(byte[] audio, int channels, int sampleRate) {
        mAudio = audio;
        mChannels = channels;
        mSampleRate = sampleRate;
    }
}
