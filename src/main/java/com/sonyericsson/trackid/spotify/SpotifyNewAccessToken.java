package com.sonyericsson.trackid.spotify;

import android.app.Fragment;
import android.content.Context;

import com.sonyericsson.trackid.spotify.api.SpotifyApiWrapper;

import java.util.Arrays;

/**
 * Class for requesting a new access token from the Spotify client.
 */
public class SpotifyNewAccessToken {

    private SpotifyApiWrapper.TokenCallback mCallback;
    private String[] mScope;
    private Context mContext;
    private Fragment mFragment;

    /**
     * @param scope the scope to request from Spotify.
     * @param context the context from which this method is called.
     * @param fragment the fragment which will get the result callback.
     * @param callback the callback to be called once token is fetched.
     */
    public SpotifyNewAccessToken(final String[] scope, final Context context,
            final Fragment fragment, final SpotifyApiWrapper.TokenCallback callback) {
        mScope = Arrays.copyOf(scope, scope.length);
        mContext = context;
        mFragment = fragment;
        mCallback = callback;
    }

    /**
     * Triggers the new token event.
     */
    public void newToken() {
        SpotifyApiWrapper.newAccessToken(mScope, mContext, mFragment, mCallback);
    }
}
