package com.velnenor.acr.sdk;

import com.velnenor.acr.sdk.api.IAcrResult;

/**
 * Decorator interface that in addition to IAcrResult is an internal interface that exposes additional methods that
 * are internal used by the ACR SDK and should not be exposed to the developer using the SDK.
 */
public interface IInternalResult extends IAcrResult {

    /**
     * Set the start time when the fingerprint was started
     */
    void setFingerprintStarted(long time);

    /**
     * Sets the finish time when the fingerprint generation has ended
     */
    void setFingerprintGenerated(long time);

    /**
     * Sets the time when the sdk was ready to communicate with the server
     */
    void setConnectingTime(long time);

    /**
     * Get the total time that this recognition took (fingerprint and network)
     */
    long getTotalTime();

    /**
     * Get the time it takes for generating the fingerprint
     */
    long getFingerprintTime();

    /**
     * Get the time waiting for message to be sent to server
     */
    long getWaitTime();
}
