package com.velnenor.acr.sdk;

import com.velnenor.acr.sdk.api.AcrStatus;

/**
 * This class is used to hold information about a silence event.
 */
public class SilenceStatus extends SdkStatus {

    public SilenceStatus() {
        // Fixed code and type with an empty message and value -1. It carries no other data.
        super(AcrStatus.SILENCE, AcrStatus.STATUS_TYPE_STATE, "", -1);
    }
}
