package com.sonyericsson.trackid.musicprovider.spotify.api;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.annotations.SerializedName;
import com.velnenor.trackidcommon.util.AppContext;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.SafeGsonParser;
import com.velnenor.trackidcommon.util.StringUtils;
import com.velnenor.trackidcommon.util.UrlBuilder;
import com.velnenor.trackidcommon.volley.VolleyHelper;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * This class contains methods to call the Spotify Web API and parses the responses into Spotify objects.
 */
public final class SpotifyApiWrapper {

    /**
     * Header name set by every request class below, always with the value "Bearer " plus the
     * token.
     */
    public static final String AUTHORIZATION_HEADER = "Authorization";

    /**
     * The escape is the trademark sign. createPlaylist uses this as the name of every playlist it
     * creates.
     */
    public static final String PLAYLIST_NAME = "TrackID\u2122";

    /**
     * Sent as client_id in the login URL built by buildAuthorizationUrl.
     */
    public static final String SPOTIFY_CLIENT_ID = "YOUR_SPOTIFY_CLIENT_ID";
    /**
     * Sent as redirect_uri in the login URL.
     */
    public static final String SPOTIFY_REDIRECT_URI = "trackid://callback";

    /**
     * Error codes 2, 3 and 4 share the errorCode channel with HTTP status codes. They cannot
     * collide because HTTP codes start at 100.
     */
    public static final int SPOTIFY_ERROR_PARSE_ERROR = 4;

    /**
     * The response code for Spotify errors that we didn't get a proper response code for.
     */
    public static final int SPOTIFY_ERROR_RESULT_CODE = 2;

    /**
     * The response code for a duplicated track.
     */
    public static final int SPOTIFY_ERROR_DUPLICATED_TRACK = 3;

    /**
     * The scopes that TrackID needs from the Spotify user.
     */
    public static final String[] SPOTIFY_SCOPES = {
            // Read access to a user's subscription details (type of user account).
            "user-read-private",

            // Read access to a user's playlists (including collaborative).
            "playlist-read",
            // Read access to a user's private playlists.
            "playlist-read-private",
            // Include collaborative playlist to the above.
            "playlist-read-collaborative",

            // Write access to a user's private playlists.
            "playlist-modify-private",
            // Write access to a user's public playlists.
            "playlist-modify-public"
    };

    /**
     * 5 s = 5000 ms. The login timeout runnable is posted this long after the login page starts
     * loading.
     */
    private static final long TIME_TO_WAIT_FOR_LOGIN_MS = TimeUnit.SECONDS.toMillis(5);

    /**
     * One shared generator for all state values, so each login gets an unpredictable state.
     */
    private static final SecureRandom STATE_RANDOM = new SecureRandom();

    /**
     * URI templates: the owner and playlist ids are filled in by UrlBuilder.addTemplate. Used for
     * both PUT (follow) and DELETE (unfollow).
     */
    private static final String FOLLOW_PLAYLIST_URI =
            "https://api.spotify.com/v1/users/{owner_id}/playlists/{playlist_id}/followers";
    /**
     * {?ids} expands to a query part holding the user id whose following is asked about.
     */
    private static final String FOLLOWING_PLAYLIST_URI =
            "https://api.spotify.com/v1/users/{owner_id}/playlists/{playlist_id}/followers/contains{?ids}";
    /**
     * {&...} continues the query string already started by response_type and show_dialog.
     * response_type=token asks for the token to come back in the redirect URL's fragment, which
     * SpotifyCallbackUrlParser.getHashParameters reads.
     */
    private static final String LOGIN_AUTHORIZATION_URI =
            "https://accounts.spotify.com/authorize?response_type=token&show_dialog=false{&client_id,redirect_uri,state,scope}";
    private static final String SPOTIFY_ME_URI = "https://api.spotify.com/v1/me";

    /**
     * Used both to create a playlist (POST) and to read the first page of playlists (GET).
     */
    private static final String PLAYLIST_URI = "https://api.spotify.com/v1/users/{user_id}/playlists";
    /**
     * {?uris} carries exactly one track URI per call.
     */
    private static final String ADD_TO_PLAYLIST_URI = "https://api.spotify.com/v1/users/{user_id}/playlists/{playlist_id}/tracks{?uris}";


    /**
     * Holds only static members and is never instantiated.
     */
    private SpotifyApiWrapper() {
    }

    /**
     * Callback interface for login actions.
     */
    public interface TokenCallback {
        /**
         * Called when a new SpotifyToken has been acquired.
         *
         * @param token The new SpotifyToken.
         */
        void onResult(SpotifyToken token);

        /**
         * Called if the token was tried to be refreshed silently and it failed. The user needs to be asked
         * to refresh the token.
         */
        void onFailedToRefreshTokenSilently();

        /**
         * Called if a new SpotifyToken cannot be acquired.
         *
         * @param errorCode Status code that describes what went wrong.
         */
        void onError(int errorCode);
    }

    /**
     * Callback interface for getting a Me Response.
     */
    public interface MeCallback {
        /**
         * Called when the me call has been completed.
         *
         * @param me The response containing user info.
         */
        void onResult(SpotifyUser me);

        /**
         * Called if the me call didn't work.
         *
         * @param errorCode Status code that describes what went wrong.
         */
        void onError(int errorCode);
    }

    /**
     * Callback interface for getting a playlist response.
     */
    public interface PlaylistCallback {
        /**
         * Called when the playlist call has been completed.
         *
         * @param playlist The response containing the playlist.
         */
        void onResult(SpotifyPlaylist playlist);

        /**
         * Called if the playlist call didn't work.
         *
         * @param errorCode Status code that describes what went wrong.
         */
        void onError(int errorCode);
    }

    /**
     * Callback interface for getting a playlist page response.
     */
    public interface PlaylistPageCallback {
        /**
         * Called when the playlist page call has been completed.
         *
         * @param playlistPage The response containing page of playlists.
         */
        void onResult(SpotifyPlaylistPage playlistPage);

        /**
         * Called if the playlist page call didn't work.
         *
         * @param errorCode Status code that describes what went wrong.
         */
        void onError(int errorCode);
    }

    /**
     * Callback interface for getting a playlist tracks response.
     */
    public interface PlaylistTracksCallback {
        /**
         * Called when the playlist tracks call has been completed.
         *
         * @param playlistTracks The response containing the playlist tracks.
         */
        void onResult(SpotifyPlaylistTracks playlistTracks);

        /**
         * Called if the playlist tracks call didn't work.
         *
         * @param errorCode Status code that describes what went wrong.
         */
        void onError(int errorCode);
    }

    /**
     * Callback interface for adding a track to playlist.
     */
    public interface AddTrackToPlaylistCallback {
        /**
         * Called if adding track to playlist was successful.
         */
        void onResult();

        /**
         * Called if adding the track to the playlist didn't work.
         *
         * @param errorCode Status code that describes what went wrong.
         */
        void onError(int errorCode);
    }

    /**
     * Callback for getting the Spotify authorization tokens.
     */
    public interface AuthorizationCallback {
        /**
         * Called when the authorization response has been acquired.
         *
         * @param authorizationResponse The authorization response.
         */
        void onResult(SpotifyAuthorizationResponse authorizationResponse);

        /**
         * Called if the authorization failed.
         *
         * @param errorCode Status code that describes what went wrong.
         */
        void onError(int errorCode);
    }

    /**
     * Callback for getting if user is following a playlist.
     */
    public interface FollowPlaylistCallback {
        /**
         * Called when the follow playlist request has completed.
         *
         * @param isFollowing True if user is following the playlist.
         *                    False if user is not following the playlist.
         */
        void onResult(boolean isFollowing);

        /**
         * Called if getting following playlist failed.
         *
         * @param errorCode Status code that describes what went wrong.
         */
        void onError(int errorCode);
    }

    /**
     * Gets initial state for authorization callback.
     */
    public static String getState() {
        // 130 random bits written in base 32 give at most 26 digits, fewer when leading digits are
        // zero. The suffix makes the state up to 33 characters long.
        return new BigInteger(130, STATE_RANDOM).toString(32) + "TrackID";
    }

    /**
     * Starts a request for a new Spotify token. The returned token will be passed in the callback.
     * Note: The callback will be run on the UI-thread.
     *
     * @param callback Called when the new Spotify token has been received.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static void newAccessToken(TokenCallback callback) {
        // The WebView is created and driven on the main thread. As a result, every TokenCallback
        // method is called on the UI thread.
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // A new state for each login attempt. It must come back unchanged in the redirect
                // before the token is accepted.
                String state = getState();
                String loginUrl = buildAuthorizationUrl(state);

                WebView webView = new WebView(AppContext.get());
                // Use a runnable to catch an invalid login that Spotify doesn't give a response to.
                final SpotifyLoginAfterTimeoutRunnable loginAfterTimeoutRunnable = new SpotifyLoginAfterTimeoutRunnable(
                        webView, callback);

                // Lets the authorization page run its scripts. The matching lint warning is
                // suppressed on the method.
                webView.getSettings().setJavaScriptEnabled(true);

                webView.setWebViewClient(new SpotifyLoginWebViewClient(new AuthorizationCallback() {
                    @Override
                    public void onResult(SpotifyAuthorizationResponse response) {
                        // Once loginAfterTimeoutRunnable reports failedBeforeTimeout, this
                        // response is dropped. Neither the callback nor setLoginDone is called.
                        if (loginAfterTimeoutRunnable.failedBeforeTimeout()) {
                            Log.d("Failed to get new token before the invalid timeout.");
                            return;
                        }

                        // The token is stored and delivered only when the returned state matches
                        // the one sent for this attempt.
                        if (response.getState().equals(state)) {
                            // Expiry is measured from this moment. For example, an expiresIn of
                            // 3600 s with an issue time of T ms means the token lapses at T +
                            // 3,600,000 ms.
                            SpotifyToken spotifyToken = new SpotifyToken(response.getToken(),
                                    response.getExpiresIn(),
                                    System.currentTimeMillis());
                            // Written before callback.onResult, so code run from the callback
                            // already finds the new token in preferences.
                            SpotifyTokenSharedPreferenceUtils.writeToken(spotifyToken);
                            callback.onResult(spotifyToken);
                        } else {
                            // This could be the sign of an attack.
                            Log.e("The state returned from Spotify did not match the one sent. This could be the " +
                                    "sign of an attack.");
                            // This calls the enclosing AuthorizationCallback's onError, which
                            // forwards SPOTIFY_ERROR_RESULT_CODE to the caller's callback.
                            onError(SPOTIFY_ERROR_RESULT_CODE);
                        }

                        // Reached after either outcome above, so the timeout runnable sees the
                        // login as done in both cases.
                        loginAfterTimeoutRunnable.setLoginDone(true);
                    }

                    @Override
                    public void onError(int errorCode) {
                        callback.onError(errorCode);
                    }
                }));

                // Hide webView from user.
                webView.setVisibility(View.GONE);

                // Starts the login flow. The redirect carrying the token is handled by
                // SpotifyLoginWebViewClient.
                webView.loadUrl(loginUrl);

                // Posted after loadUrl on the same main-thread handler. It runs 5000 ms later
                // unless the login has finished by then.
                handler.postDelayed(loginAfterTimeoutRunnable, TIME_TO_WAIT_FOR_LOGIN_MS);
            }
        };
        // Posted even when already on the main thread, so the login always starts after
        // newAccessToken has returned.
        handler.post(r);
    }

    /**
     * GET request to the Spotify /me endpoint.
     * Retrieves :id.
     *
     * @param token      Spotify authorization token.
     * @param meCallback Called with the user or when the response has errors.
     */
    public static void me(String token, final MeCallback meCallback) {
        // Outcomes: parsed user gives onResult. Unparseable body gives SPOTIFY_ERROR_PARSE_ERROR.
        // An HTTP error gives its status code. No response at all gives SPOTIFY_ERROR_RESULT_CODE.
        SpotifyGetRequest request = new SpotifyGetRequest(token, SPOTIFY_ME_URI, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                SafeGsonParser<SpotifyUser> parser = new SafeGsonParser<>();
                SpotifyUser me = parser.fromJson(response, SpotifyUser.class);
                if (me != null) {
                    meCallback.onResult(me);
                } else {
                    meCallback.onError(SPOTIFY_ERROR_PARSE_ERROR);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.w("Error: " + error);
                if (error.networkResponse != null) {
                    meCallback.onError(error.networkResponse.statusCode);
                } else {
                    meCallback.onError(SPOTIFY_ERROR_RESULT_CODE);
                }
            }
        });

        VolleyHelper.getQueue().add(request);
    }

    /**
     * Creates a new playlist for the user with the specified Spotify token and user id.
     *
     * @param token           Spotify authorization token.
     * @param userId          User id.
     * @param playlistCallback Called when playlist is created.
     */
    public static void createPlaylist(String token, String userId, final PlaylistCallback playlistCallback) {
        // Each call creates another private playlist named PLAYLIST_NAME; nothing here checks for
        // an existing one.
        final SpotifyPlaylistData spotifyPlaylistData = new SpotifyPlaylistData(PLAYLIST_NAME, false);

        UrlBuilder playlistBuilder = new UrlBuilder(PLAYLIST_URI);
        playlistBuilder.addTemplate("user_id", userId);

        // The body is Gson JSON, e.g. {"name":"TrackID™","public":false}.
        SpotifyPostRequest request = new SpotifyPostRequest(token, playlistBuilder.toString(),
                new SafeGsonParser<SpotifyPlaylistData>().toJson(spotifyPlaylistData),
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                SafeGsonParser<SpotifyPlaylist> parser = new SafeGsonParser<>();
                SpotifyPlaylist spotifyPlaylist = parser.fromJson(response, SpotifyPlaylist.class);

                // A null from SafeGsonParser counts as a parse error even when the HTTP call
                // succeeded.
                if (spotifyPlaylist != null) {
                    playlistCallback.onResult(spotifyPlaylist);
                } else {
                    playlistCallback.onError(SPOTIFY_ERROR_PARSE_ERROR);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null && error.networkResponse != null) {
                    playlistCallback.onError(error.networkResponse.statusCode);
                } else {
                    playlistCallback.onError(SPOTIFY_ERROR_RESULT_CODE);
                }
            }
        });

        VolleyHelper.getQueue().add(request);
    }

    /**
     * GET request for Spotify playlists first page.
     *
     * @param token            Spotify authorization token.
     * @param userId          Spotify user id.
     * @param playlistPageCallback Called when response has been gotten.
     */
    public static void getFirstPlaylistPage(String token, String userId, final PlaylistPageCallback
            playlistPageCallback) {
        // Only the first page starts from the user's playlists URL. Later pages are fetched with
        // getPlaylistPage using the "next" URL from the previous page.
        UrlBuilder builder = new UrlBuilder(PLAYLIST_URI);
        builder.addTemplate("user_id", userId);
        getPlaylistPage(token, builder.toString(), playlistPageCallback);
    }

    /**
     * GET request for Spotify playlists.
     *
     * @param token            Spotify authorization token.
     * @param url              The url for this page of the playlists.
     * @param playlistPageCallback Called when response has been gotten.
     */
    public static void getPlaylistPage(String token, String url, final PlaylistPageCallback
            playlistPageCallback) {
        // The fields and limit parameters are added to any URL given, including a "next" URL.
        UrlBuilder builder = new UrlBuilder(url);
        //Append fields:
        builder.queryParameter("fields", "next,items.id,items.name,items.tracks.href");
        //Append limit:
        builder.queryParameter("limit", "50");

        // Up to 50 playlists per page. fields narrows the response to the next link plus each
        // playlist's id, name and tracks link.
        SpotifyGetRequest request = new SpotifyGetRequest(
                token,
                builder.toString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        SafeGsonParser<SpotifyPlaylistPage> parser = new SafeGsonParser<>();
                        SpotifyPlaylistPage spotifyPlaylistPage = parser.fromJson(response, SpotifyPlaylistPage.class);

                        if (spotifyPlaylistPage != null) {
                            playlistPageCallback.onResult(spotifyPlaylistPage);
                        } else {
                            playlistPageCallback.onError(SPOTIFY_ERROR_PARSE_ERROR);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null && error.networkResponse != null) {
                            playlistPageCallback.onError(error.networkResponse.statusCode);
                        } else {
                            playlistPageCallback.onError(SPOTIFY_ERROR_RESULT_CODE);
                        }
                    }
                });

        VolleyHelper.getQueue().add(request);
    }

    /**
     * GET the tracks in a playlist.
     *
     * @param token  Spotify authorization token.
     * @param playlistUrl The url to the playlist.
     * @param playlistTracksCallback   Called when response has been gotten.
     */
    public static void getPlaylistTracks(String token, String playlistUrl, final PlaylistTracksCallback
            playlistTracksCallback) {
        // Only track ids and the next link are requested. No limit is set, so the page size is the
        // server default.
        UrlBuilder builder = new UrlBuilder(playlistUrl);
        //Append fields:
        builder.queryParameter("fields", "items(track.id),next");

        // Same outcome mapping as me: parse failure gives SPOTIFY_ERROR_PARSE_ERROR, HTTP failure
        // gives its status code, no response gives SPOTIFY_ERROR_RESULT_CODE.
        SpotifyGetRequest request = new SpotifyGetRequest(token, builder.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                SafeGsonParser<SpotifyPlaylistTracks> parser = new SafeGsonParser<>();
                SpotifyPlaylistTracks spotifyTrackList = parser.fromJson(response, SpotifyPlaylistTracks.class);

                if (spotifyTrackList != null) {
                    playlistTracksCallback.onResult(spotifyTrackList);
                } else {
                    playlistTracksCallback.onError(SPOTIFY_ERROR_PARSE_ERROR);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null && error.networkResponse != null) {
                    playlistTracksCallback.onError(error.networkResponse.statusCode);
                } else {
                    playlistTracksCallback.onError(SPOTIFY_ERROR_RESULT_CODE);
                }
            }
        });

        VolleyHelper.getQueue().add(request);
    }

    /**
     * POST request to add track to a playlist.
     *
     * @param token           Authorization token.
     * @param userId          User id of user to add track to playlist.
     * @param playlistId      Id of playlist to add track to.
     * @param trackId         Id of track to add to playlist.
     * @param addTrackToPlaylistCallback Called if adding track to playlist was success.
     */
    public static void addTrackToPlaylist(
            String token, String userId, String playlistId,
            String trackId, final AddTrackToPlaylistCallback addTrackToPlaylistCallback) {
        UrlBuilder builder = new UrlBuilder(ADD_TO_PLAYLIST_URI);
        builder.addTemplate("user_id", userId);
        builder.addTemplate("playlist_id", playlistId);
        // For example, trackId "abc" gives uris=spotify:track:abc. The track goes in the query, so
        // the POST is sent without a body.
        builder.addTemplate("uris", "spotify:track:" + trackId);

        SpotifyPostRequest request = new SpotifyPostRequest(
                token, builder.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The response body is ignored; any successful response counts as the track having
                // been added.
                addTrackToPlaylistCallback.onResult();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null && error.networkResponse != null) {
                    addTrackToPlaylistCallback.onError(error.networkResponse.statusCode);
                } else {
                    addTrackToPlaylistCallback.onError(SPOTIFY_ERROR_RESULT_CODE);
                }
            }
        });

        VolleyHelper.getQueue().add(request);
    }

    /**
     * GET if the user is following this playlist.
     *
     * @param token          Must have the scope "playlist-read-private" if the playlist is not public.
     * @param userId         The user you want to know is following the playlist.
     * @param ownerId        The owner of the playlist.
     * @param playlistId     The id of the playlist.
     * @param callback       Listener that is called when the response has completed.
     */
    public static void isFollowingPlaylist(String token, String userId, String ownerId,
            String playlistId, final FollowPlaylistCallback callback) {
        // Only one user id is sent, so the answer is a one-element JSON array such as [true].
        UrlBuilder builder = new UrlBuilder(FOLLOWING_PLAYLIST_URI);
        //Append user ids:
        builder.addTemplate("ids", userId);
        //Append the playlist owner's id:
        builder.addTemplate("owner_id", ownerId);
        //Append the playlist id:
        builder.addTemplate("playlist_id", playlistId);

        SpotifyGetRequest request = new SpotifyGetRequest(
                token,
                builder.toString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A null body or one without "true" is reported as not following.
                        callback.onResult(response != null && response.contains("true"));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null && error.networkResponse != null) {
                            callback.onError(error.networkResponse.statusCode);
                        } else {
                            callback.onError(SPOTIFY_ERROR_RESULT_CODE);
                        }
                    }
                });

        VolleyHelper.getQueue().add(request);
    }

    /**
     * PUT to make a user follow a playlist.
     * Note: You have to have the scope "playlist-modify-public" and/or "playlist-modify-private" to be
     * allowed to follow a playlist that you don't own.
     *
     * @param token      The access token fetch from URL.
     * @param ownerId    The user id of the playlist owner
     * @param playlistId The playlist id that you want to follow.
     * @param callback   Listener that is called when the response has completed.
     */
    public static void followPlaylist(String token, String ownerId, String playlistId,
            final FollowPlaylistCallback callback) {
        UrlBuilder builder = new UrlBuilder(FOLLOW_PLAYLIST_URI);
        //Append the owners id:
        builder.addTemplate("owner_id", ownerId);
        //Append the playlist id:
        builder.addTemplate("playlist_id", playlistId);

        // PUT without a body. Any success is reported as onResult(true).
        SpotifyPutRequest request = new SpotifyPutRequest(
                token,
                builder.toString(),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        callback.onResult(true);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null && error.networkResponse != null) {
                            callback.onError(error.networkResponse.statusCode);
                        } else {
                            callback.onError(SPOTIFY_ERROR_RESULT_CODE);
                        }
                    }
                });

        VolleyHelper.getQueue().add(request);
    }

    /**
     * DELETE to make a user unfollow a playlist.
     *
     * @param token      The access token fetch from URL.
     * @param ownerId    The user id of the playlist owner.
     * @param playlistId The playlist id of the playlist that you want to unfollow.
     * @param callback   Listener that is called when the response has completed.
     */
    public static void unfollowPlaylist(String token, String ownerId, String playlistId,
            final FollowPlaylistCallback callback) {
        UrlBuilder builder = new UrlBuilder(FOLLOW_PLAYLIST_URI);
        //Append the owners id:
        builder.addTemplate("owner_id", ownerId);
        //Append the playlist id:
        builder.addTemplate("playlist_id", playlistId);

        // DELETE without a body.
        SpotifyDeleteRequest request = new SpotifyDeleteRequest(
                token,
                builder.toString(),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d(response);
                        // true here only means the unfollow request succeeded, not that the user
                        // still follows the playlist.
                        callback.onResult(true);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (error != null && error.networkResponse != null) {
                            callback.onError(error.networkResponse.statusCode);
                        } else {
                            callback.onError(SPOTIFY_ERROR_RESULT_CODE);
                        }
                    }
                });

        VolleyHelper.getQueue().add(request);
    }

    /**
     * Builds the authorization URL for a given state. For example, the six scopes are joined with
     * single spaces into one scope value. Encoding the values is left to UrlBuilder.
     */
    public static String buildAuthorizationUrl(String state) {

        Map<String, String> templateMap = new HashMap<>();
        templateMap.put("client_id", SpotifyApiWrapper.SPOTIFY_CLIENT_ID);
        templateMap.put("redirect_uri", SpotifyApiWrapper.SPOTIFY_REDIRECT_URI);
        templateMap.put("state", state);
        String scopesString = StringUtils.join(SpotifyApiWrapper.SPOTIFY_SCOPES, " ");
        templateMap.put("scope", scopesString);

        UrlBuilder urlBuilder = new UrlBuilder(LOGIN_AUTHORIZATION_URI);
        urlBuilder.templateMap(templateMap);

        return urlBuilder.toString();
    }

    /**
     * Spotify get request. Automatically creates request of type
     * Get with authorization header.
     */
    private static class SpotifyGetRequest extends StringRequest {

        /**
         * Created per request. getHeaders returns this same map, so every send carries the
         * Authorization header.
         */
        private Map<String, String> headers = new HashMap<>();

        public SpotifyGetRequest(String token, String url,
                Response.Listener<String> listener, Response.ErrorListener errorListener) {

            // As a plain StringRequest, the body is decoded using the charset from the response
            // headers.
            super(Method.GET, url, listener, errorListener);

            headers.put(AUTHORIZATION_HEADER, "Bearer " + token);
        }

        @Override
        public Map<String, String> getHeaders() {
            return headers;
        }
    }

    /**
     * Spotify post request. Automatically creates request of type
     * Post with authorization header.
     */
    private static class SpotifyPostRequest extends JsonRequest<String> {

        private Map<String, String> headers = new HashMap<>();

        public SpotifyPostRequest(String token, String url,
                Response.Listener<String> listener, Response.ErrorListener errorListener) {
            // A null body means the request is sent without a JSON payload.
            super(Method.POST, url, null, listener, errorListener);

            headers.put(AUTHORIZATION_HEADER, "Bearer " + token);
        }

        /**
         * Used by createPlaylist to send the playlist JSON as the body.
         */
        private SpotifyPostRequest(String token, String url, String jsonRequest,
                Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(Method.POST, url, jsonRequest, listener, errorListener);

            headers.put(AUTHORIZATION_HEADER, "Bearer " + token);
        }

        @Override
        public Map<String, String> getHeaders() {
            return headers;
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            // Always decoded as UTF-8 and never parsed as JSON, despite JsonRequest. Listeners get
            // the raw text, which may be empty.
            String jsonString = new String(response.data, Charset.forName("UTF-8"));
            return Response.success(jsonString, HttpHeaderParser.parseCacheHeaders(response));
        }
    }

    /**
     * Spotify PUT request. Automatically creates request of type
     * PUT with authorization header.
     */
    private static class SpotifyPutRequest extends JsonRequest<String> {

        private Map<String, String> headers = new HashMap<>();

        public SpotifyPutRequest(String token, String url,
                Response.Listener<String> listener, Response.ErrorListener errorListener) {
            // A follow request carries no body.
            super(Method.PUT, url, null, listener, errorListener);

            headers.put(AUTHORIZATION_HEADER, "Bearer " + token);
        }

        @Override
        public Map<String, String> getHeaders() {
            return headers;
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            // Same raw UTF-8 decoding as the POST request; listeners get the text as is.
            String jsonString = new String(response.data, Charset.forName("UTF-8"));
            return Response.success(jsonString, HttpHeaderParser.parseCacheHeaders(response));
        }
    }

    /**
     * Spotify DELETE request. Automatically creates request of type
     * DELETE with authorization header.
     */
    private static class SpotifyDeleteRequest extends JsonRequest<String> {

        private Map<String, String> headers = new HashMap<>();

        public SpotifyDeleteRequest(String token, String url,
                Response.Listener<String> listener, Response.ErrorListener errorListener) {
            // An unfollow request carries no body.
            super(Method.DELETE, url, null, listener, errorListener);

            headers.put(AUTHORIZATION_HEADER, "Bearer " + token);
        }

        @Override
        public Map<String, String> getHeaders() {
            return headers;
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            // Same raw UTF-8 decoding as the POST request.
            String jsonString = new String(response.data, Charset.forName("UTF-8"));
            return Response.success(jsonString, HttpHeaderParser.parseCacheHeaders(response));
        }
    }

    /**
     * Gson payload for creating a playlist. The JSON key "public" is a Java keyword, hence the
     * different field name.
     */
    private static class SpotifyPlaylistData {
        @SerializedName("name")
        private String name;
        @SerializedName("public")
        private boolean isPublic;

        public SpotifyPlaylistData(String name, boolean isPublic) {
            this.name = name;
            this.isPublic = isPublic;
        }

        public String getName() {
            return name;
        }

        public boolean isPublic() {
            return isPublic;
        }
    }
}
