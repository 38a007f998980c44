package com.velnenor.trackidcommon.util;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Oauth2Authenticator;
import com.velnenor.trackidcommon.AuthenticationManager;
import com.velnenor.trackidcommon.models.AuthData;
import com.velnenor.trackidcommon.volley.CertificateHashes;
import com.velnenor.trackidcommon.volley.FluxNetwork;
import com.velnenor.trackidcommon.volley.PinningCertTrustManager;
import com.velnenor.trackidcommon.volley.VolleyHelper;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

/**
 * The http/https network of the app. Adds the User-Agent and, for urls of an authenticated realm,
 * the Bearer token from the authenticator; flux/fluxs urls go out as http/https. A 401
 * invalidates the token, so the retry of BasicNetwork fetches a new one. https connections are
 * checked by PinningCertTrustManager.
 */
public class TrackIdNetwork extends BasicNetwork {

    private static final String BEARER = "Bearer ";

    /**
     * Told how many bytes the network sent and received.
     */
    public interface NetworkTracker {
        void networkDataUsage(int sentBytes, int receivedBytes);
    }

    public TrackIdNetwork() {
        super(new AuthHurlStack());
    }

    private static class AuthHurlStack extends HurlStack {

        AuthHurlStack() {
            super(new UrlRewriter() {
                @Override
                public String rewriteUrl(String url) {
                    return FluxNetwork.convertFluxUrlToHttpUrl(url);
                }
            }, createPinningSocketFactory());
        }

        @Override
        public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
                throws IOException, AuthFailureError {
            // Flux pages (FluxNetwork) come as flux/fluxs urls and are fetched over http/https.
            String url = FluxNetwork.convertFluxUrlToHttpUrl(request.getUrl());
            Map<String, String> headers = new HashMap<String, String>(additionalHeaders);
            headers.put(Util.HEADER_USER_AGENT, Util.getUserAgent());
            // Null until VolleyHelper.getInstance has run; urls outside a realm get no token.
            Oauth2Authenticator authenticator = VolleyHelper.getAuthenticator();
            if (authenticator != null) {
                AuthData authData = authenticator.getAuthData(url);
                if (authData != null && !TextUtils.isEmpty(authData.token)) {
                    headers.put(AuthenticationManager.SETTING_AUTHENTICATION_HEADER_AUTH,
                            BEARER + authData.token);
                }
            }
            HttpResponse response = super.performRequest(request, headers);
            if (authenticator != null
                    && response.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
                Log.d("401 for " + url + ", invalidating token");
                authenticator.invalidateAuthToken(url);
            }
            return response;
        }
    }

    private static SSLSocketFactory createPinningSocketFactory() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[] {
                    new PinningCertTrustManager(CertificateHashes.getAllCerts())
            }, null);
            return context.getSocketFactory();
        } catch (GeneralSecurityException e) {
            // No fallback to unpinned connections.
            throw new IllegalStateException("Cannot create pinning socket factory", e);
        }
    }
}
