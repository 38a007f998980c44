package com.sonyericsson.trackid;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The host's part of a WebView, which Robolectric doesn't load: fetches the page and, as a browser
 * does, offers a redirect to the WebViewClient before following it.
 */
@Implements(WebView.class)
public class HostWebView extends ShadowWebView {

    @RealObject
    private WebView mWebView;

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
                page.setInstanceFollowRedirects(false);
                String location = page.getHeaderField("Location");
                if (location != null && !getWebViewClient().shouldOverrideUrlLoading(mWebView, location)) {
                    mWebView.loadUrl(location);
                }
            } catch (IOException e) {
                getWebViewClient().onReceivedError(mWebView, -2, e.toString(), url);
            }
        });
    }
}
