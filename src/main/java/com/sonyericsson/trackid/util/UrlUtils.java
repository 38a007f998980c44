package com.sonyericsson.trackid.util;

import com.velnenor.trackidcommon.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Map;

/**
 * Utility methods relating to URLs.
 */
public class UrlUtils {

    /**
     * Instantiates the helper.
     */
    private UrlUtils() {
    }

    /**
     * @param urlString The URL to extract the domain from
     * @return The domain name of an URL or null if it can not be parsed.
     */
    public static String getDomainName(String urlString) {
        String domainName = null;
        try {
            URI uri = new URI(urlString);
            String domain = uri.getHost();
            if (domain.startsWith("www.")) {
                domainName = domain.substring(4);
            } else {
                domainName = domain;
            }
        } catch (Exception e) {
            Log.d("domain name was not extracted from url: " + urlString);
        }
        Log.d("domain name: " + domainName);
        return domainName;
    }

    /**
     * Checks if header location is redirected and change the inset url to the new location.
     * @param urlString url to check for redirection.
     * @param properties in the url, null if not needed.
     * @return new url or old one if there is no change.
     * @throws IOException that has to be catched.
     */
    public static String getRedirectUrl(String urlString, Map<String,String> properties)
            throws IOException {
        String returnUrl = urlString;
        URL url = new URL(urlString);
        HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
        try {
            // Redirects are not followed, so the Location header of a 301 or 302 can be read. Only
            // one hop is resolved.
            urlConnection.setInstanceFollowRedirects(false);
            addProperties(urlConnection, properties);
            urlConnection.connect();
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM
                    || urlConnection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
                String redirectUrl = urlConnection.getHeaderField("Location");
                // The header value is returned as given and not resolved against urlString.
                if (redirectUrl != null) {
                    returnUrl = redirectUrl;
                }
            }
        } finally {
            urlConnection.disconnect();
        }
        return returnUrl;
    }

    private static void addProperties(HttpURLConnection urlConnection,
            Map<String, String> properties) {
        // A null map adds no request headers.
        if (properties != null) {
            for (Map.Entry<String, String> property : properties.entrySet()) {
                urlConnection.setRequestProperty(property.getKey(), property.getValue());
            }
        }
    }
}
