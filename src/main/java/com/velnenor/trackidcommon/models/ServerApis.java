package com.velnenor.trackidcommon.models;

import android.net.Uri;
import android.text.TextUtils;

import com.velnenor.trackidcommon.util.Util;

import java.util.List;
import java.util.Locale;

/**
 * The purpose of this class is to have a logical decision map between the different end points available and the different functions and libraries.
 */
public class ServerApis extends JsonEntity {

    public static final String PUBLIC_ID_TYPE = "publicid";
    public static final String SPOTIFY_PROVIDER_NAME = "spotify";
    public static final String DEEZER_PROVIDER_NAME = "deezer";

    public static final String ACCESS_SCOPE_USER = "user";
    public static final String ACCESS_SCOPE_DEVICE = "device";

    public List<ServerApi> realms;

    /**
     * Each auth endpoint with links overwrites the result, so the first link of the last such
     * endpoint wins.
     */
    private static String getAuthUrl(ServerApi serverApi) {
        String authUrl = null;
        if (serverApi != null && serverApi.authEndpoints != null) {
            for (AuthEndPoints auth : serverApi.authEndpoints) {
                List<Link> links = auth.getLinks();
                if (links != null) {
                    Link link = links.get(0);
                    if (link != null) {
                        authUrl = link.href;
                    }
                }
            }
        }
        return authUrl;
    }

    /**
     * Validate and generate a uri according to current rules
     *
     * @param endPointType The endPoint to use
     * @param pairs        The pairs to replace with e.g {"steps", "1"}
     * @return The resulting Uri, or null if not valid
     */
    public Uri getUri(String endPointType, String... pairs) {
        // The first realm and entry point whose type equals endPointType exactly and that has an
        // "api-entrypoint" href win. Pairs alternate key and value, e.g. {"id", "42"}.
        if (realms != null) {
            if (endPointType != null) {
                for (ServerApi serverApi : realms) {
                    if (serverApi.entrypoints != null) {
                        for (EntryPoints entryPoint : serverApi.entrypoints) {
                            if (entryPoint != null && entryPoint.type != null) {
                                if (entryPoint.type.equals(endPointType)) {
                                    Link link = entryPoint.getLinkWithRel("api-entrypoint");
                                    if (link != null && link.href != null) {
                                        return Util.templateUri(link.href, pairs);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Only serverLink is lower-cased; the realm name is compared as stored. The first realm whose
     * name it contains is used.
     */
    public String getAuthEndpoint(String serverLink) {
        String authUrl = null;
        if (realms != null && !TextUtils.isEmpty(serverLink)) {
            for (ServerApi serverApi : realms) {
                if (serverLink.toLowerCase(Locale.ENGLISH).contains(serverApi.name)) {
                    authUrl = getAuthUrl(serverApi);
                    break;
                }
            }
        }
        return authUrl;
    }

    /**
     * The URL and the realm name are both lower-cased, so the match ignores case. The first
     * matching realm wins.
     */
    public ServerApi getRealmForUrl(String url) {
        ServerApi serverApi = null;
        if (realms != null && !TextUtils.isEmpty(url)) {
            for (ServerApi api : realms) {
                if (api != null && api.name != null && !TextUtils.isEmpty(api.name)) {
                    if (url.toLowerCase(Locale.ENGLISH).contains(api.name.toLowerCase(Locale.ENGLISH))) {
                        serverApi = api;
                        break;
                    }
                }
            }
        }
        return serverApi;
    }

    /**
     * This method will parse the Api and try to match it with the provided url. It will then check
     * if there is an EntryPoint defined, if there is it will parse the scopes and return this list if found.
     *
     * @param url the url to try and match, if null return null
     * @return a list of the scopes of the EntryPoint found matching the url, or null if not found.
     */
    public List<String> getAccessScopeForUrl(String url) {
        // Every matching realm and link is visited, so a later match overwrites the scopes of an
        // earlier one.
        List<String> scopes = null;
        if (realms != null && !TextUtils.isEmpty(url)) {
            for (ServerApi serverApi : realms) {
                if (serverApi != null && !TextUtils.isEmpty(serverApi.name) && url.toLowerCase(Locale.ENGLISH).contains(serverApi.name)) {
                    if (serverApi.entrypoints != null) {
                        for (EntryPoints entryPoint : serverApi.entrypoints) {
                            if (entryPoint != null) {
                                for (Link link : entryPoint.getLinks()) {
                                    Uri u = null;
                                    if (link != null && !TextUtils.isEmpty(link.href)) {
                                        // No pairs are given, so the template href itself is what
                                        // the URL must contain.
                                        u = Util.templateUri(link.href);
                                    }

                                    // Unlike the realm check above, this containment test is
                                    // case-sensitive.
                                    if (u != null && url.contains(u.toString())) {
                                        scopes = entryPoint.scopes;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return scopes;
    }

    public enum AccessScope {
        Device,
        User
    }
}
