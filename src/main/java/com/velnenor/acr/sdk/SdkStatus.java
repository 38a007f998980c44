package com.velnenor.acr.sdk;

import com.velnenor.acr.sdk.api.AcrStatus;

/**
 * This class is a concrete implementation of AcrStatus.
 */
public class SdkStatus implements AcrStatus {

    /**
     * Set once in the constructor. No setters exist.
     */
    private int mStatusCode;
    private String mMessage;
    private double mValue;
    private int mStatusType;

    /**
     * Argument order is code, type, message, value. Subclasses pass fixed codes in that order.
     */
    public SdkStatus(final int statusCode, final int statusType, final String message, final double value) {
        mStatusCode = statusCode;
        mMessage = message;
        mValue = value;
        mStatusType = statusType;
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
