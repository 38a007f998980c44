package com.velnenor.acr.sdk;

/**
 * Interface used by clients of the SDK is order to receive recorded data.
 */
public interface IRecordingListener {
    /**
     * Called when data is recorded and available.
     *
     * @param data A byte buffer with the data.
     */
    void dataReady(byte[] data);

    /**
     * Called when an error occurs during recording.
     *
     * @param error Error message describing what went wrong.
     */
    void error(String error);
}
