// Stand-in for the Facebook SDK (not available here): no Graph server; a request succeeds on the main thread with no error.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class GraphRequest {
    private final GraphJSONObjectCallback mCallback;

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(GraphJSONObjectCallback callback) {
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(callback);
    }

    public void setParameters(Bundle parameters) {
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mCallback.onCompleted(new JSONObject(), new GraphResponse(null));
            }
        });
    }
}
