// Stand-in for the Facebook SDK (not available here): Graph error; the stand-in Graph never sends one.
package com.facebook;

public final class FacebookRequestError {
    private final int mErrorCode;
    private final int mSubErrorCode;
    private final String mErrorMessage;

    public FacebookRequestError(int errorCode, int subErrorCode, String errorMessage) {
        mErrorCode = errorCode;
        mSubErrorCode = subErrorCode;
        mErrorMessage = errorMessage;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public int getSubErrorCode() {
        return mSubErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
