package com.velnenor.acr.sdk;

import android.content.Context;
import android.os.Messenger;

import com.velnenor.acr.sdk.api.audiosource.AudioSourceListener;

/**
 * A recognition SDK run by the AcrService: it gets the audio of the service's audio source,
 * identifies on request and reports its state and results to the service's clients.
 */
public interface ISdk extends AudioSourceListener, IResultProducer {

    /**
     * Prepares the SDK for identification.
     *
     * @param context the service context
     * @throws Exception when the SDK could not be set up
     */
    void init(Context context) throws Exception;

    /**
     * Starts an identification: of the fingerprint when given, else of the recorded audio.
     */
    void identify(byte[] fingerprint);

    /**
     * Cancels the identification in progress; its result is not sent.
     */
    void cancelIdentification();

    /**
     * Reports an error to the service.
     */
    void onError(Exception e);

    /**
     * Frees the SDK's resources; it is not used after this.
     */
    void release();

    /**
     * Drops the audio buffered so far.
     */
    void releaseBuffer();

    /**
     * Sets the accuracy mode (-1 speed, 0 default, 1 accuracy).
     */
    void setMode(int mode);

    /**
     * @return the messenger through which the SDK gets the service's messages.
     */
    Messenger getMessenger();

    /**
     * @return the current state of the SDK.
     */
    States getCurrentState();
}
