package com.velnenor.acr.sdk;

import android.text.TextUtils;

import com.ixdavan.gnsdk.GnAlbum;
import com.ixdavan.gnsdk.GnAlbumIterable;
import com.ixdavan.gnsdk.GnAlbumIterator;
import com.ixdavan.gnsdk.GnArtist;
import com.ixdavan.gnsdk.GnException;
import com.ixdavan.gnsdk.GnResponseAlbums;
import com.ixdavan.gnsdk.GnTrack;
import com.ixdavan.mmid.MobileSDK.GNSearchResponse;
import com.velnenor.acr.sdk.api.TrackingResult;

/**
 * The Class GnResultTransformer transforms Gn response and such to the common format that is used for all types of SDKs that is using Ixdavan as a back end.
 */
public class GnResultTransformer {

    /**
     * Instantiates a new ACR result transformer.
     */
    private GnResultTransformer() {
    }

    /**
     * Transformer function for a GnResponseAlbums to a tracking result.
     *
     * @param gnResponseAlbums the response albums from the Gn recognition services.
     * @return the tracking result
     * @throws GnException the Gn exception
     */
    public static TrackingResult gnResponseAlbumsToTrackingResult(GnResponseAlbums gnResponseAlbums) throws GnException {
        TrackingResult trackingResult = new TrackingResult();
        GnAlbumIterable albumIterable = gnResponseAlbums.albums();
        // No album (nothing matched) gives a result without a match.
        if (albumIterable.count() == 0) {
            trackingResult.setIsMatch(false);
            return trackingResult;
        }
        GnAlbumIterator gnAlbumIterator = albumIterable.getIterator();
        // Only the first album of the response is used.
        GnAlbum gnAlbum = gnAlbumIterator.next();
        GnTrack gnTrack = gnAlbum.trackMatched();

        GnArtist gnArtist = gnTrack.artist();

        trackingResult.setIxdavanId(gnTrack.gnId());
        trackingResult.setTitle(gnTrack.title().display());
        trackingResult.setAlbumName(gnAlbum.title().display());
        String artist = gnArtist.name().display();
        String albumArtist = gnAlbum.artist().name().display();
        // An empty track artist falls back to the album artist, while the album artist field
        // always keeps its own value.
        if (TextUtils.isEmpty(artist)) {
            artist = albumArtist;
        }

        trackingResult.setAlbumArtist(albumArtist);
        trackingResult.setArtist(artist);
        // The match flag comes from the album count, not from the fields read above.
        trackingResult.setIsMatch(albumIterable.count() > 0);
        return trackingResult;
    }

    /**
     * Transformer function for a GNSearchResponse to a tracking result.
     *
     * @param searchResponse the search response from the Gn search services.
     * @return the tracking result
     */
    public static TrackingResult gnSearchResponseToTrackingResult(GNSearchResponse searchResponse) {
        TrackingResult trackingResult = new TrackingResult();
        // No response (nothing matched) gives a result without a match.
        if (searchResponse == null) {
            trackingResult.setIsMatch(false);
            return trackingResult;
        }
        trackingResult.setIxdavanId(searchResponse.getTrackId());
        trackingResult.setTitle(searchResponse.getTrackTitle());
        trackingResult.setAlbumName(searchResponse.getAlbumTitle());
        trackingResult.setAlbumArtist(searchResponse.getAlbumArtist());
        trackingResult.setArtist(searchResponse.getArtist());
        // A response always reports a match, whatever it holds.
        trackingResult.setIsMatch(true);
        return trackingResult;
    }
}
