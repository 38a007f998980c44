/*
 * Intercepts WebView navigation during Spotify sign-in and turns the redirect to the app's
 * callback url into a callback. An error query parameter produces onError with
 * SPOTIFY_ERROR_RESULT_CODE. Otherwise the token, expiry and state are read from the url fragment
 * and passed on as one response.
 */
package com.sonyericsson.trackid.musicprovider.spotify.api;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.StringUtils;

import java.util.Map;

public class SpotifyLoginWebViewClient extends WebViewClient {

    private final SpotifyApiWrapper.AuthorizationCallback mCallback;

    public SpotifyLoginWebViewClient(SpotifyApiWrapper.AuthorizationCallback callback) {
        mCallback = callback;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean isHandled;
        if (url.contains("trackid://callback")) {
            Log.d("Got a Spotify TrackID redirect with code");
            String error = Uri.parse(url).getQueryParameter("error");
            if (StringUtils.isNotBlank(error)) {
                Log.w("Got an error from Spotify with message: " + error);
                mCallback.onError(SpotifyApiWrapper.SPOTIFY_ERROR_RESULT_CODE);
            } else {
                // A key missing from the fragment comes back as null and is placed into the
                // response as null.
                Map<String, String> parameters = SpotifyCallbackUrlParser.getHashParameters(url);
                String token = parameters.get("access_token");
                String expiresIn = parameters.get("expires_in");
                String state = parameters.get("state");

                SpotifyAuthorizationResponse response = new SpotifyAuthorizationResponse(token, expiresIn, state);
                mCallback.onResult(response);
            }
            // Returning true stops the WebView from trying to load the custom-scheme redirect
            // itself.
            isHandled = true;
        } else {
            isHandled = super.shouldOverrideUrlLoading(view, url);
        }

        return isHandled;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Log.w("Could not connect to Spotify: " + description);
        // A page load failure forwards the WebView's error code, which SpotifyLoginActivity turns
        // into its result code.
        mCallback.onError(errorCode);
    }
}
