/*
 * Builds the argument Bundles that open the track details screen, turning plain strings, a
 * HistoryItem, a LiveItem or a Track into one shared set of keys. Every overload funnels into the
 * ten-argument make, which writes each non-null value under a fixed key. Source-specific overloads
 * then add or overwrite URL_KEY and the dominant color from the image link. The key strings are
 * the contract between the caller and whatever reads the Bundle.
 */
package com.sonyericsson.trackid.activity.trackdetails;

import android.os.Bundle;

import com.sonyericsson.trackid.activity.utils.Argument;
import com.sonyericsson.trackid.history.HistoryItem;
import com.sonyericsson.trackid.model.LiveItem;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.models.Track;

/**
 * Utility class for generating Bundles used to bind together activities
 */
public class TrackDetailsArgs {

    /**
     * Every value is added only when non-null, so readers must handle missing keys. URL_KEY is
     * derived from the ixdavan id.
     */
    public static Bundle make(String ixdavanId, String trackTitle, String artistName,
            String albumName, Link imageLink, Integer dominantColor,
            Long timestamp, Float locationAccuracy,
            Double locationLatitude, Double locationLongitude) {
        Bundle bundle = new Bundle();
        // The href is computed even when ixdavanId is null, so whether URL_KEY appears then
        // depends on what Track.getHref returns.
        String href = Track.getHref(ixdavanId);
        // These key names must match those the reading side looks up; renaming one here silently
        // drops that value for the receiver.
        Argument.addIfNotNull(bundle, "key_ixdavan_id", ixdavanId);
        Argument.addIfNotNull(bundle, "URL_KEY", href);
        Argument.addIfNotNull(bundle, "key_title", trackTitle);
        Argument.addIfNotNull(bundle, "key_artist", artistName);
        Argument.addIfNotNull(bundle, "key_album", albumName);
        Argument.addIfNotNull(bundle, "url-album-art-key", imageLink);
        Argument.addIfNotNull(bundle, "key_dominant_color", dominantColor);
        Argument.addIfNotNull(bundle, "key_published", timestamp);
        Argument.addIfNotNull(bundle, "LOCATION_ACCURACY", locationAccuracy);
        Argument.addIfNotNull(bundle, "LOCATION_LATITUDE", locationLatitude);
        Argument.addIfNotNull(bundle, "LOCATION_LONGITUDE",
                locationLongitude);
        return bundle;
    }

    /**
     * Generates a Bundle from the parts that is required, without album art.
     * @param trackTitle Title of track
     * @param artistName Name of artist
     * @param albumName Name of album
     * @return Bundle based on parameters
     */
    public static Bundle make(String ixdavanId, String trackTitle, String artistName, String albumName) {
        // Every optional field is passed as null, so this Bundle holds at most the ixdavan id, its
        // href and the three text fields.
        return make(
                ixdavanId,
                trackTitle,
                artistName,
                albumName,
                null,
                null,
                null,
                null,
                null,
                null);
    }

    /**
     * A null item yields an empty Bundle rather than null, so callers can always pass the result
     * on.
     */
    public static Bundle make(HistoryItem item, Integer defaultDominantColor) {
        Bundle args;
        if (item != null) {
            args = TrackDetailsArgs.make(
                    item.getIxdavanId(),
                    item.getTrackName(),
                    item.getArtistName(),
                    item.getAlbumName(),
                    item.getImageLink(),
                    null,
                    item.getTimeStampMs(),
                    item.getLocationAccuracy(),
                    item.getLatitude(),
                    item.getLongitude());

            // The whole item is stored as well, so the receiver can use history fields that have
            // no key of their own.
            args.putSerializable("HISTORY_ITEM", item);
            // The base call passes a null dominant color; here it is taken from the image link,
            // with defaultDominantColor as the fallback.
            Argument.addDominantColorFromImageLink(args, item.getImageLink(), defaultDominantColor);

        } else {
            args = new Bundle();
        }

        return args;
    }

    /**
     * Uses no ixdavan id, so the track's link is supplied separately as URL_KEY.
     */
    public static Bundle make(LiveItem item, Integer defaultDominantColor) {
        Bundle bundle;
        if (item != null) {
            bundle = make(
                    null,
                    item.track.trackTitle,
                    item.track.artist,
                    item.track.album,
                    item.track.getImageLink(),
                    null,
                    null,
                    null,
                    null,
                    null);
            // The link whose rel is "full" supplies URL_KEY, since the base call has no ixdavan id
            // to derive it from.
            Argument.addIfNotNull(bundle, "URL_KEY",
                    item.track.getLinkWithRel("full").href);
            Argument.addDominantColorFromImageLink(bundle,item.track.getImageLink(), defaultDominantColor);
        } else {
            bundle = new Bundle();
        }
        return bundle;
    }

    public static Bundle make(String url, Link imageLink,
            String trackTitle, String artistName, String albumName, Integer dominantColor) {
        // Passes no ixdavan id. The given url is then written as URL_KEY.
        Bundle bundle = make(null, trackTitle, artistName, albumName, imageLink, dominantColor, null,
                null, null, null);
        Argument.addIfNotNull(bundle, "URL_KEY", url);
        return bundle;
    }

    /**
     * Reads track fields directly with no null check, so track must be non-null; a non-null url is
     * written as URL_KEY after the href from the id.
     */
    public static Bundle make(Track track, String url, Integer defaultDominantColor) {
        Bundle bundle = make(
                track.ixdavanId,
                track.trackTitle,
                track.artist,
                track.album,
                track.getImageLink(),
                null,
                null,
                null,
                null,
                null);
        Argument.addIfNotNull(bundle, "URL_KEY", url);
        Argument.addDominantColorFromImageLink(bundle, track.getImageLink(), defaultDominantColor);
        return bundle;
    }
}
