package com.velnenor.acr.sdk;

/**
 * Specialized class for start reporting an error, in this case for a network failing for sending the fingerprint or
 * it's not valid response.
 */
public class NetworkErrorResult extends ResultWrapper {

    /**
     * Stored as passed and returned as the same array reference.
     */
    private byte[] fingerprint;

    /**
     * Construct a NetworkErrorResult that will just contain error information and the fingerprint that could not
     * be sent.
     *
     * @param fingerprint
     *         the fingerprint that was generated
     */
    public NetworkErrorResult(byte[] fingerprint) {
        // Every other value comes from the ResultWrapper defaults, so this is never a match.
        this.fingerprint = fingerprint;
    }

    @Override
    public boolean isNetworkError() {
        return true;
    }

    @Override
    public byte[] getFingerprint() {
        return fingerprint;
    }
}
