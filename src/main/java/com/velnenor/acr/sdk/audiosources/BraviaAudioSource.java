/*
 * Audio source whose configure only stores the preferred sample rate, while start, stop and
 * release do nothing. It reports itself as unavailable and never recording, with a zero start time
 * and a null quality, and lists 44100 Hz as its only supported rate.
 */
package com.velnenor.acr.sdk.audiosources;

import android.content.Context;

import com.velnenor.acr.sdk.api.audiosource.AbstractAudioSource;
import com.velnenor.acr.sdk.api.audiosource.AudioSourceException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The Bravia audio source.
 */
public class BraviaAudioSource extends AbstractAudioSource {

    private static final String TAG = BraviaAudioSource.class.getSimpleName();
    private static final List<Integer> SUPPORTED_SAMPLE_RATES = new ArrayList<Integer>() {
        private static final long serialVersionUID = 1L;
        {
            add(44100);
        }
    };
    private int mSampleRate;

    /**
     * Constructor.
     */
    public BraviaAudioSource(Context context) {
        super(context);
    }

    @Override
    public void configure(Map<String, String> config) throws AudioSourceException {
        // A null config leaves the sample rate at 0; otherwise preferred_sample_rate_key must hold
        // an integer string.
        if (config != null) {
            mSampleRate = Integer.parseInt(config.get("preferred_sample_rate_key"));
        }
    }

    @Override
    public void start() throws AudioSourceException {
    }

    @Override
    public void stop() {
    }

    @Override
    public void release() {
    }

    @Override
    public long recordingStartTime() {
        return 0;
    }

    @Override
    public boolean isRecording() {
        return false;
    }

    @Override
    public int getSampleRate() {
        return mSampleRate;
    }

    @Override
    public int getBitsPerSample() {
        return 16;
    }

    @Override
    public int getChannels() {
        return 1;
    }

    @Override
    public Quality getQuality() {
        // Callers get null here instead of a Quality value.
        return null;
    }

    @Override
    public boolean isAvailable() {
        // Reports false, so callers that check availability can pass over this source.
        return false;
    }

    @Override
    public List<Integer> getSupportedSampleRates() {
        return SUPPORTED_SAMPLE_RATES;
    }

}
