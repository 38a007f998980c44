package com.velnenor.acr.sdk;

/**
 * Service state, the possible states the {@link AcrService} can be in at any given time.
 */
public enum States {
    /**
     * Service is idle.
     */
    IDLE,
    /**
     * Service is recording.
     */
    RECORDING,
    /**
     * Service has recorded enough data and is about to start fingerprinting
     */
    TRIGGERED,
    /**
     * Service has recorded enough data to send to GN for fingerprinting but is waiting for GN to
     * transition to fingerprinting.
     */
    PENDING_FINGERPRINTING,
    /**
     * Service is sending fingerprint to GN.
     */
    FINGERPRINTING,
    /**
     * Service is throttled for a while. Meaning that no recording will be
     * done and fingerprints will not be sent to GN.
     */
    THROTTLED,
    /**
     * No recording can be done on this device, for example when it has no
     * microphone
     */
    NOT_AVAILABLE,
    /**
     * Initial state
     */
    UNINITIALIZED
}
