package com.velnenor.acr.sdk;

/**
 * This class is used to hold information about a silence event.
 */
public class SilenceStatus extends SdkStatus {

    public SilenceStatus() {
        // Fixed code and type with an empty message and value -1. It carries no other data.
        super(-13, 6, "", -1);
    }
}
