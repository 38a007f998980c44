/*
 * Parses a URL string into a protocol, host, port, path segments and query parameters, then
 * rebuilds the URL in toString() after any changes made through the setter methods. Simple
 * templates are understood: "{?a,b}" declares query names with no value, "?k=v{&a,b}" gives fixed
 * pairs plus optional names, and a path segment "{name}" is replaced from the template map. Query
 * parameters whose value is null are left out unless the template map holds a value for that name.
 * toUri() and toUrl() both build from toString().
 */
package com.velnenor.trackidcommon.util;

import android.net.Uri;

import com.velnenor.trackidcommon.ConfigManager;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Url builder supporting simple URI templates.
 */
public class UrlBuilder{

    /**
     * Used only when a host is set and no protocol was parsed or given.
     */
    private static final String HTTP_PROTOCOL = "http";
    private List<String> mPath;
    /**
     * A null value marks a declared parameter that toString() writes only when mTemplateMap has a
     * value under the same name.
     */
    private Map<String, String> mQueryParameters;
    /**
     * Keys are bare names without braces; the same map fills path segments such as "{id}" and
     * query parameters by name.
     */
    private Map<String, String> mTemplateMap;
    private String mHost;

    private String mProtocol;

    /**
     * Set to -1 when a host is parsed without a port, and left at 0 when no host is parsed;
     * toString() writes the port only when it is positive.
     */
    private int mPort;

    /**
     * Creates a url-builder from a string containing a url. Http is used when no protocol is given.
     *
     * @param url A String with url
     */
    public UrlBuilder(String url) {
        if (url == null) {
            throw new IllegalArgumentException("URL must not be null");
        }

        mPath = new ArrayList<>();
        mQueryParameters = new HashMap<>();
        mTemplateMap = new HashMap<>();
        String urlWithoutProtocol;
        if (url.contains("://")) {
            mProtocol = url.split("://")[0];
            urlWithoutProtocol = url.split("://")[1];
        } else {
            mProtocol = null;
            urlWithoutProtocol = url;
        }

        // Any '.' anywhere in the remaining text makes the text before the first '/' the host, so
        // "v1/users" has no host but "v1/a.json" is read as a host "v1".
        if (urlWithoutProtocol.contains(".")) {
            int hostEnd = urlWithoutProtocol.indexOf("/");
            if (hostEnd < 0) {
                hostEnd = urlWithoutProtocol.length();
            }
            // "a.b:8080/x" gives host "a.b" and port 8080; a port that is not numeric makes
            // parseInt throw NumberFormatException.
            String[] hostAndPort = urlWithoutProtocol.substring(0, hostEnd).split(":");
            mHost = hostAndPort[0];
            if (hostAndPort.length > 1) {
                mPort = Integer.parseInt(hostAndPort[1]);
            } else {
                mPort = -1;
            }
        } else if (!urlWithoutProtocol.startsWith("/")) {
            // A host-less URL gets a leading '/', so the path parsing below always finds one.
            urlWithoutProtocol = "/" + urlWithoutProtocol;
        }

        // The path starts after the first '/' and ends before "{?" or '?'; a host with no '/'
        // after it, such as "a.b", yields no path segments.
        if (urlWithoutProtocol.contains("/")) {
            String pathSegment;
            if (urlWithoutProtocol.contains("{?")) {
                // Example: "a.b/users/{id}{?lang}" gives "users/{id}", which is split into the
                // segments "users" and "{id}".
                pathSegment = StringUtils.substringBetween(urlWithoutProtocol, "/", "{?");
            } else if (urlWithoutProtocol.contains("?")) {
                pathSegment = StringUtils.substringBetween(urlWithoutProtocol, "/", "?");
            } else {
                pathSegment = StringUtils.substringAfter(urlWithoutProtocol, "/");
            }

            String[] paths = pathSegment.split("/");
            mPath.addAll(Arrays.asList(paths));
        }

        if (urlWithoutProtocol.contains("{?")) {
            // Example: "{?lang,uid}" declares lang and uid with null values, so each is sent only
            // when a template value is added for it.
            String[] queries = StringUtils.substringBetween(urlWithoutProtocol, "{?", "}").split(",");
            for (String query : queries) {
                mQueryParameters.put(query, null);
            }
        } else if (urlWithoutProtocol.contains("?")) {
            String queryString = StringUtils.substringAfter(urlWithoutProtocol, "?");
            // Example: "?a=1&b=2{&c}" maps a to "1" and b to "2"; a part without '=' makes index
            // [1] throw ArrayIndexOutOfBoundsException, and "k=" stores "", which is non-null and
            // so is always sent.
            String[] mandatoryQueries = StringUtils.substringBefore(queryString, "{&").split("&");
            for (String mandatoryQuery : mandatoryQueries) {
                mQueryParameters.put(mandatoryQuery.split("=", -1)[0], mandatoryQuery.split("=", -1)[1]);
            }

            if (queryString.contains("{&")) {
                String[] optionalQueries = StringUtils.substringBetween(queryString, "{&", "}").split(",");
                for (String optionalQuery : optionalQueries) {
                    // If no default value is given we assume it's an optional parameter to not send at all. Ignoring null-values in toString().
                    mQueryParameters.put(optionalQuery, null);
                }
            }
        }
    }

    /**
     * Rebuilds the URL from the current fields, in this order: protocol and host, then path, then
     * query.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Without a host, the output has no protocol and no authority, only the path and query.
        if (StringUtils.isNotBlank(mHost)) {
            if (StringUtils.isNotBlank(mProtocol)) {
                sb.append(mProtocol);
            } else {
                sb.append(HTTP_PROTOCOL);
            }

            sb.append("://");
            sb.append(mHost);

            if (mPort > 0) {
                sb.append(":");
                sb.append(String.valueOf(mPort));
            }
        }

        boolean first = true;
        for (String path : mPath) {
            // Without a host, the first segment gets no leading '/'; for example the input
            // "v1/users" is rebuilt as "v1/users".
            if(StringUtils.isBlank(mHost) && first) {
                first = false;
            } else {
                sb.append("/");
            }

            // substringBetween turns "{id}" into "id"; a plain segment such as "users" stays as it
            // is, so it is also replaced if the template map holds the key "users".
            String strippedPath = StringUtils.substringBetween(path, "{", "}");
            if (mTemplateMap.containsKey(strippedPath)) {
                path = mTemplateMap.get(strippedPath);
            }
            sb.append(path);
        }

        first = true;
        if (mQueryParameters.size() > 0) {
            for (Map.Entry<String, String> queryParameter : mQueryParameters.entrySet()) {
                // A template value takes precedence over the stored value. Parameters come out in
                // HashMap iteration order, which is not fixed, and the name is written without
                // encoding.
                String substitutedValue = mTemplateMap.get(queryParameter.getKey());
                if (queryParameter.getValue() != null || substitutedValue != null) {

                    if (first) {
                        sb.append("?");
                        first = false;
                    } else {
                        sb.append("&");
                    }
                    sb.append(queryParameter.getKey());
                    sb.append("=");

                    try {
                        String encodeString;
                        if (substitutedValue != null) {
                            // URLEncoder uses form encoding, so a space becomes '+' and '/'
                            // becomes "%2F".
                            encodeString = URLEncoder.encode(substitutedValue, "UTF-8");
                        } else {
                            encodeString = URLEncoder.encode(queryParameter.getValue(), "UTF-8");
                        }
                        sb.append(encodeString);
                    } catch (UnsupportedEncodingException e) {
                        // This should never happen. Can't recover from it.
                        Log.e("Utf-8 encoding could not be found. This should never happen. Removing key " + queryParameter.getKey() + " from request parameters");
                        int startIndex = sb.indexOf(queryParameter.getKey());
                        sb.delete(startIndex, queryParameter.getKey().length() + startIndex);
                    }
                }
            }
        }

        return sb.toString();
    }

    public Uri toUri() {
        Uri uri = Uri.parse(toString());

        return uri;
    }

    /**
     * Host-less output has no protocol, so new URL throws MalformedURLException for it.
     */
    public URL toUrl() throws MalformedURLException {
        return new URL(toString());
    }

    /**
     * Upper-casing with Locale.ROOT keeps the code the same whatever the device locale is; an
     * existing "country" parameter is overwritten.
     */
    public void appendCountryCode(){
        String countryCode = ConfigManager.getLocatedCountryCode();
        countryCode = countryCode.toUpperCase(Locale.ROOT);
        queryParameter("country", countryCode);
    }

    public void protocol(String protocol) {
        mProtocol = protocol;
    }

    public void host(String host) {
        mHost = host;
    }

    public void port(int port) {
        mPort = port;
    }

    /**
     * Appends after any segments parsed from the constructor's URL.
     */
    public void path(String path) {
        mPath.add(path);
    }

    /**
     * A null value hides the parameter unless a template value exists for the same name.
     */
    public void queryParameter(String name, String value) {
        mQueryParameters.put(name, value);
    }

    /**
     * Replaces the map instead of copying it, so later addTemplate calls write into the caller's
     * map.
     */
    public void templateMap(Map<String, String> map) {
        mTemplateMap = map;
    }

    public void addTemplate(String key, String value) {
        mTemplateMap.put(key, value);
    }
}
