// Stand-in for the Deezer SDK (not available here): an error answered by the API.
package com.deezer.sdk.network.request.event;

public class DeezerError extends Exception {
    private final String mErrorType;

    public DeezerError(String message, String errorType) {
        super(message);
        mErrorType = errorType;
    }

    public String getErrorType() {
        return mErrorType;
    }
}
