package com.sonyericsson.trackid.activity.trackdetails;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.sonyericsson.trackid.ApplicationInitializer;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.models.Track;
import com.velnenor.trackidcommon.util.AppContext;

/**
 * A loader that loads Track objects.
 */
public class TrackDetailsLoader extends AsyncTaskLoader<Track> {
    private String mUrl;
    private String mIxdavanId;
    private String mTrackIdSongId;

    /**
     * The constructor.
     * @param bundle Track details bundle with Track Uri string
     * which tells which track to fetch (should be a valid Uri).
     */
    public TrackDetailsLoader(Bundle bundle) {
        super(AppContext.get());
        if (bundle != null) {
            mUrl = bundle.getString("URL_KEY");
            mIxdavanId = bundle.getString("key_ixdavan_id");
            mTrackIdSongId = bundle.getString("key_trackid_song_id");
        }
    }

    @Override
    protected void onStartLoading() {
        // No result is cached, so every start of the loader triggers a new fetch.
        forceLoad();
    }

    @Override
    public Track loadInBackground() {
        Track track = null;
        // Blocks this background thread until application initialisation has finished, so Track
        // and Link lookups run against an initialised app.
        ApplicationInitializer.waitForInitializedSynchronously();
        // An explicit URL takes precedence, then the Ixdavan id, then the song id. The resolved
        // URL is kept in mUrl for later loads.
        if (TextUtils.isEmpty(mUrl)) {
            if (!TextUtils.isEmpty(mIxdavanId)) {
                mUrl = Track.getHref(mIxdavanId);
            } else if (!TextUtils.isEmpty(mTrackIdSongId)) {
                Link link = Link.getFullLinkWithType(mTrackIdSongId,
                        "application/com.velnenor.acr.music.track+json",
                        "publicid");
                if (link != null) {
                    mUrl = link.href;
                }
            }
        }
        if (!TextUtils.isEmpty(mUrl)) {
            Uri uri = Uri.parse(mUrl);
            if (uri != null) {
                track = Track.fetch(uri);
            }
        }
        // Null when none of the inputs yields a URL.
        return track;
    }
}
