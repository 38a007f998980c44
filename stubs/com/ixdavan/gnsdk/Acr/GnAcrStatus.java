// Stand-in for the recognition SDK's ACR status (SDK not available here): what the ACR did, with a message, a value and, for errors, the error code.
package com.ixdavan.gnsdk.Acr;

public class GnAcrStatus {

    public enum GnAcrStatusType {
        Silence(1), ManualLookupStarted(2), ManualLookupComplete(3), Error(4);

        private final int mCode;

        GnAcrStatusType(int code) {
            mCode = code;
        }

        /** The SDK's number of the status. */
        public int getCode() {
            return mCode;
        }
    }

    private final GnAcrStatusType mStatusType;
    private final String mMessage;
    private final double mValue;
    private final int mErrorCode;

    GnAcrStatus(GnAcrStatusType statusType, String message, double value, int errorCode) {
        mStatusType = statusType;
        mMessage = message;
        mValue = value;
        mErrorCode = errorCode;
    }

    public GnAcrStatusType getStatusType() {
        return mStatusType;
    }

    public String getMessage() {
        return mMessage;
    }

    public double getValue() {
        return mValue;
    }

    /** @return the error code of an Error status, else 0. */
    public int getErrorCode() {
        return mErrorCode;
    }
}
