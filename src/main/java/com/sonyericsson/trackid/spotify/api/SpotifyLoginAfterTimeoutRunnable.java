package com.sonyericsson.trackid.spotify.api;

import android.webkit.WebView;

import com.velnenor.trackidcommon.analytics.GoogleAnalyticsTracker;
import com.velnenor.trackidcommon.util.Log;

import java.lang.ref.WeakReference;

/**
 * Class to handle when log in to Spotify takes too long and we will timeout.
 */
public class SpotifyLoginAfterTimeoutRunnable implements Runnable {
    private static final String TAG = SpotifyLoginAfterTimeoutRunnable.class.getSimpleName();

    /**
     * Weak references so a pending timeout does not keep the web view or the callback alive once
     * their screen is gone.
     */
    private WeakReference<WebView> mWebView;
    private WeakReference<SpotifyApiWrapper.TokenCallback> mTokenCallback;
    private boolean mLoginDone = false;
    private boolean mFailedBeforeTimeoutReached = false;

    /**
     * Default Constructor.
     * @param webView the web view that tries to log in to Spotify.
     * @param tokenCallback the callback to send the refresh failed message to.
     */
    public SpotifyLoginAfterTimeoutRunnable(WebView webView,
            SpotifyApiWrapper.TokenCallback tokenCallback) {
        mWebView = new WeakReference<>(webView);
        mTokenCallback = new WeakReference<>(tokenCallback);
    }

    @Override
    public void run() {
        final SpotifyApiWrapper.TokenCallback tokenCallback = mTokenCallback.get();
        final WebView webView = mWebView.get();
        // Reports failure only while login is still pending and both referents survive; in every
        // other case it just logs.
        if (tokenCallback != null && webView != null && !mLoginDone) {
            GoogleAnalyticsTracker.getInstance().trackEvent("TRACK ACTIONS",
                    "SPOTIFY BACKGROUND LOGIN TIMED OUT", null);
            // Set only here, when the timeout fires before login finishes; callers read it through
            // failedBeforeTimeout().
            mFailedBeforeTimeoutReached = true;
            tokenCallback.onFailedToRefreshTokenSilently();
        } else {
            if (mLoginDone) {
                Log.d(TAG, "The background login had already completed. Will not do anything.");
            } else if (tokenCallback == null) {
                Log.d(TAG, "Fragment was null. Will not do anything.");
            } else {
                Log.d(TAG, "The web view was null. Will not do anything.");
            }
        }
    }

    /**
     * True if the login process is complete.
     * @param loginDone True if the login process is complete.
     */
    public void setLoginDone(boolean loginDone) {
        // Must be set to true before run() executes, or the failure callback still fires.
        mLoginDone = loginDone;
    }

    /**
     * True if we fail before the timeout.
     * @return True if we fail before the timeout.
     */
    public boolean failedBeforeTimeout() {
        return mFailedBeforeTimeoutReached;
    }
}
