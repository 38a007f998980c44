// Stand-in for the Deezer SDK (not available here): result of a request.
package com.deezer.sdk.network.request.event;

public interface RequestListener {
    void onComplete(String response, Object requestId);

    void onException(Exception exception, Object requestId);
}
