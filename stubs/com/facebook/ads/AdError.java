// Stand-in for Facebook Audience Network (not available here): load error; the stand-in never fails.
package com.facebook.ads;

public class AdError {
    private final int mErrorCode;

    public AdError(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
