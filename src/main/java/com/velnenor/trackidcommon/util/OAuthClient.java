package com.velnenor.trackidcommon.util;

/**
 * The OAuth clients the app signs in with.
 */
public enum OAuthClient {
    /**
     * The client used with the NPAM3 account manager.
     */
    NPAM3
}
