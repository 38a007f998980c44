/*
 * Downloads a playlist on a background thread, blocking until the download returns, from the
 * "URL_KEY" value of the bundle it is given. Each start forces a new load and each stop cancels
 * it. With no URL the result is null, which the fragment treats as a failed load.
 */
package com.sonyericsson.trackid.activity.playlist;

import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.sonyericsson.trackid.model.Playlist;
import com.velnenor.trackidcommon.util.AppContext;
import com.velnenor.trackidcommon.volley.VolleyDownloader;

/**
 * PlaylistLoader loads the playlist on a background thread.
 */
class PlaylistLoader extends AsyncTaskLoader<Playlist> {
    private String mUrl;

    PlaylistLoader(Bundle args) {
        super(AppContext.get());
        if (args != null) {
            mUrl = args.getString("URL_KEY");
        }
    }

    @Override
    protected void onStartLoading() {
        // Nothing is cached, so every start of the loader downloads again.
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public Playlist loadInBackground() {
        Playlist data = null;
        if (!TextUtils.isEmpty(mUrl)) {
            data = VolleyDownloader.getObjectAndBlock(mUrl, Playlist.class);
        }
        return data;
    }
}
