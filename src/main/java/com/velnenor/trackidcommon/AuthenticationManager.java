/*
 * Obtains and caches OAuth2 access tokens for backend URLs, choosing a grant type per URL.
 * getAuthData maps a URL to a realm through ServerApiManager and to an AuthenticationMethod
 * through the URL's access scopes. It then looks for an AuthData first in an in-memory
 * ConcurrentHashMap and then in string preferences, where it is kept as Gson JSON. When no valid
 * token is found and the device is online, it posts a form to the realm's auth endpoint, first
 * with any refresh token and then with a fresh grant, and writes a successful result to both
 * stores under one key built from the realm name and the method name. getAuthData and
 * invalidateAuthToken run under a lock on the singleton instance, while clearAuthData and
 * getStoredUserId do not.
 */
package com.velnenor.trackidcommon;

import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.gson.Gson;
import com.velnenor.trackidcommon.analytics.GoogleAnalyticsTracker;
import com.velnenor.trackidcommon.analytics.SamplingProbabilities;
import com.velnenor.trackidcommon.login.FacebookLogin;
import com.velnenor.trackidcommon.login.GoogleLogin;
import com.velnenor.trackidcommon.models.AuthData;
import com.velnenor.trackidcommon.models.MyAccessToken;
import com.velnenor.trackidcommon.models.ServerApi;
import com.velnenor.trackidcommon.models.ServerApis;
import com.velnenor.trackidcommon.util.AppContext;
import com.velnenor.trackidcommon.util.ListUtils;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.NetworkMonitor;
import com.velnenor.trackidcommon.util.ServerApiManager;
import com.velnenor.trackidcommon.util.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * This class handles authentication against the backend servers.
 */
public class AuthenticationManager {

    /**
     * getAuthMethod only ever picks AcrAuth, FacebookAuth or GoogleOauth2Auth. In the request
     * builder, AcrAuth and SonyIdAuth both fall to the default branch, which sends a
     * client_credentials grant with device scope.
     */
    public enum AuthenticationMethod {
        /**
         * Authenticate using the application's client credentials (device scope).
         */
        AcrAuth,

        /**
         * Use auth2 with a Facebook assertion. Requires FacebookLogin to be logged in.
         */
        FacebookAuth,

        /**
         * Use auth2 with a Google id token. Requires GoogleLogin to be logged in.
         */
        GoogleOauth2Auth,

        /**
         * Sign-in with a Sony ID (SEN account). Its tokens are dropped when the account leaves
         * the device (AccountReceiverService).
         */
        SonyIdAuth,
    }

    /**
     * Header name for the HTTP Basic client credentials that are sent with every token request.
     */
    public static final String SETTING_AUTHENTICATION_HEADER_AUTH = "Authorization";

    /**
     * Created lazily by getInstance under the class lock, and null until the first call.
     */
    private static AuthenticationManager theManager = null;
    /**
     * Shared Gson instance that parses token responses and converts AuthData to and from its
     * stored JSON form.
     */
    private static Gson gson = new Gson();

    /**
     * Used as cache. Keys are "[realmName]_[AuthenticationType]".
     */
    private final Map<String, AuthData> authDataCache = new ConcurrentHashMap<String, AuthData>();

    /**
     * The null check and the creation both happen inside a lock on the class object, so concurrent
     * first calls still create only one manager.
     */
    public static AuthenticationManager getInstance() {
        synchronized (AuthenticationManager.class) {
            if (null == theManager) {
                Log.d("Creating AuthenticationManager");
                theManager = new AuthenticationManager();
            }
            return theManager;
        }
    }

    /*
     * Singleton
     */
    private AuthenticationManager() {
    }

    /**
     * Get authentication data for a specific url (needed to get the correct token).
     * This will automatically try to refresh or acquire a new token if required.
     *
     * @param url Url for which we want a authToken
     * @return authData with a new/valid token if there is any to be found.
     *       In any other cases it will return null.
     */
    public AuthData getAuthData(String url) {

        // Locking on the instance serialises token lookups and network authentication, so two
        // callers that need the same token do not both request one. invalidateAuthToken holds the
        // same lock.
        synchronized (this) {
            Log.v("Getting token data for url: " + url);

            AuthData authData = null;
            // A null realm (no server APIs loaded, unknown URL, empty name or no auth endpoints)
            // or a null method (user scope required but no login and no device scope) leads
            // straight to a null return.
            ServerApi realm = getValidRealm(url);
            AuthenticationMethod authMethod = getAuthMethod(url);
            if (realm != null && authMethod != null) {
                authData = getSavedAuthData(realm.name, authMethod);
                boolean isOnline = NetworkMonitor.getInstance().isOnline();
                // When offline, a missing or expired token is not renewed and is returned as
                // found, so the caller may get a token that containsValidToken rejected, or null.
                if (!AuthData.containsValidToken(authData) && isOnline) {
                    // Do authentication
                    Log.d("No valid token found");
                    // The refresh token is read before authData is reset, since the old object is
                    // needed only for it. A rejected refresh then falls through to a full grant
                    // below.
                    String refreshToken = AuthData.getValidRefreshToken(authData);
                    authData = null;
                    if (refreshToken != null) {
                        authData = authenticateAppTowardsBackend(url, refreshToken, authMethod);
                        Log.d("Tried with refresh token, authData: " +  authData);
                    }
                    // Runs when there was no refresh token or the refresh attempt returned
                    // nothing.
                    if (authData == null) {
                        authData = authenticateAppTowardsBackend(url, null, authMethod);
                        Log.d("Tried to authenticate, authData: " +  authData);
                    }
                    // Both attempts failed, so the stale entry is removed from the cache and the
                    // preferences to stop it being offered again.
                    if (authData == null) {
                        Log.e("No authData received, clearing invalid tokens");
                        clearAuthData(realm.name, authMethod);
                    }
                }
            }

            // Hand out a copy so the cached instance is not modified by callers
            if (authData != null) {
                authData = (AuthData) authData.clone();
            }

            return authData;
        }
    }

    /**
     * Clear previous stored authorization data.
     * @param url An url - used to determine base realm for which to remove the authentication data
     * @param authMethods One or many authentication methods - for which we should remove the cached data.
     *        See {@link AuthenticationMethod}
     */
    public void clearAuthData(String url, AuthenticationMethod... authMethods) {
        // Each method is cleared on its own. Passing no methods does nothing, and a URL without a
        // valid realm clears nothing.
        for (AuthenticationMethod method : authMethods) {
            ServerApi realm = getValidRealm(url);
            if (realm != null) {
                Log.d("removing cached auth data - realm = " + realm + ", method = " + method);
                removeAuthDataFromCache(realm.name, method);
                Log.d("removing stored auth data - realm = " + realm + ", method = " + method);
                removeAuthData(realm.name, method);
            }
        }
    }

    /**
     * Get a valid ServerApi realm from the ServerApis, which contains properties, for the given url.
     * If no such realm could be found, or invalid it will return null.
     */
    public static ServerApi getValidRealm(String url) {
        ServerApi returnRealm = null;
        ServerApis apis = ServerApiManager.getServerApis();
        if (apis != null) {
            ServerApi realm = apis.getRealmForUrl(url);
            // A realm counts as usable only with a non-empty name, which becomes part of the
            // storage key, and at least one auth endpoint. Incomplete realm entries are treated as
            // absent.
            if (realm != null && !TextUtils.isEmpty(realm.name) && !ListUtils.isEmpty(realm.authEndpoints)) {
                returnRealm = realm;
            }
        }

        return returnRealm;
    }

    /**
     * Authenticate towards the backend (and store the access token).
     *
     * @param url Url for which to authenticate. This is needed to obtain correct AuthEndpoint.
     * @param refresh_token Refresh token to use, or null to request a new token
     * @param authMethod Method of authentication (ACR, FACEBOOK ...)
     * @return AuthData, containing auth2 token etc - or null if authentication failed
     */
    private AuthData authenticateAppTowardsBackend(String url, String refresh_token, AuthenticationMethod authMethod) {
        Log.d("Authentication request started.");

        AuthData authData = null;
        ServerApis apis = ServerApiManager.getServerApis();
        if (apis != null) {
            String authenticationUrl = apis.getAuthEndpoint(url);
            // A new client is built for each request, and its connection manager is shut down in
            // the finally block.
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(authenticationUrl);
            try {
                // Client id and key are joined as id:key, encoded as UTF-8 and then as Base64.
                // Base64.DEFAULT ends its output with a newline, which the trim below removes so
                // the header value is "Basic " followed by the encoded text.
                String auth2Token = AUTH2_CLIENT_ID + ":" + AUTH2_CLIENT_KEY;
                byte[] bytes = auth2Token.getBytes("UTF-8");
                String authIdEncoded = Base64.encodeToString(bytes, Base64.DEFAULT);
                String basicAuth = HEADER_AUTH2_BASIC + authIdEncoded;
                basicAuth = basicAuth.trim();
                httppost.setHeader(SETTING_AUTHENTICATION_HEADER_AUTH, basicAuth);
                httppost.setHeader("User-Agent", Util.getUserAgent());
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                // The grant depends on the method and on whether a refresh token was passed.
                // Facebook and Google send either a provider assertion or a refresh_token grant
                // with a user scope, while every other method sends client_credentials with device
                // scope and ignores refresh_token.
                switch (authMethod) {
                    case FacebookAuth:
                        // An empty refresh token counts as none, so a new assertion from the
                        // Facebook login is used.
                        if (TextUtils.isEmpty(refresh_token)) {
                            nameValuePairs.add(new BasicNameValuePair(BODY_AUTH2_GRANT_TYPE, BODY_OAUTH2_GRANT_TYPE_FACEBOOK));
                            // Waits for the Facebook SDK before reading its token. If no token is
                            // available, the request goes out without an assertion and the
                            // server's answer decides the outcome.
                            FacebookLogin.waitForFacebookSdkToInitialize();
                            String facebookAccessToken = FacebookLogin.getAccessToken();
                            if (facebookAccessToken != null) {
                                nameValuePairs.add(new BasicNameValuePair(BODY_ASSERTION, facebookAccessToken));
                            }
                        } else {
                            nameValuePairs.add(new BasicNameValuePair(BODY_AUTH2_GRANT_TYPE, BODY_OAUTH2_GRANT_TYPE_REFRESH));
                            nameValuePairs.add(new BasicNameValuePair(BODY_AUTH2_SCOPE, "user fb_user"));
                            nameValuePairs.add(new BasicNameValuePair(BODY_AUTH2_REFRESH_TOKEN, refresh_token));
                        }
                        break;

                    case GoogleOauth2Auth:
                        if (TextUtils.isEmpty(refresh_token)) {
                            nameValuePairs.add(new BasicNameValuePair(BODY_AUTH2_GRANT_TYPE, BODY_CONNECT_ID_GRANT_TYPE_GOOGLE));
                            // There is no SDK wait here; the id token is read directly from
                            // GoogleLogin, and a null token leaves the assertion out.
                            String googleAccessToken = GoogleLogin.getIdToken();
                            if (googleAccessToken != null) {
                                nameValuePairs.add(new BasicNameValuePair(BODY_ASSERTION, googleAccessToken));
                                Log.d("Google api - trying with new token from Google.");
                            }
                        } else {
                            nameValuePairs.add(new BasicNameValuePair(BODY_AUTH2_GRANT_TYPE, BODY_OAUTH2_GRANT_TYPE_REFRESH));
                            nameValuePairs.add(new BasicNameValuePair(BODY_AUTH2_SCOPE, "user google_user"));
                            nameValuePairs.add(new BasicNameValuePair(BODY_AUTH2_REFRESH_TOKEN, refresh_token));
                            Log.d("Google api - trying with refresh token.");
                        }
                        break;
                    default:
                        nameValuePairs.add(new BasicNameValuePair(BODY_AUTH2_GRANT_TYPE, BODY_OAUTH2_GRANT_TYPE_CLIENT));
                        nameValuePairs.add(new BasicNameValuePair(BODY_AUTH2_SCOPE, "device"));
                        break;
                }

                // The device's ANDROID_ID and advertising id are added for every method, and each
                // is omitted when unavailable.
                addAndroidClientId(nameValuePairs);
                addAndroidAdvertisingId(nameValuePairs);

                // UnsupportedEncodingException from the entity constructor is an IOException, so
                // the outer Exception handler logs it and the method returns null.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                Log.d("Sending token request for: " + authenticationUrl);

                MyAccessToken serverResponse = null;
                try {
                    // Only a 200 response is parsed. Any other status is logged and leaves
                    // serverResponse null, which makes the method return null.
                    HttpResponse response = httpclient.execute(httppost);
                    int statusCode = response.getStatusLine().getStatusCode();
                    if (statusCode == HttpStatus.SC_OK) {
                        HttpEntity entity = response.getEntity();
                        if (entity != null) {
                            BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent(), "UTF-8"));
                            // The body is read through a UTF-8 reader straight into MyAccessToken,
                            // and fields missing from the JSON stay null.
                            serverResponse = gson.fromJson(reader, MyAccessToken.class);
                        }
                    } else {
                        Log.d("Got error response from server: " + response.getStatusLine().getReasonPhrase());
                    }
                } catch (UnknownHostException e) {
                    GoogleAnalyticsTracker.getInstance().trackEvent(
                            "ANALYTICS - WARNINGS",
                            "GAI-EXCEPTION",
                            "UnknownHostException",
                            SamplingProbabilities.SAMPLE_100_PERCENT);
                    Log.d(e.getMessage());
                } catch (SecurityException e) {
                    GoogleAnalyticsTracker.getInstance().trackEvent(
                            "ANALYTICS - WARNINGS",
                            "GAI-EXCEPTION",
                            "SecurityException",
                            SamplingProbabilities.SAMPLE_100_PERCENT);
                    Log.d(e.getMessage());
                }
                Log.d("Response received.");
                // A response without an access token counts as a failure, and nothing is stored.
                if (null != serverResponse && !TextUtils.isEmpty(serverResponse.access_token)) {
                    Log.d("Accesstoken returned. Storing token in shared prefs.");
                    // expires_in is a count of seconds turned into an absolute epoch time in
                    // milliseconds: "3600" gives 3,600,000 ms plus the current time. A value that
                    // is not a number throws NumberFormatException, which the RuntimeException
                    // handler below rethrows.
                    long expiretime = Long.parseLong(serverResponse.expires_in) * 1000 + System.currentTimeMillis();
                    authData = new AuthData();
                    authData.token = serverResponse.access_token;
                    authData.user_id = serverResponse.user_id;
                    authData.tokenExpireTimeInMs = expiretime;
                    authData.refreshToken = serverResponse.refresh_token;
                    Log.d("Retrieved access token: " + authData);

                    // The realm is looked up again from the URL, so the result is saved under the
                    // realm name that getAuthData reads from. If no realm matches, the token is
                    // still returned but not stored.
                    ServerApi realm = apis.getRealmForUrl(url);
                    if (realm != null) {
                        storeAuthData(realm.name, authMethod, authData);
                        putAuthDataInCache(realm.name, authMethod, authData);
                    }
                }
            } catch (RuntimeException re) {
                // Throw all runtime exceptions.
                throw re;
            } catch (Exception e) {
                Log.w("Authentication failed!");
                if (Config.debug) {
                    e.printStackTrace();
                }
            } finally {
                // Runs on success, on failure and when a runtime exception is rethrown.
                httpclient.getConnectionManager().shutdown();
            }
        }

        return authData;
    }

    /**
     * Reads Settings.Secure ANDROID_ID through the application context and adds it to the form
     * only when it is not null.
     */
    private void addAndroidClientId(List<NameValuePair> nameValuePairs) {
        // Add local stored android_id
        String androidClientId = Settings.Secure.getString(AppContext.get().getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.d("addAndroidClientId: " + androidClientId);
        if (androidClientId != null) {
            nameValuePairs.add(new BasicNameValuePair(BODY_ANDROID_CLIENT_ID, androidClientId));
        }
    }

    /**
     * The lookup goes through Google Play services. Its checked failures are only logged and the
     * id is left out, so the token request still goes ahead.
     */
    private void addAndroidAdvertisingId(List<NameValuePair> nameValuePairs) {
        try {
            final AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(AppContext.get());
            if (null != adInfo) {
                String advertisingID = adInfo.getId();
                Log.d("advertisingID: " + advertisingID);
                if (advertisingID != null) {
                    nameValuePairs.add(new BasicNameValuePair(BODY_ANDROID_ADVERTISING_ID, advertisingID));
                }
            }
        } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
            Log.w("addAndroidAdvertisingId Exception: ", e);
        }
    }

    /**
     * Set the stored auth token as invalid. A new one will need to be fetched from server.
     */
    public void invalidateAuthToken(String url) {
        // Holds the same lock as getAuthData, so a backdate cannot interleave with a renewal.
        synchronized (this) {
            ServerApi realm = getValidRealm(url);
            if (realm != null) {
                AuthenticationMethod authMethod = getAuthMethod(url);
                // authMethod may be null here. getAuthDataKey then yields no key and
                // getSavedAuthData returns null, so the null check below covers that case too.
                AuthData authData = getSavedAuthData(realm.name, authMethod);
                if (authData != null && authMethod != null) {
                    // The same object is written back to both the cache and the preferences, so
                    // the next getAuthData sees the changed expiry from either store.
                    authData.backdateExpiryTime();
                    putAuthDataInCache(realm.name, authMethod, authData);
                    storeAuthData(realm.name, authMethod, authData);
                }
            }
        }
    }

    /**
     * Get stored user id
     */
    public String getStoredUserId(String url) {
        // Reads the preferences directly, bypassing the cache, without the instance lock. It
        // returns null when there is no realm, no method or no stored data.
        String userId = null;
        ServerApi realm = getValidRealm(url);
        if (realm != null) {
            AuthenticationMethod authMethod = getAuthMethod(url);
            if (authMethod != null) {
                AuthData authData = getStoredAuthData(realm.name, authMethod);
                if (authData != null) {
                    userId = authData.user_id;
                }
            }
        }
        return userId;
    }

    /*
     * Helper to get correct AuthenticationMethod based on url (and servers specified access scope for that url)
     */
    private AuthenticationMethod getAuthMethod(String url) {
        // With no server APIs loaded the result is null; otherwise the method follows from the
        // scopes the server lists for the URL.
        ServerApis apis = ServerApiManager.getServerApis();
        AuthenticationMethod authMethod = null;
        if (apis != null) {
            ServerApis.AccessScope accessScope = ServerApis.AccessScope.Device;
            List<String> scopes = apis.getAccessScopeForUrl(url);
            // A list containing "user" needs a user login; a missing or empty list, or one without
            // "user", means device auth. For example, ["device"] gives AcrAuth, ["user","device"]
            // with no login gives AcrAuth, and ["user"] with no login gives null.
            if (!ListUtils.isEmpty(scopes) && scopes.contains("user")) {
                accessScope = ServerApis.AccessScope.User;
            }

            switch (accessScope) {
            case Device:
                authMethod = AuthenticationMethod.AcrAuth;
                break;

            case User:
                // Facebook wins when both logins are active. The device fallback below applies
                // only when neither login is active and the scopes also list "device".
                if (FacebookLogin.isLoggedIn()) {
                    authMethod = AuthenticationMethod.FacebookAuth;
                } else if (GoogleLogin.isLoggedIn()) {
                    authMethod = AuthenticationMethod.GoogleOauth2Auth;
                }

                // Use device auth if user auth is not available
                if (authMethod == null && scopes.contains("device")) {
                    authMethod = AuthenticationMethod.AcrAuth;
                }
                break;
            }
        }
        return authMethod;
    }

    /**
     * The key is the realm name, an underscore and the enum name: realm "music" with FacebookAuth
     * gives "music_FacebookAuth". An empty name or a null method gives null, which every caller
     * checks before use.
     */
    private String getAuthDataKey(String url, AuthenticationMethod authMethod) {
        String key = null;
        if (!TextUtils.isEmpty(url) && authMethod != null) {
            key = url + "_" + authMethod.name();
        }

        return key;
    }

    /**
     * A null key or null data is logged and skipped, so the map never receives a null value, which
     * ConcurrentHashMap would reject.
     */
    private void putAuthDataInCache(String url, AuthenticationMethod authMethod, AuthData authData) {
        String key = getAuthDataKey(url, authMethod);
        if (!TextUtils.isEmpty(key) && authData != null) {
            authDataCache.put(key, authData);
        } else {
            Log.w("Invalid data (key or authData) - Unable to store in the cache.");
        }
    }

    /**
     * Checks the cache first, then the preferences. A stored entry is copied into the cache only
     * when it has a non-empty token, and one without a token is reported as absent.
     */
    private AuthData getSavedAuthData(String url, AuthenticationMethod authMethod) {
        // First look in cache
        Log.d("Looking for token in cache of tokens");
        AuthData authData = getAuthDataFromCache(url, authMethod);
        if (authData == null) {
            Log.d("No auth token found in cache.");
            authData = getStoredAuthData(url, authMethod);
            // An entry found in preferences is cached without checking expiry; getAuthData decides
            // validity afterwards.
            if (authData != null && !TextUtils.isEmpty(authData.token)) {
                Log.d("Auth token found in shared prefs.");
                putAuthDataInCache(url, authMethod, authData);
            } else {
                Log.d("No auth token found in shared prefs.");
                authData = null;
            }
        }

        return authData;
    }

    private AuthData getAuthDataFromCache(String url, AuthenticationMethod authMethod) {
        AuthData authData = null;
        String key = getAuthDataKey(url, authMethod);
        if (!TextUtils.isEmpty(key)) {
            authData = authDataCache.get(key);
        }

        return authData;
    }

    /**
     * Returns the removed entry, or null when nothing was cached or the key is invalid.
     */
    private AuthData removeAuthDataFromCache(String url, AuthenticationMethod authMethod) {
        AuthData authData = null;
        String key = getAuthDataKey(url, authMethod);
        if (!TextUtils.isEmpty(key)) {
            authData = authDataCache.remove(key);
        }

        return authData;
    }

    /**
     * Preference entries are the prefix followed by the shared key, for example
     * client-auth2-token-music_FacebookAuth.
     */
    private void removeAuthData(String url, AuthenticationMethod authMethod) {
        String identifier = getAuthDataKey(url, authMethod);
        if (!TextUtils.isEmpty(identifier)) {
            com.velnenor.trackidcommon.util.Settings.removePreference(PREF_AUTH2_PREFIX + identifier);
        } else {
            Log.w("Invalid data (key or authData) - Unable to remove.");
        }
    }

    /**
     * Serialises the whole AuthData, refresh token and expiry included, as JSON so that
     * getStoredAuthData can rebuild it after a restart.
     */
    private void storeAuthData(String url, AuthenticationMethod authMethod, AuthData authData) {
        String identifier = getAuthDataKey(url, authMethod);
        if (!TextUtils.isEmpty(identifier) && authData != null) {
            String dataString = gson.toJson(authData);
            com.velnenor.trackidcommon.util.Settings.setString(PREF_AUTH2_PREFIX + identifier, dataString);
        } else {
            Log.w("Invalid data (key or authData) - Unable to store.");
        }
    }

    /**
     * A missing or empty preference string yields null. The JSON is parsed back without checking
     * the token, which getSavedAuthData does.
     */
    private AuthData getStoredAuthData(String url, AuthenticationMethod authMethod) {
        AuthData retValue = null;
        String identifier = getAuthDataKey(url, authMethod);
        if (!TextUtils.isEmpty(identifier)) {
            String dataString = com.velnenor.trackidcommon.util.Settings.getString(PREF_AUTH2_PREFIX + identifier);
            if (!TextUtils.isEmpty(dataString)) {
                retValue = gson.fromJson(dataString, AuthData.class);
            }
        }
        return retValue;
    }

    /**
     * Joined as id:key and Base64 encoded into the Basic header of each token request.
     */
    private static final String AUTH2_CLIENT_ID = "YOUR_CLIENT_ID";
    private static final String AUTH2_CLIENT_KEY = "YOUR_CLIENT_KEY";

    private static final String HEADER_AUTH2_BASIC = "Basic ";

    /**
     * Prepended to the realm and method key to name each preference entry.
     */
    private static final String PREF_AUTH2_PREFIX = "client-auth2-token-";

    /**
     * Form field names posted to the auth endpoint.
     */
    private static final String BODY_AUTH2_GRANT_TYPE = "grant_type";
    private static final String BODY_AUTH2_SCOPE = "scope";
    private static final String BODY_AUTH2_REFRESH_TOKEN = "refresh_token";

    private static final String BODY_ASSERTION = "assertion";

    /**
     * grant_type values. The refresh value is the same string as the refresh_token field name.
     */
    private static final String BODY_OAUTH2_GRANT_TYPE_CLIENT = "client_credentials";
    private static final String BODY_OAUTH2_GRANT_TYPE_REFRESH = "refresh_token";
    private static final String BODY_OAUTH2_GRANT_TYPE_FACEBOOK = "urn:com.sony.oauth.grant-type:user:fb";

    /**
     * Form field names under which the device's ANDROID_ID and advertising id are posted.
     */
    private static final String BODY_ANDROID_CLIENT_ID = "acr_source_id";
    private static final String BODY_ANDROID_ADVERTISING_ID = "acr_advertising_id";

    private static final String BODY_CONNECT_ID_GRANT_TYPE_GOOGLE = "urn:com.sony.oauth.grant-type:user:google:openid";
}
