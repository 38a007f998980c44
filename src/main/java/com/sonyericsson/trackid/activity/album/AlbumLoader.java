package com.sonyericsson.trackid.activity.album;

import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.sonyericsson.trackid.ApplicationInitializer;
import com.sonyericsson.trackid.model.Album;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.util.AppContext;

/**
 * Loads Album from the url, or else the ixdavan id, in the bundle passed to constructor.
 */
public class AlbumLoader extends AsyncTaskLoader<Album> {
    private String mUrl;
    private String mIxdavanId;

    public AlbumLoader(final Bundle bundle) {
        super(AppContext.get());
        if (bundle != null) {
            mUrl = bundle.getString("URL_KEY");
            mIxdavanId = bundle.getString("key_ixdavan_id");
        }
    }

    @Override
    protected void onStartLoading() {
        // No result is cached, so every start fetches again.
        forceLoad();
    }

    @Override
    public Album loadInBackground() {
        Album results = null;
        // Blocks this background thread until application initialisation finishes, before any
        // fetch.
        ApplicationInitializer.waitForInitializedSynchronously();
        // The URL wins over the ixdavan id. With neither, null is returned and the fragment
        // shows the network failure screen.
        if (!TextUtils.isEmpty(mUrl)) {
            results = Album.fetch(mUrl);
        } else if (!TextUtils.isEmpty(mIxdavanId)) {
            Link fullAlbum = Link.getFullLink(mIxdavanId, "application/com.velnenor.acr.music.album+json");
            if (fullAlbum != null) {
                results = Album.fetch(fullAlbum.href);
            }
        }

        return results;
    }
}
