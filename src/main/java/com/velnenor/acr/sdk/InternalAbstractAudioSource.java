package com.velnenor.acr.sdk;

import android.content.Context;

import com.velnenor.acr.sdk.api.audiosource.AbstractAudioSource;
import com.velnenor.acr.sdk.api.audiosource.AudioSourceException;
import com.velnenor.acr.sdk.api.audiosource.AudioSourceListener;

import java.util.List;
import java.util.Map;

/**
 * The Interface InternalAbstractAudioSource defines the internal AcrSDK interfaces that is used in the ACR Service.
 *
 */
public abstract class InternalAbstractAudioSource extends AbstractAudioSource {

    /**
     * Gets the audio source type. This type could be used in the sdk to identify an audio source.
     *
     * @return the audio source
     */
    public abstract AudioSourceFactory.Type getType();

    /**
     * Gets the audio source constant.
     *
     * @return the audio source as an integer
     */
    public abstract int getAudioSource();

    /**
     * Instantiates a new internal abstract audio source.
     *
     * @param context the context
     */
    protected InternalAbstractAudioSource(Context context) {
        super(context);
    }

    /**
     * Instantiates a new internal abstract audio source with a listener.
     *
     * @param context the context
     * @param listener the listener
     */
    protected InternalAbstractAudioSource(Context context, AudioSourceListener listener) {
        super(context);
        // The listener is set only after the base constructor has run.
        setListener(listener);
    }

    /**
     * Wraps a normal abstract audio element to fulfill the internal audio source interfaces
     *
     * @param context the context
     * @param delegate the delegate
     * @param type the type
     * @param audioSourceInt the audio source
     * @return the internal abstract audio source
     */
    public static InternalAbstractAudioSource wrap(Context context, final AbstractAudioSource delegate, final AudioSourceFactory.Type type, final int audioSourceInt) {
        // Type and audio source constant are fixed at wrap time and never read from the delegate.
        // setListener is not overridden, so a listener set on the wrapper is not passed to the
        // delegate.
        return new InternalAbstractAudioSource(context) {

            @Override
            public int getAudioSource() {
                return audioSourceInt;
            }

            @Override
            public void configure(Map<String, String> config) throws AudioSourceException {
                // A null delegate is allowed: commands do nothing, and queries return 0, false,
                // MIC quality or null. Exceptions from the delegate pass through unchanged.
                if (delegate != null) {
                    delegate.configure(config);
                }
            }

            @Override
            public void start() throws AudioSourceException {
                if (delegate != null) {
                    delegate.start();
                }
            }

            @Override
            public void stop() {
                if (delegate != null) {
                    delegate.stop();
                }
            }

            @Override
            public long recordingStartTime() {
                return delegate != null ? delegate.recordingStartTime() : 0;
            }

            @Override
            public boolean isRecording() {
                return delegate != null ? delegate.isRecording() : false;
            }

            @Override
            public int getSampleRate() {
                return delegate != null ? delegate.getSampleRate() : 0;
            }

            @Override
            public int getBitsPerSample() {
                return delegate != null ? delegate.getBitsPerSample() : 0;
            }

            @Override
            public int getChannels() {
                return delegate != null ? delegate.getChannels() : 0;
            }

            @Override
            public AbstractAudioSource.Quality getQuality() {
                return delegate != null ? delegate.getQuality() : AbstractAudioSource.Quality.MIC;
            }

            @Override
            public void release() {
                if (delegate != null) {
                    delegate.release();
                }
            }

            @Override
            public AudioSourceFactory.Type getType() {
                return type;
            }

            @Override
            public boolean isAvailable() {
                return delegate != null ? delegate.isAvailable() : false;
            }

            @Override
            public List<Integer> getSupportedSampleRates() {
                // With a null delegate this returns null, and AudioSourceFactory then chooses
                // sample rate 0.
                return delegate != null ? delegate.getSupportedSampleRates() : null;
            }
        };
    }
}
