/*
 * Guards a background Spotify login with a timeout. When it runs, it reports a silent-refresh
 * failure to the token callback unless setLoginDone(true) was called first or the callback or the
 * WebView has already been garbage collected. The weak references keep this pending task from
 * holding either of them alive. failedBeforeTimeout then tells the owner whether that failure path
 * fired.
 */
package com.sonyericsson.trackid.musicprovider.spotify.api;

import android.webkit.WebView;

import com.velnenor.trackidcommon.analytics.GoogleAnalyticsTracker;
import com.velnenor.trackidcommon.util.Log;

import java.lang.ref.WeakReference;

public class SpotifyLoginAfterTimeoutRunnable implements Runnable {

    private WeakReference<SpotifyApiWrapper.TokenCallback> mTokenCallback;
    private WeakReference<WebView> mWebView;

    private boolean mIsLoginComplete = false;
    private boolean mFailedBeforeTimeoutReached = false;

    public SpotifyLoginAfterTimeoutRunnable(WebView webView, SpotifyApiWrapper.TokenCallback callback) {
        mWebView = new WeakReference<>(webView);
        mTokenCallback = new WeakReference<>(callback);
    }

    @Override
    public void run() {
        SpotifyApiWrapper.TokenCallback callback = mTokenCallback.get();
        WebView webView = mWebView.get();

        if (callback != null && webView != null && !this.mIsLoginComplete) {
            GoogleAnalyticsTracker.getInstance().trackEvent("TRACK ACTIONS",
                    "SPOTIFY BACKGROUND LOGIN TIMED OUT", null);
            this.mFailedBeforeTimeoutReached = true;

            callback.onFailedToRefreshTokenSilently();
        } else if (this.mIsLoginComplete) {
            Log.d("The background login had already completed. Will not do anything.");
        } else if (callback == null) {
            Log.d("Fragment was null. Will not do anything.");
        } else {
            Log.d("The web view was null. Will not do anything.");
        }
    }

    public void setLoginDone(boolean isLoginComplete) {
        this.mIsLoginComplete = isLoginComplete;
    }

    public boolean failedBeforeTimeout() {
        return this.mFailedBeforeTimeoutReached;
    }
}
