// Stand-in for the Deezer SDK (not available here): names one call on the user's library.
package com.deezer.sdk.network.request;

public class DeezerRequest {
    public final String method;
    public final Object[] args;

    DeezerRequest(String method, Object... args) {
        this.method = method;
        this.args = args;
    }
}
