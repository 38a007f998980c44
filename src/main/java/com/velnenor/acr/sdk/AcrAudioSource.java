/*
 * Describes the device microphone as an SDK audio source fixed at 16-bit mono, with the sample
 * rate set at construction and replaceable later through configure. The recording itself comes
 * from SdkAudioSource; this class supplies the format, the accepted rates, the source type and
 * availability, and maps release onto the parent's stop.
 */
package com.velnenor.acr.sdk;

import com.sonyericsson.trackid.tracking.audiosource.AudioConfig;

import android.content.Context;
import android.media.MediaRecorder;

import com.velnenor.acr.sdk.api.audiosource.AbstractAudioSource;
import com.velnenor.acr.sdk.api.audiosource.AudioSourceException;
import com.velnenor.acr.sdk.util.Utils;
import com.velnenor.trackidcommon.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AcrAudioSource extends SdkAudioSource {

    public static final int BITS_PER_SAMPLE = 16;
    public static final int CHANNELS = 1;
    /**
     * One shared, mutable list in insertion order, which is not ascending (11025 follows 16000);
     * getSupportedSampleRates hands out this same instance.
     */
    public static final List<Integer> SUPPORTED_SAMPLE_RATES = new ArrayList<Integer>() {
            private static final long serialVersionUID = 1L;

            {
                add(8000);
                add(16000);
                add(11025);
                add(22050);
                add(24000);
                add(32000);
                add(44100);
            }
        };

    private final String TAG = "AcrAudioSource";

    public AcrAudioSource(Context context, int preferredSampleRate) {
        super(context, new AudioConfig(preferredSampleRate, BITS_PER_SAMPLE, CHANNELS));
        Log.d(TAG, "AcrAudioSource created.");
    }

    @Override
    public int getAudioSource() {
        return MediaRecorder.AudioSource.MIC;
    }

    @Override
    public void configure(Map<String, String> configuration) throws AudioSourceException {
        if (configuration != null) {
            // The map must hold a numeric string under this key, or Integer.parseInt throws
            // NumberFormatException; bits and channels stay at the fixed 16 and 1.
            int sampleRate = Integer.parseInt(configuration.get("preferred_sample_rate_key"));
            AudioConfig config = new AudioConfig(sampleRate, getBitsPerSample(), getChannels());
            setAudioConfig(config);
        }
    }

    @Override
    public int getBitsPerSample() {
        return BITS_PER_SAMPLE;
    }

    @Override
    public int getChannels() {
        return CHANNELS;
    }

    @Override
    public AbstractAudioSource.Quality getQuality() {
        return AbstractAudioSource.Quality.MIC;
    }

    @Override
    public void release() {
        // Releasing goes through the parent's stop.
        super.stop();
    }

    @Override
    public AudioSourceFactory.Type getType() {
        return AudioSourceFactory.Type.GN_MIC;
    }

    @Override
    public boolean isAvailable() {
        // Availability is checked for the MIC source id returned by getAudioSource.
        return Utils.isAudioSourceAvailable(getAudioSource());
    }

    @Override
    public List<Integer> getSupportedSampleRates() {
        return SUPPORTED_SAMPLE_RATES;
    }
}
