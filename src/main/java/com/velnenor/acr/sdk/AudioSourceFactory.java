package com.velnenor.acr.sdk;

import android.content.Context;
import android.media.MediaRecorder;

import com.velnenor.acr.sdk.api.audiosource.AudioSourceException;
import com.velnenor.acr.sdk.api.audiosource.AudioSourceListener;
import com.velnenor.acr.sdk.audiosources.A3AudioSource;
import com.velnenor.acr.sdk.audiosources.BrooksAudioSource;
import com.velnenor.acr.sdk.util.SampleSizeCalculator;
import com.velnenor.trackidcommon.util.ListUtils;
import com.velnenor.trackidcommon.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Factory to get an audiosource of the type that is needed.
 *
 */
public class AudioSourceFactory {

    /**
     * The constant names are also the strings create(String, String) accepts, so renaming one
     * changes which inputs parse.
     */
    public static enum Type {
        GN_MIC, FM_RADIO, BROOKS, A3
    }

    private static final String TAG = AudioSourceFactory.class.getSimpleName();
    private String mBluetoothAddress;
    private final Context mContext;
    /**
     * Held by reference and read on every event, so later changes the caller makes to this list
     * change who is notified; it must not be null once events arrive.
     */
    private List<AudioSourceListener> mAudioSourceListeners;
    private final int mPreferredSampleRate;

    /**
     * Instantiates a new audio source factory.
     *
     * @param context the context
     * @param audioSourceListeners the audio source listeners
     * @param preferredSampleRate the preferred sample rate
     */
    public AudioSourceFactory(Context context, List<AudioSourceListener> audioSourceListeners, int preferredSampleRate) {
        Log.d(TAG, "Creating AudioSourceFactory with listeners:");
        ListUtils.print(audioSourceListeners);
        mContext = context;
        mAudioSourceListeners = audioSourceListeners;
        mPreferredSampleRate = preferredSampleRate;
    }

    /**
     * Gets an audio source of the type specified by the String input.
     *
     * @param type the type
     * @param bluetoothAddress the bluetooth address
     * @return an audio source of the specified type
     */
    public InternalAbstractAudioSource create(String type, String bluetoothAddress) {
        mBluetoothAddress = bluetoothAddress;
        // Type.valueOf needs the exact constant name, such as "FM_RADIO"; any other string throws
        // IllegalArgumentException and null throws NullPointerException.
        return this.create(Type.valueOf(type));
    }

    /**
     * Gets an audio source of the specified type.
     *
     * @param type the type
     * @return an audio source of the specified type
     */
    public InternalAbstractAudioSource create(Type type) {
        InternalAbstractAudioSource internalAudioSource = null;
        // Each source gets its own fan-out listener, which forwards every callback to all factory
        // listeners in list order.
        AudioSourceListener audioListener = getAudioSourceListener();
        // A null type returns null and nothing is configured.
        if (type != null) {
            switch (type) {
                // default sits on GN_MIC, so any type without its own case gets a microphone
                // source.
                default:
                case GN_MIC:
                    internalAudioSource = createAcrAudioSource(audioListener);
                    break;
                case FM_RADIO:
                    internalAudioSource = createRadioAudioSource(audioListener);
                    break;
                case BROOKS:
                    internalAudioSource = createBrooksAudioSource(audioListener);
                    break;
                case A3:
                    internalAudioSource = createA3AudioSource(audioListener);
                    break;
            }
            Log.d(TAG, "Configuring audio source of type: " + type);
            // Configuration runs only after the listener is attached to the new source.
            configureAudioSource(internalAudioSource);
        }
        return internalAudioSource;
    }

    /**
     * Instantiates a new acr audio source.
     *
     * @param listener the listener
     * @return the acr audio source
     */
    private AcrAudioSource createAcrAudioSource(AudioSourceListener listener) {
        Log.d(TAG, "Creating acr audio source with listener: " + listener);
        // This picks a rate from the class-level list before the instance exists;
        // configureAudioSource later picks again from the instance's own list.
        int preferredSampleRate = getPreferredSampleRate(AcrAudioSource.SUPPORTED_SAMPLE_RATES);
        AcrAudioSource acrAudioSource = new AcrAudioSource(mContext, preferredSampleRate);
        acrAudioSource.setListener(listener);
        return acrAudioSource;
    }

    /**
     * Instantiates a new radio audio source.
     *
     * @param listener the listener
     * @return the radio audio source
     */
    private RadioAudioSource createRadioAudioSource(AudioSourceListener listener) {
        RadioAudioSource radioAudioSource = new RadioAudioSource(mContext);
        radioAudioSource.setListener(listener);
        return radioAudioSource;
    }

    /**
     * Instantiates a new watch audio source: the audio the watch records arrives in broadcasts.
     * The wrapper does not pass its listener on, so the listener is set on the source itself.
     *
     * @param listener the listener
     * @return the watch audio source
     */
    private InternalAbstractAudioSource createBrooksAudioSource(AudioSourceListener listener) {
        BrooksAudioSource brooksAudioSource = new BrooksAudioSource(mContext);
        brooksAudioSource.setListener(listener);
        return InternalAbstractAudioSource.wrap(mContext, brooksAudioSource, Type.BROOKS,
                MediaRecorder.AudioSource.DEFAULT);
    }

    /**
     * Instantiates a new band audio source: the microphone of the band at the Bluetooth address
     * given to create(String, String).
     *
     * @param listener the listener
     * @return the band audio source
     */
    private InternalAbstractAudioSource createA3AudioSource(AudioSourceListener listener) {
        A3AudioSource a3AudioSource = new A3AudioSource(mContext, mBluetoothAddress);
        a3AudioSource.setListener(listener);
        return InternalAbstractAudioSource.wrap(mContext, a3AudioSource, Type.A3,
                MediaRecorder.AudioSource.MIC);
    }

    /**
     * Gets the AudioSourceListener that lets you propagate changes to all listeners provided when the factory was created.
     *
     * @return the audio source listener
     */
    private AudioSourceListener getAudioSourceListener() {
        return new AudioSourceListener() {
            @Override
            public void onAudioBytesAvailable(byte[] audioBytes) {
                for (AudioSourceListener listener : mAudioSourceListeners) {
                    listener.onAudioBytesAvailable(audioBytes);
                }
            }

            @Override
            public void onStartRecording() {
                Log.d(TAG, "AudioSource : onStartRecording");
                for (AudioSourceListener listener : mAudioSourceListeners) {
                    listener.onStartRecording();
                }
            }

            @Override
            public void onStopRecording() {
                Log.d(TAG, "AudioSource : onStopRecording");
                for (AudioSourceListener listener : mAudioSourceListeners) {
                    listener.onStopRecording();
                }
            }

            @Override
            public void onError(AudioSourceException e) {
                Log.d(TAG, "AudioSource : onError");
                for (AudioSourceListener listener : mAudioSourceListeners) {
                    listener.onError(e);
                }
            }
        };
    }

    /**
     * Configures the internal audio source with its block sizes and sample rate.
     *
     * @param internalAudioSource
     *            the internal ACR audio source
     */
    private void configureAudioSource(InternalAbstractAudioSource internalAudioSource) {
        Map<String, String> configuration = new HashMap<String, String>();
        List<Integer> supportedSampleRates = internalAudioSource.getSupportedSampleRates();
        Log.d(TAG, "Supported sample rates: " + supportedSampleRates);
        int sampleRate = getPreferredSampleRate(supportedSampleRates);
        int channels = internalAudioSource.getChannels();
        int bitsPerSample = internalAudioSource.getBitsPerSample();
        Log.d(TAG, "Sample rate = " + sampleRate + ", channels = " + channels + " bitsPerSample = " + bitsPerSample);
        // Both block sizes depend on the chosen rate, sample width and channel count, so all three
        // must be read first.
        String oneBlock = String.valueOf(SampleSizeCalculator.calculateSampleSize(1, sampleRate, bitsPerSample,
                channels));
        String twoBlocks = String.valueOf(SampleSizeCalculator.calculateSampleSize(2, sampleRate, bitsPerSample,
                channels));
        configuration.put("one_block_audio_key", oneBlock);
        configuration.put("two_blocks_audio_key", twoBlocks);
        configuration.put("preferred_sample_rate_key", String.valueOf(sampleRate));
        // A failed configure is only logged, so create still returns the source, unconfigured.
        try {
            internalAudioSource.configure(configuration);
        } catch (AudioSourceException e) {
            Log.w(TAG, "Failed to configure internalAudioSource " + e);
        }
    }

    /**
     * Gets the preferred sample rate from a list of supported sample rates.
     *
     * @param supportedSampleRates the supported sample rates
     * @return the preferred sample rate
     */
    private int getPreferredSampleRate(List<Integer> supportedSampleRates) {
        // Null or empty list gives 0. An exact match returns the preferred rate. Otherwise the
        // result is the last rate below the preferred one before the first rate at or above it,
        // which assumes ascending order. Example: 8000, 16000, 44100 with preferred 22050 gives
        // 16000; 16000, 44100 with preferred 11025 gives 0.
        int sampleRate = 0;
        if (supportedSampleRates != null && supportedSampleRates.size() > 0) {
            if (supportedSampleRates.contains(mPreferredSampleRate)) {
                sampleRate = mPreferredSampleRate;
            } else {
                for (int rate : supportedSampleRates) {
                    if (rate < mPreferredSampleRate) {
                        sampleRate = rate;
                    } else {
                        break;
                    }
                }
            }
        }
        return sampleRate;
    }
}
