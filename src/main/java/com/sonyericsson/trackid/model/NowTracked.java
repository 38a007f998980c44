/*
 * Fetches the now-tracked list. It builds a URI from the server API table with country, language
 * and size limit, asks for unique albums and artists with small images, then blocks on the
 * download.
 */
package com.sonyericsson.trackid.model;

import android.net.Uri;

import com.velnenor.trackidcommon.ConfigManager;
import com.velnenor.trackidcommon.models.ServerApis;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.ServerApiManager;
import com.velnenor.trackidcommon.volley.VolleyDownloader;

public class NowTracked extends Chart {

    public static NowTracked fetch(String size) {
        ServerApis serverApis = ServerApiManager.getServerApis();
        if (serverApis != null) {
            String cc = ConfigManager.getCountryCode();
            // Any code that is not exactly two characters becomes "all"; so does a null country
            // code.
            if (cc == null || cc.length() != 2) {
                cc = "all";
            }
            // cc carries the normalized code, while country gets the raw configured code, which
            // may be null or longer than two characters. For example, a null code gives cc=all
            // alongside the raw value.
            Uri uri = serverApis.getUri("application/com.velnenor.acr.music.tracks.now+json",
                    "cc", cc, "lang", ConfigManager.getUserLanguage(), "image",
                    "small", "country", ConfigManager.getCountryCode(), "limit", size,
                    "uniqueAlbums", "true", "uniqueArtists", "true");
            if (uri != null) {
                Log.d("url " + uri.toString());
                return VolleyDownloader.getObjectAndBlock(uri.toString(), NowTracked.class);
            }
        }
        // Null when the API table is missing or the URI cannot be built.
        return null;
    }

}
