/*
 * Intercepts WebView navigation during Spotify login: a redirect to the app's callback scheme is
 * consumed and turned into either an error or an authorization response built from the token,
 * expiry and state in the URL's hash parameters. Any other URL gets default WebView handling, and
 * page load failures reach the same callback as errors.
 */
package com.sonyericsson.trackid.spotify.api;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.StringUtils;

import java.util.Map;

/**
 * {@link android.webkit.WebViewClient} for the Spotify Web View.
 */
public class SpotifyLoginWebViewClient extends WebViewClient {
    private static final String TAG = SpotifyLoginWebViewClient.class.getSimpleName();
    private final SpotifyApiWrapper.AuthorizationCallback mCallback;

    /**
     * Default {@link android.webkit.WebViewClient}.
     * @param callback the callback to send the received respond back to.
     */
    public SpotifyLoginWebViewClient(SpotifyApiWrapper.AuthorizationCallback callback) {
        mCallback = callback;
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        boolean consumesEvent;
        // Uses contains, so the callback text may appear anywhere in the URL.
        if (url.contains("trackid://callback")) {
            consumesEvent = true;
            Log.d(TAG, "Got a Spotify TrackID redirect with code");
            final String errorMessage = Uri.parse(url).getQueryParameter("error");
            // The error is read from the query string before the hash is parsed; a fixed code 2 is
            // sent rather than a WebView error code.
            if (StringUtils.isNotBlank(errorMessage)) {
                Log.w(TAG, "Got an error from Spotify with message: " + errorMessage);
                mCallback.onError(2);
            } else {
                Map<String, String> parameters
                        = SpotifyCallbackUrlParser.getHashParameters(url);
                // A key absent from the map yields null, which is passed on unchanged into the
                // response.
                String token = parameters.get("access_token");
                String expiresIn = parameters.get("expires_in");
                String state = parameters.get("state");
                mCallback.onResult(new SpotifyAuthorizationResponse(token, expiresIn, state));
            }
        } else {
            consumesEvent = super.shouldOverrideUrlLoading(view, url);
        }
        return consumesEvent;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Log.w(TAG, "Could not connect to Spotify: " + description);
        // The WebView's own error code is forwarded as is.
        mCallback.onError(errorCode);
    }
}
