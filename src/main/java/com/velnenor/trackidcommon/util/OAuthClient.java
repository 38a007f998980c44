package com.velnenor.trackidcommon.util;

/**
 * The OAuth clients the app signs in with.
 */
public enum OAuthClient {
    /**
     * The client used with the NPAM3 account manager. Its client data is not known here, so its
     * values are empty, like the recognition SDK's client ids.
     */
    NPAM3("", "", "", "");

    private final String mClientId;
    private final String mClientSecret;
    private final String mScope;
    private final String mRedirectUri;

    OAuthClient(String clientId, String clientSecret, String scope, String redirectUri) {
        mClientId = clientId;
        mClientSecret = clientSecret;
        mScope = scope;
        mRedirectUri = redirectUri;
    }

    public String getClientId() {
        return mClientId;
    }

    public String getClientSecret() {
        return mClientSecret;
    }

    public String getScope() {
        return mScope;
    }

    public String getRedirectUri() {
        return mRedirectUri;
    }
}
