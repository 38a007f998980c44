package com.velnenor.trackid.brooks.service.recorder;

import java.util.Map;

/**
 *  Abstraction to be used to create new input sources for Listen Service.
 *
 */
public abstract class AbstractAudioSource {
    /**
     * Null until setListener is called; subclasses use it directly to deliver the recording
     * callbacks.
     */
    protected AudioSourceListener listener;

    /**
     *  Store the reference to the listener instance
     *  that receives the recording callbacks.
     *  If the listener passed as parameter is null,
     *  an {@link IllegalArgumentException} is thrown.
     */
    protected final void setListener(AudioSourceListener listener){
        // Null is rejected here, so setListener never stores null and a listener, once set, can be
        // called without a null check.
        if (listener == null){
            throw new IllegalArgumentException("'listener' MUST NOT be null");
        }
        this.listener = listener;
    }

    /**
     * Obtain the quality of the AudioSource's input.
     * Check {@link Quality} enumeration for
     * more details about the different types of Quality.
     * @return Quality of the audio recording
     */
    public abstract Quality getQuality();

    /**
     * Obtain the sample rate used at the recording.
     * @return Integer expressing the sample rate used
     * by this class.
     */
    public abstract int getSampleRate();

    /**
     * Check if a recording is running when this method is called.
     * @return True if a recording is already running, false otherwise.
     */
    public abstract boolean isRecording();

    /**
     * @return The domain specific channel count to be used for selecting correct fingerprinting source and setting.
     */
    public abstract int getChannels();

    /**
     * @return The domain specific bits sample count to be used for selecting correct fingerprinting source and setting.
     */
    public abstract int getBitsPerSample();

    /**
     * @return The domain specific recording startTime implementation.
     */
    public abstract long recordingStartTime();

    /**
     *  Starts the audio recording.
     *
     *  The audio processing should be done in a separated thread to avoid
     *  the application being frozen while processing the audio bytes.
     *  When the recording has started, {@link AudioSourceListener#onStartRecording()}
     *  should be called.
     *
     *  @throws AudioSourceException code is not defined
     */
    public abstract void start() throws AudioSourceException;

    /**
     * This method should gracefully stop a recording. This method MUST NOT throw an Exception of any type.
     * When the audio recording is finished, this class should call the {@link AudioSourceListener#onStopRecording()} method.
     * <p>
     * In case of any error happened during the process of stopping the recording, the {@link AudioSourceListener#onError(AudioSourceException)}
     * should be called with the correspondent {@link AudioSourceException}.
     */
    public abstract void stop();

    /**
     * This method should release any resource allocated by AudioSource instances. This method
     * MUST NOT throw an Exception of any type.
     */
    public abstract void release();

    /**
     *  Apply the given configuration to this {@link AbstractAudioSource}
     *
     *  @throws AudioSourceException when any parameter has invalid value
     *
     */
    public abstract void configure(Map<String, String> config) throws AudioSourceException;

    /**
     *   Possible types of quality used by given by {@link #getQuality()}
     *
     *   MIC indicates this input uses the microphone for receiving the sound.
     *   LINE indicates that the input is received externally (cable, bluetooth, etc) and does not use the microphone.
     *
     */
    public enum Quality {
        /**
         * Only these two values exist; a source reports exactly one of them through getQuality().
         */
        MIC,
        LINE
    }
}
