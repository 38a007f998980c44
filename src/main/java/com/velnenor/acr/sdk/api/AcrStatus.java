package com.velnenor.acr.sdk.api;

/**
 * Most, if not all events, that occur in the SDK invokes the onStatus callback. This interface
 * defines most if not all the different status values that may be passed and their integer codes
 * used in the AcrStatus object.
 */
public interface AcrStatus {

    /**
     * Status type indicating auditory classification.
     */
    public static final int STATUS_TYPE_AUDIO_CLASSIFICATION = 1;

    /**
     * Status type indicating operations.
     */
    public static final int STATUS_TYPE_OPERATIONS = 2;

    /**
     * Status type indicating mode of the SDK.
     */
    public static final int STATUS_TYPE_MODE = 3;

    /**
     * Status type indicating error has occured.
     */
    public static final int STATUS_TYPE_ERROR = 4;

    /**
     * Status type containing debugging information.
     */
    public static final int STATUS_TYPE_DEBUG = 5;

    /**
     * Status type containing state information.
     */
    public static final int STATUS_TYPE_STATE = 6;

    /**
     * Status type indicating the ratio of silence/non-silence in the audio that is being
     * processed.
     */
    public static final int STATUS_TYPE_AUDIO_SILENCE_RATIO = 7;

    /**
     * Indicates that a Ixdavan error durring identification has occured.
     */
    public static final int GN_SDK_ERROR = -15;

    /**
     * State indicating the initial state of the recognition engine.
     */
    public static final int RECOGNITION_INITIAL_STATE = -14;

    /**
     * State indicating that silence has been detected in the audio.
     */
    public static final int SILENCE = -13;

    /**
     * State indicating that the engine has transitioned between different states.
     */
    public static final int RECOGNITION_STATE_CHANGE = -12;

    /**
     * State indicating that the SDK service is shutting down.
     */
    public static final int STOPPING_SERVICE = -11;

    /**
     * State indicating how much input volume that is available is being used.
     */
    public static final int VOLUME = -9;

    /**
     * State indicating that the Network is waiting.
     */
    public static final int WAITING_FOR_NETWORK = -8;

    /**
     * State indicating that the microphone is waiting for the client app.
     */
    public static final int WAITING_FOR_MICROPHONE = -5;

    /**
     * Get the message explaining the status.
     *
     * @return A text containing a message explaining the status.
     */
    public String getMessage();

    /**
     * Get the value associated with the status.
     *
     * @return The status value. For error events this will be the integer value of the
     *         error code. For recognized auditory events this may be the tracking sensitivity,
     *         etc.
     */
    public double getValue();

    /**
     * Get the type of the status.
     *
     * @return The status type.
     */
    public int getStatusType();

    /**
     * Get the actual status code.
     *
     * @return The status code.
     */
    public int getStatusCode();
}
