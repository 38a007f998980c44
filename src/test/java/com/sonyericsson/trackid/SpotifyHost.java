/*
 * Installs a JVM-wide URL stream handler that sends https requests for hosts ending in spotify.com
 * to the plain http base address passed to route, keeping the path and query. The base address
 * lives in a system property that is read on each connection. A later route call therefore
 * retargets requests, even though the factory can be set only once per JVM. Routed wraps the http
 * connection and forwards the request and response calls to it, while presenting itself to the app
 * as an https connection.
 */
package com.sonyericsson.trackid;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.security.cert.Certificate;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * The host's part for the Spotify stand-in (stubs/standin/spotify): routes
 * https://accounts.spotify.com and https://api.spotify.com to its http address. Other https hosts
 * are unknown here.
 */
final class SpotifyHost {

    /**
     * System property key holding the current base address. The handler reads it for every new
     * connection.
     */
    private static final String TARGET = "spotify.standin";

    static void route(String standInUrl) {
        // The property is set before the factory, so a handler that an earlier call already
        // installed also picks up this address.
        System.setProperty(TARGET, standInUrl);
        try {
            // The factory returns null for every protocol other than https, which leaves those
            // protocols to the default handlers. setURLStreamHandlerFactory throws an Error once a
            // factory is already set.
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    // Any other https host fails as if its name did not resolve.
                    if (!url.getHost().endsWith("spotify.com")) {
                        throw new UnknownHostException(url.getHost());
                    }
                    // getFile keeps the path and query: a request for /x?y=1 on api.spotify.com
                    // goes to the base address followed by /x?y=1.
                    return new Routed(url, (HttpURLConnection) new URL(System.getProperty(TARGET) + url.getFile()).openConnection());
                }
            } : null);
        } catch (Error alreadySet) {
            // Set by an earlier test of this run; it reads the target anew on each connection.
        }
    }

    /** An https connection of the app carried over the plain connection to the stand-in. */
    private static final class Routed extends HttpsURLConnection {
        /**
         * The plain connection that carries every forwarded call.
         */
        private final HttpURLConnection mTo;

        Routed(URL url, HttpURLConnection to) {
            // super(url) keeps the https URL the app asked for as this connection's URL.
            super(url);
            mTo = to;
        }

        /**
         * Connecting and disconnecting act on the plain connection only.
         */
        @Override public void connect() throws IOException { mTo.connect(); }
        @Override public void disconnect() { mTo.disconnect(); }
        /**
         * The plain connection has no proxy, cipher suite or certificates, so these report none.
         */
        @Override public boolean usingProxy() { return false; }
        @Override public String getCipherSuite() { return null; }
        @Override public Certificate[] getLocalCertificates() { return null; }
        @Override public Certificate[] getServerCertificates() { return null; }
        @Override public void setConnectTimeout(int timeout) { mTo.setConnectTimeout(timeout); }
        @Override public void setReadTimeout(int timeout) { mTo.setReadTimeout(timeout); }
        @Override public void setUseCaches(boolean use) { mTo.setUseCaches(use); }
        @Override public void setDoInput(boolean doInput) { mTo.setDoInput(doInput); }
        @Override public void setDoOutput(boolean doOutput) { mTo.setDoOutput(doOutput); }
        @Override public void setInstanceFollowRedirects(boolean follow) { mTo.setInstanceFollowRedirects(follow); }
        @Override public void addRequestProperty(String key, String value) { mTo.addRequestProperty(key, value); }
        @Override public void setRequestProperty(String key, String value) { mTo.setRequestProperty(key, value); }
        @Override public void setRequestMethod(String method) throws ProtocolException { mTo.setRequestMethod(method); }
        @Override public OutputStream getOutputStream() throws IOException { return mTo.getOutputStream(); }
        @Override public InputStream getInputStream() throws IOException { return mTo.getInputStream(); }
        @Override public InputStream getErrorStream() { return mTo.getErrorStream(); }
        @Override public int getResponseCode() throws IOException { return mTo.getResponseCode(); }
        @Override public String getResponseMessage() throws IOException { return mTo.getResponseMessage(); }
        @Override public String getHeaderField(String name) { return mTo.getHeaderField(name); }
        @Override public Map<String, List<String>> getHeaderFields() { return mTo.getHeaderFields(); }
    }
}
