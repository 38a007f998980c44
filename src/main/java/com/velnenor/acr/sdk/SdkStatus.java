/*
 * Converts status reports into the AcrStatus shape: one constructor stores the four fields
 * directly, and the other derives each of them from a GnAcrStatus through three static helpers
 * that all switch on the same status type. Once built, the values are only read back through the
 * getters and toString().
 */
package com.velnenor.acr.sdk;

import com.ixdavan.gnsdk.Acr.GnAcrStatus;
import com.velnenor.acr.sdk.api.AcrStatus;
import com.velnenor.acr.sdk.api.ErrorValues;

/**
 * This class is a concrete implementation of AcrStatus.
 */
public class SdkStatus implements AcrStatus {

    /**
     * A status code, which is either an AcrStatus constant or the SDK's own status-type code,
     * depending on how the object was built.
     */
    private int mStatusCode;
    private String mMessage;
    private double mValue;
    private int mStatusType;

    public SdkStatus(final int statusCode, final int statusType, final String message, final double value) {
        mStatusCode = statusCode;
        mMessage = message;
        mValue = value;
        mStatusType = statusType;
    }

    /**
     * A status of the SDK's ACR: silence as SILENCE, an error as GN_SDK_ERROR whose value tells a
     * failed server communication (NoNetwork) from other errors (Unknown), any other status as an
     * operation with the SDK's own (positive) status number.
     */
    public SdkStatus(final GnAcrStatus status) {
        // The fields are derived by static helpers because this(...) must be the first statement,
        // so nothing can be computed in the constructor body before the delegation.
        this(statusCode(status), statusType(status), status.getMessage(), statusValue(status));
    }

    private static int statusCode(GnAcrStatus status) {
        switch (status.getStatusType()) {
            case Silence:
                return AcrStatus.SILENCE;
            case Error:
                return AcrStatus.GN_SDK_ERROR;
            default:
                return status.getStatusType().getCode();
        }
    }

    /**
     * Silence is classed as audio classification rather than state, so it gets a different type
     * from SilenceStatus, which uses STATUS_TYPE_STATE.
     */
    private static int statusType(GnAcrStatus status) {
        switch (status.getStatusType()) {
            case Silence:
                return AcrStatus.STATUS_TYPE_AUDIO_CLASSIFICATION;
            case Error:
                return AcrStatus.STATUS_TYPE_ERROR;
            default:
                return AcrStatus.STATUS_TYPE_OPERATIONS;
        }
    }

    private static double statusValue(GnAcrStatus status) {
        if (status.getStatusType() == GnAcrStatus.GnAcrStatusType.Error) {
            // Only this one error code maps to NoNetwork; every other error code maps to Unknown.
            // The value stored is the enum's ordinal widened to a double, so reordering
            // ErrorValues changes what gets reported.
            return status.getErrorCode() == TvRecognitionEntourage.FAILED_TO_COMMUNICATE_WITH_SERVERS
                    ? ErrorValues.NoNetwork.ordinal() : ErrorValues.Unknown.ordinal();
        }
        // For statuses that are not errors, the SDK's own value is kept unchanged.
        return status.getValue();
    }

    @Override
    public int getStatusCode() {
        return mStatusCode;
    }

    @Override
    public int getStatusType() {
        return mStatusType;
    }

    @Override
    public double getValue() {
        return mValue;
    }

    @Override
    public String getMessage() {
        return mMessage;
    }

    @Override
    public String toString() {
        return "mStatusCode = " + mStatusCode + ", mStatusType = " + mStatusType + ", mMessage = " + mMessage
                + ", mValue = " + mValue;
    }
}
