package com.velnenor.acr.sdk.api;

/**
 * Extending IResultListener lets the client itself receive onStatus and onResult and pass them on
 * to the listener given at registration.
 */
public interface IAcrServiceClient extends IResultListener {

    /**
     * Register the client for callbacks from the service.
     *
     * @param listener
     *            A listener to be invoked when the SDK issues callbacks.
     */
    public void registerResultListener(IResultListener listener);

    /**
     * Register the client for callbacks from the service.
     */
    public void registerResultListener();

    /**
     * Unregister the client from receiving callbacks.
     */
    public void unregisterResultListener();

    /**
     * Gets called when the client has been registered.
     */
    public void onRegistered();

    /**
     * Requests an identification to be made.
     */
    public void identify();

    /**
     * Called if an error would occur.
     *
     * @param ex
     *            An exception containing information about the problem.
     */
    public void onError(Exception ex);

    public void setProperty(String key, String value);
}
