package com.velnenor.acr.sdk.api;

/**
 * A callback listener to receive ack status and music identification results
 */
public interface IResultListener {
    /**
     * This function is called when the ACR SDK finished music identification.
     *
     * @param result
     *            Music identification result including track information.
     */
    void onResult(TrackingResult result);

    /**
     * This function is called when there is any change in the state of ACR SDK.
     *
     * @param status
     *            Indicate important state of the ACR SDK, debugging message, error behavior, ...
     */
    void onStatus(AcrStatus status);
}
