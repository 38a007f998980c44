// Stand-in for the Deezer SDK (not available here): request result as model objects (DeezerConnect hands them to onResult).
package com.deezer.sdk.network.request.event;

public abstract class JsonRequestListener implements RequestListener {
    public abstract void onResult(Object result, Object requestId);

    public abstract void onUnparsedResult(String response, Object requestId);

    @Override
    public void onComplete(String response, Object requestId) {
        onUnparsedResult(response, requestId);
    }
}
