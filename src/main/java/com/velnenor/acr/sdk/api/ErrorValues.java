package com.velnenor.acr.sdk.api;

/**
 * Error values that may be received in an onError() callback.
 */
public enum ErrorValues {
    /**
     * Indicates that the network connection has been lost.
     */
    NoNetwork,

    /**
     * Indicates that the microphone has been lost.
     */
    NoMicrophone,

    /**
     * Indicates that something went wrong and that it is new.
     */
    Unknown;

    /**
     * This maps a constant's ordinal back to the constant. Any other value, including a negative
     * one, gives Unknown, and reordering the constants changes these codes.
     */
    public static ErrorValues fromInteger(int errorVal) {
        if (errorVal == NoNetwork.ordinal()) {
            return NoNetwork;
        } else if (errorVal == NoMicrophone.ordinal()) {
            return NoMicrophone;
        }

        return Unknown;
    }
}
