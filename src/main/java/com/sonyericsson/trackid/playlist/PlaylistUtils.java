/*
 * Static helpers that build playlist URLs and fetch playlist data over the network through
 * VolleyDownloader. The public getPlaylists first downloads the provider list for the user's
 * country and finds the named provider's "full" link. It then downloads that playlist collection
 * and hands it to the Listener. A missing step along that path ends with onResult(null).
 * getPlaylistUrl applies the same small-image and 50-item template to a single playlist head's
 * "full" link.
 */
package com.sonyericsson.trackid.playlist;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.sonyericsson.trackid.model.PlaylistHead;
import com.sonyericsson.trackid.model.PlaylistProvider;
import com.sonyericsson.trackid.model.PlaylistProviders;
import com.sonyericsson.trackid.model.Playlists;
import com.velnenor.trackidcommon.ConfigManager;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.ServerApiManager;
import com.velnenor.trackidcommon.util.Util;
import com.velnenor.trackidcommon.volley.VolleyDownloader;

public class PlaylistUtils {

    /**
     * Item count sent as the "limit" template value, kept as a string because it goes straight
     * into the URL.
     */
    private static final String PLAYLISTS_LIMIT = "50";

    /**
     * Provider name that PlaylistAdapter compares without regard to case to decide whether to add
     * spacing and a footer.
     */
    public static final String PROVIDER_FILTR = "filtr";

    /**
     * Playlist details, when fetched you can access provider cards and header details url
     */
    public static String getPlaylistUrl(@NonNull PlaylistHead playlistHead) {
        // Stays null when the head has no "full" link or that link has no href.
        String url = null;
        Link playlistLink = playlistHead.getLinkWithRel("full");
        if (playlistLink != null && playlistLink.href != null) {
            // Fills the "image" and "limit" placeholders of the link's href template.
            Uri uri = Util.templateUri(playlistLink.href,
                    "image", "small",
                    "limit", PLAYLISTS_LIMIT);
            url = uri.toString();
            Log.d("Playlists URL : " + url);
        }
        return url;
    }

    /**
     * One large playlist of 50 items for a provider.
     * @param providerName Provider name
     * @param listener Callback with data
     */
    public static void getPlaylists(@NonNull final String providerName,
            @NonNull final Listener listener) {
        getPlaylistProviders(new VolleyDownloader.DataListener() {
            @Override
            public void onDataReceived(Object resp) {
                Link playlistLink = null;
                if (resp != null) {
                    PlaylistProviders providers = (PlaylistProviders) resp;
                    if (providers.data != null) {
                        for (PlaylistProvider provider : providers.data) {
                            // Exact, case-sensitive match on the provider name; the first matching
                            // provider is used.
                            if (providerName.equals(provider.provider)) {
                                playlistLink = provider.getLinkWithRel("full");
                                break;
                            }
                        }
                    }
                }
                // A null response, a null provider list, an unknown provider name or a link
                // without href all end in a null result for the listener.
                if (playlistLink != null && playlistLink.href != null) {
                    getPlaylists(playlistLink, listener);
                } else {
                    listener.onResult(null);
                }
            }
        });
    }

    /**
     * One large playlist of 50 items for given playlist provider url (Link)
     * @param playlistLink Playlist provider url (Link)
     * @param listener Callback with loaded data
     */
    private static void getPlaylists(@NonNull Link playlistLink, @NonNull final Listener listener) {
        Uri uri = Util.templateUri(playlistLink.href,
                "image", "small",
                "limit", PLAYLISTS_LIMIT);
        String url = uri.toString();
        Log.d("Playlists URL : " + url);
        VolleyDownloader.getObjectAsync(url, Playlists.class, new VolleyDownloader.DataListener() {
            @Override
            public void onDataReceived(Object resp) {
                Playlists result = null;
                if (resp != null) {
                    result = (Playlists) resp;
                }
                listener.onResult(result);
            }
        });
    }

    private static void getPlaylistProviders(VolleyDownloader.DataListener listener) {
        String countryCode = ConfigManager.getCountryCode();
        // Any country code that is not exactly two characters, including null, is sent as "all" in
        // cc, while the unchecked value still goes in the country parameter.
        if (countryCode == null || countryCode.length() != 2) {
            countryCode = "all";
        }
        String urlCore = "application/com.velnenor.acr.music.playlist.providers+json";
        String url = ServerApiManager.getUrl(urlCore,
                "cc", countryCode,
                "lang", ConfigManager.getUserLanguage(),
                "country", ConfigManager.getCountryCode());
        Log.d("PlaylistProviders URL : " + url);
        VolleyDownloader.getObjectAsync(url, PlaylistProviders.class, listener);
    }

    public interface Listener {

        /**
         * Called with the downloaded playlists, or null when the provider or its link could not be
         * resolved, or when the download returned nothing.
         */
        void onResult(Playlists result);

    }

}
