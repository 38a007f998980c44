/*
 * Recognition service states, covering setup, recording, stopping, and a missing microphone or
 * network.
 */
package com.velnenor.acr.sdk;

public enum AcrServiceStates {
    UNINITIALIZED,
    INITIALIZING,
    RECORDING,
    NOT_RECORDING,
    STOPPING,
    NO_MICROPHONE,
    NO_NETWORK
}
