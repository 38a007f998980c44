/*
 * Loads an Artist off the main thread from a Bundle of arguments. A non-empty URL is used first;
 * otherwise an href is built from the id under key_ixdavan_id. With neither, the result is null.
 */
package com.sonyericsson.trackid.activity.artist;

import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.sonyericsson.trackid.ApplicationInitializer;
import com.sonyericsson.trackid.model.Artist;
import com.velnenor.trackidcommon.util.AppContext;

/**
 * Loader for fetching a artist info from a url.
 */
public class ArtistInfoLoader extends AsyncTaskLoader<Artist> {
    private String mUrl;
    private String mIxdavanId;

    /**
     * Construct a new ArtistInfoLoader
     * @param args Arguments holding the artist url or the Ixdavan id.
     */
    @SuppressWarnings("hiding")
    public ArtistInfoLoader(Bundle args) {
        super(AppContext.get());
        // Null args leave both fields null, and loadInBackground then returns null without
        // fetching.
        if (args != null) {
            mUrl = args.getString("URL_KEY");
            mIxdavanId = args.getString("key_ixdavan_id");
        }
    }

    @Override
    protected void onStartLoading() {
        // Nothing is cached here, so each start calls forceLoad and runs loadInBackground again.
        forceLoad();
    }

    @Override
    public Artist loadInBackground() {
        Artist artist = null;
        // Blocks this background thread until application initialisation has finished, before any
        // fetch is attempted.
        ApplicationInitializer.waitForInitializedSynchronously();
        if (!TextUtils.isEmpty(mUrl)) {
            artist = Artist.fetch(mUrl);
        } else if (!TextUtils.isEmpty(mIxdavanId)){
            String artistHref = Artist.getHref(mIxdavanId);
            artist = Artist.fetch(artistHref);
        }
        return artist;
    }
}
