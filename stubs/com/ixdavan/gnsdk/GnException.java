// Stand-in for the recognition SDK's exception (SDK not available here): an error code and description.
package com.ixdavan.gnsdk;

public class GnException extends Exception {

    private final long mErrorCode;
    private final String mErrorDescription;

    public GnException(long errorCode, String errorDescription) {
        super(errorDescription);
        mErrorCode = errorCode;
        mErrorDescription = errorDescription;
    }

    public long errorCode() {
        return mErrorCode;
    }

    public String errorDescription() {
        return mErrorDescription;
    }
}
