package com.velnenor.acr.sdk;

/**
 * Messages that are used for communication between the service with the Core ACR SDK functionality and its consumers.
 */
public enum Messages {

    /// Request a stop of the current recognition operation.
    MSG_STOP_SERVICE,

    /// Request for starting the initialization of the service.
    MSG_INIT_SERVICE,

    /// Messages from the Service that contains an intent.
    MSG_INTENT,

    /// Status of the activity of the Service.
    MSG_STATUS,

    /// Recognition result from the Service.
    MSG_RESULT,

    /// Errors that occurred during recognition operations.
    MSG_ERROR,

    /// Message with the intention to unregister a client/callback.
    MSG_CLIENT_UNREGISTER,

    /// Message from Service asking for audio to be started.
    MSG_START_AUDIO_SOURCE,

    /// Message from Service asking to stop the audio.
    MSG_STOP_AUDIO_SOURCE,

    /// Message from client. used to indicate on-going operation.
    MSG_IDENTIFY,

    /// Message to register a new service.
    MSG_SERVICE_REGISTER_ACTIVE,

    /// Message to register a new passive service.
    MSG_SERVICE_REGISTER_PASSIVE,
    
    /// Message from client to indicate that it should register callbacks.    
    MSG_CLIENT_REGISTER_ACTIVE,
    
    /// Message from client to indicate that it should register callbacks.
    MSG_CLIENT_REGISTER_PASSIVE;

    /**
     * Cached once because values() returns a new array on each call.
     */
    private static final Messages[] sIds = values();

    /**
     * A factory method to return a message from int representation; out of range values give MSG_INTENT.
     *
     * @param i the int representation of the enum type to convert to an enum Messages.
     * @return the message
     */
    public static Messages fromInteger(int i) {
        Messages messageToReturn = MSG_INTENT;
        // The int is the ordinal, so declaration order defines each code; inserting or reordering
        // constants changes what stored or sent ints mean. Example: 0 is MSG_STOP_SERVICE, 13 is
        // MSG_CLIENT_REGISTER_PASSIVE, and 14 or -1 give MSG_INTENT.
        if ((i >= 0) && (i < sIds.length)) {
            messageToReturn = sIds[i];
        }
        return messageToReturn;
    }
}
