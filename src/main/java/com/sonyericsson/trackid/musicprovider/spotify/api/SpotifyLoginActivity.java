/*
 * Runs the Spotify sign-in page inside a WebView and saves the access token it returns. onCreate
 * builds an authorization url carrying a fresh state value and loads it. SpotifyLoginWebViewClient
 * watches the redirects and calls back onResult or onError on this activity. A response whose
 * state matches is stored through SpotifyTokenSharedPreferenceUtils and the activity finishes with
 * RESULT_OK, which the caller reads as a successful login.
 */
package com.sonyericsson.trackid.musicprovider.spotify.api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.SystemBarsUtil;
import com.velnenor.trackidcommon.analytics.GoogleAnalyticsTracker;
import com.velnenor.trackidcommon.util.Log;

public class SpotifyLoginActivity extends Activity implements SpotifyApiWrapper.AuthorizationCallback {

    private static final String GOOGLE_ANALYTICS_SCREEN_NAME = "Login to Spotify";
    private static final String GOOGLE_ANALYTICS_SCREEN_NAME_CANCEL = "Cancel login to Spotify";
    // State sent with the authorization request; the response must carry the same value.
    private String mState;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.spotify_login_web_view);

        setTitle("");

        // The state is kept in a field because the response arrives later in onResult and must be
        // compared against it.
        mState = SpotifyApiWrapper.getState();
        String url = SpotifyApiWrapper.buildAuthorizationUrl(mState);
        Log.d("Loading url " + url);

        WebView webView = (WebView) findViewById(R.id.spotify_login_web_view);
        View rootView = Find.view(this, R.id.spotify_login_root);
        SystemBarsUtil.addStatusBarTopPadding(rootView);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new SpotifyLoginWebViewClient(this));
        webView.loadUrl(url);
    }

    @Override
    public void onResult(SpotifyAuthorizationResponse response) {
        // A response carrying a different state is ignored completely: no token is saved, no
        // result is set and the activity stays open.
        if (response.getState().equals(mState)) {
            Log.d("Got authorization response.");
            // The creation time is taken at this moment, so SpotifyToken.isExpired measures the
            // lifetime from when the response arrived.
            SpotifyToken spotifyToken = new SpotifyToken(response.getToken(),
                    response.getExpiresIn(), System.currentTimeMillis());
            SpotifyTokenSharedPreferenceUtils.writeToken(spotifyToken);

            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onError(int errorCode) {
        Log.e("Got an error when requesting token: " + errorCode);
        Intent intent = new Intent();
        String errorMessage = "Network error when communicating with Spotify. Http status was: " + errorCode;
        intent.putExtra("errorMessage", errorMessage);
        // The error code itself becomes the result code, unless it would read as success.
        setResult(errorCode == Activity.RESULT_OK ? Activity.RESULT_CANCELED : errorCode, intent);
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Tracking entered screen using Google Analytics
        GoogleAnalyticsTracker.getInstance().trackScreenView(GOOGLE_ANALYTICS_SCREEN_NAME);
    }

    /**
     * Cancel button pressed.
     * Track cancellation with Google Analytics.
     */
    @Override
    public void onBackPressed() {
        // super finishes the activity with no setResult call, so the caller receives
        // RESULT_CANCELED and treats the login as failed.
        super.onBackPressed();

        // Tracking cancel screen using Google Analytics
        GoogleAnalyticsTracker.getInstance().trackScreenView(GOOGLE_ANALYTICS_SCREEN_NAME_CANCEL);
    }

}
