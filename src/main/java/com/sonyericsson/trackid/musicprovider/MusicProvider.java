package com.sonyericsson.trackid.musicprovider;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.sonyericsson.trackid.CountryFeatureManager;
import com.sonyericsson.trackid.musicprovider.deezer.DeezerUtils;
import com.sonyericsson.trackid.musicprovider.spotify.SpotifyUtils;
import com.velnenor.trackidcommon.models.Track;
import com.velnenor.trackidcommon.util.ActivityForResultProxy;
import com.velnenor.trackidcommon.util.AppContext;
import com.velnenor.trackidcommon.util.Log;

/**
 * The MusicProvider class provides static methods that are used when interacting with a music
 * provider.
 */
public class MusicProvider {

    /**
     * Listener used by the callers of connect and disconnect methods, to get back results.
     */
    public interface Listener {

        /**
         * Called when the current task has completed.
         */
        void onCompletion();
    }

    /**
     * Checks if the user is connected to a music service, Spotify or Deezer.
     *
     * @return Returns true if connected or false if not.
     */
    public static boolean isUserConnectedToMusicService() {
        return SpotifyUtils.isUserConnected() || DeezerUtils.getInstance().isUserConnected();
    }

    /**
     * Returns name of the music service the user is currently connected to (Spotify/Deezer).
     */
    public static String getConnectedProviderName() {
        // Returns an empty string when neither provider is connected. If both are connected,
        // Deezer wins because it is checked last.
        String name = "";
        if (SpotifyUtils.isUserConnected()) {
            name = "Spotify";
        }
        if (DeezerUtils.getInstance().isUserConnected()) {
            name = "Deezer";
        }
        return name;
    }

    /**
     * Connects the user to Spotify or Deezer. If the user already is connected, they will be
     * disconnected instead. No listener will be called.
     *
     * @param callingActivity The calling activity.
     */
    public static void toggleConnect(final Activity callingActivity) {
        toggleConnect(callingActivity, null);
    }

    /**
     * Connects the user to Spotify or Deezer. If the user already is connected, they will be
     * disconnected instead.
     *
     * @param callingActivity The calling activity.
     * @param listener The listener that will be called when the task is complete, may be null.
     */
    public static void toggleConnect(final Activity callingActivity, final Listener listener) {
        // Uses the same check as isUserConnectedToMusicService: being connected to either provider
        // leads to disconnect.
        if (SpotifyUtils.isUserConnected() || DeezerUtils.getInstance().isUserConnected()) {
            disconnect(callingActivity, listener);
        } else {
            connectToMusicProvider(callingActivity, listener);
        }
    }

    /**
     * Get the preview music provider from the Track.
     * Options are: spotify, deezer or null.
     * The preference is looked up as following:
     * 1. A provider the user is connected to, if the track has an href for it.
     * 2. Spotify, if it is configured in country features and the track has a Spotify href.
     * 3. Otherwise Spotify, if a provider is configured and the track has only a Spotify href.
     * If none of these applies, null is returned.
     *
     * @param track track object to get music provider from.
     * @return the provider else null.
     */
    public static String getPreviewProvider(final Track track) {
        // Returns lowercase names, unlike the no-argument overload. Outside a connected provider,
        // "deezer" is never returned. For example, with Deezer as the default, no connection, and
        // both hrefs present, the result is null. A null track also gives null.
        String provider = null;
        if (track != null) {
            final boolean spotifyConnected = SpotifyUtils.isUserConnected();
            final boolean deezeConnected = DeezerUtils.getInstance().isUserConnected();
            final String deezerHref = track.getMusicPreviewHref("deezer");
            final String spotifyHref = track.getMusicPreviewHref("spotify");

            // When the user is connected to Spotify but the track has no Spotify href, this falls
            // through to the Deezer check.
            if (spotifyConnected && !TextUtils.isEmpty(spotifyHref)) {
                provider = "spotify";
            } else if (deezeConnected && !TextUtils.isEmpty(deezerHref)) {
                provider = "deezer";
            } else {
                String preferredMusicService = CountryFeatureManager.getInstance()
                        .getDefaultMusicPreviewProvider();
                if (!TextUtils.isEmpty(preferredMusicService)) {

                    if (preferredMusicService.equals("spotify")) {
                        if (!TextUtils.isEmpty(spotifyHref)) {
                            provider = "spotify";
                        }
                    } else {
                        // Reached for any non-empty default other than "spotify". Spotify is
                        // chosen only when the track has no Deezer href.
                        if (TextUtils.isEmpty(deezerHref)) {
                            if (!TextUtils.isEmpty(spotifyHref)) {
                                provider = "spotify";
                            }
                        }
                    }
                }
            }

        }

        return provider;
    }

    /**
     * Preview provider name based on the connected provider, else on the configured default.
     * @return preview provider as a string
     */
    public static String getPreviewProvider() {
        // Returns "Spotify" or "Deezer" with that casing. A default of any other non-empty value
        // is returned unchanged. A null or empty default is returned as is.
        String provider;

        if (SpotifyUtils.isUserConnected()) {
            provider = "Spotify";
        }
        else if (DeezerUtils.getInstance().isUserConnected()) {
            provider = "Deezer";
        }
        else {
            provider = CountryFeatureManager.getInstance()
                    .getDefaultMusicPreviewProvider();
            if (!TextUtils.isEmpty(provider)) {
                if (provider.equalsIgnoreCase("Spotify")) {
                    provider = "Spotify";
                }
                else if (provider.equalsIgnoreCase("Deezer")) {
                    provider = "Deezer";
                }
            }
        }
        return provider;
    }

    private static void disconnect(final Activity callingActivity, final Listener listener) {
        // The name is captured before the dialog so the dialog text matches the state at the time
        // it opened.
        final String musicService = getConnectedProviderName();
        DisconnectDialog.show(callingActivity, musicService, new DisconnectDialog.Listener() {
            @Override
            public void onDisconnectClicked() {
                // The connection state is checked again on click, and only one provider is
                // disconnected, Spotify first. The listener is called even if neither was still
                // connected.
                if (SpotifyUtils.isUserConnected()) {
                    SpotifyUtils.disconnect();
                } else if (DeezerUtils.getInstance().isUserConnected()) {
                    DeezerUtils.getInstance().disconnectFromDeezer(callingActivity);
                }
                if (listener != null) {
                    listener.onCompletion();
                }
            }
        });
    }

    private static void connectToMusicProvider(final Activity callingActivity,
            final Listener listener) {
        Intent intent = new Intent(AppContext.get(), ConnectToMusicProviderActivity.class);
        ActivityForResultProxy.startActivityForResult(intent,
                new ActivityForResultProxy.Listener() {
                    @Override
                    public void onResult(int resultCode, Intent data) {
                        Log.d("Connect to music provider, on result, resultCode = "
                                + resultCode);

                        // Any other result code, such as after Back, does nothing, and the
                        // listener is never called.
                        if (resultCode == ConnectToMusicProviderActivity
                                .CONNECT_SPOTIFY_BUTTON_CLICKED) {
                            connectToSpotify(listener);
                        } else if (resultCode == ConnectToMusicProviderActivity
                                .CONNECT_DEEZER_BUTTON_CLICKED) {
                            connectToDeezer(callingActivity, listener);
                        }
                    }
                });
    }

    private static void connectToSpotify(final Listener listener) {
        Log.d("connectToSpotify");
        SpotifyUtils.launchLoginActivity(new SpotifyUtils.Listener() {
            @Override
            public void onFinish() {
                Log.d("Connected to Spotify, updating menu item");
                // The listener runs on every finish of the Spotify login, without checking its
                // outcome.
                if (listener != null) {
                    listener.onCompletion();
                }
            }
        });
    }

    private static void connectToDeezer(final Activity callingActivity,
            final Listener listener) {
        Log.d("connectToDeezer");
        DeezerUtils.getInstance().connectToDeezer(callingActivity,
                new DeezerUtils.Listener() {
                    @Override
                    public void onFinish(final State state) {
                        // Unlike Spotify, the listener runs only when Deezer reports COMPLETE.
                        if (state == DeezerUtils.Listener.State.COMPLETE) {
                            Log.d("Connected to Deezer, updating menu item");
                            if (listener != null) {
                                listener.onCompletion();
                            }
                        }
                    }
                });
    }
}
