// Stand-in for the recognition SDK's (manager API) exception (SDK not available here): an error code and description.
package com.ixdavan.gnsdk.Manager;

public class GnException extends Exception {

    /** Error code of an exception raised with a description only. */
    public static final int ERROR_GENERAL = 0x90800000;

    private final int mError;

    public GnException(String description) {
        this(ERROR_GENERAL, description);
    }

    public GnException(int error, String description) {
        super(description);
        mError = error;
    }

    public int getError() {
        return mError;
    }
}
