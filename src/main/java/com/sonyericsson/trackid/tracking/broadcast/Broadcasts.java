package com.sonyericsson.trackid.tracking.broadcast;

/**
 * Holds broadcast constants.
 *
 */
public class Broadcasts {

    /**
     * Recording was stopped.
     */
    public static final String ACTION_RECORDING_STOP = "com.velnenor.acr.ACTION_RECORDING_STOP";

    /**
     * A match was made.
     */
    public static final String ACTION_RECOGNITION_SUCCEED =
            "com.velnenor.acr.ACTION_RECOGNITION_SUCCEED";

    /**
     * No match was made.
     */
    public static final String ACTION_RECOGNITION_NO_MATCH =
            "com.velnenor.acr.ACTION_RECOGNITION_NO_MATCH";

    /**
     * Mic is busy.
     */
    public static final String ACTION_RECOGNITION_MIC_BUSY =
            "com.velnenor.acr.ACTION_RECOGNITION_MIC_BUSY";

    /**
     * When there is no network and tracking can't proceed.
     *
     */
    public static final String ACTION_RECOGNITION_PENDING_SEARCH =
            "com.velnenor.acr.ACTION_NO_NETWORK";
    /**
     * Tracking was cancelled.
     */
    public static final String ACTION_RECOGNITION_CANCELED =
            "com.velnenor.acr.ACTION_RECOGNITION_CANCELED";

    /**
     * Decibel level update.
     */
    public static final String ACTION_DECIBEL_LEVEL = "com.velnenor.acr.EXTRA_DB";

    /**
     * Listening for music.
     */
    public static final String ACTION_AUDIO_LISTENING =
            "com.velnenor.acr.ACTION_AUDIO_LISTENING";

    /**
     * Querying ixdavan.
     */
    public static final String ACTION_IXDAVAN_SERVER_LOOKUP =
            "com.velnenor.acr.ACTION_IXDAVAN_SERVER_LOOKUP";

    /**
     * Network connection is slow.
     */
    public static final String ACTION_SLOW_INTERNET =
            "com.velnenor.acr.ACTION_SLOW_INTERNET";

    /**
     * Ixdavan communication was prevented.
     */
    public static final String ACTION_IXDAVAN_COMMUNICATION_PREVENTED =
            "com.velnenor.acr.ACTION_IXDAVAN_COMMUNICATION_PREVENTED";

    /**
     * Key with result extra.
     */
    public static final String EXTRA_RESULT = "result";

    /**
     * Broadcast sent when the recognition failed with an error of the SDK (no audio).
     */
    public static final String ACTION_RECOGNITION_ERROR =
            "com.velnenor.acr.ACTION_RECOGNITION_ERROR";

    /**
     * Key with decibel level extra.
     */
    public static final String EXTRA_DECIBEL = "dB";

    /**
     * Collection of all broadcasts.
     */
    public static final String[] ALL = {
            ACTION_RECORDING_STOP,
            ACTION_RECOGNITION_SUCCEED,
            ACTION_RECOGNITION_NO_MATCH,
            ACTION_RECOGNITION_MIC_BUSY,
            ACTION_RECOGNITION_PENDING_SEARCH,
            ACTION_RECOGNITION_CANCELED,
            ACTION_DECIBEL_LEVEL,
            ACTION_AUDIO_LISTENING,
            ACTION_IXDAVAN_SERVER_LOOKUP,
            ACTION_SLOW_INTERNET,
            ACTION_IXDAVAN_COMMUNICATION_PREVENTED,
            ACTION_RECOGNITION_ERROR,
    };
}
