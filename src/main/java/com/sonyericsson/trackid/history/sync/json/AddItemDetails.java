/*
 * Holds the track fields of an uploaded event, copied from a HistoryItem. The track, artist and
 * album names pass through StringUtils.ensureNotNull, while albumId and albumArtist default to
 * empty strings because the constructor never sets them.
 */
package com.sonyericsson.trackid.history.sync.json;

import com.google.gson.annotations.SerializedName;
import com.sonyericsson.trackid.history.HistoryItem;
import com.velnenor.trackidcommon.models.JsonEntity;
import com.velnenor.trackidcommon.util.StringUtils;

public class AddItemDetails extends JsonEntity {
    @SerializedName("album")
    public String album;
    @SerializedName("track")
    public String track;
    @SerializedName("trackId")
    public String trackId;
    @SerializedName("artist")
    public String artist;
    @SerializedName("albumId")
    public String albumId = "";
    @SerializedName("albumArtist")
    public String albumArtist = "";

    public AddItemDetails(HistoryItem item) {
        // Unlike the three names below, trackId is not passed through ensureNotNull.
        trackId = item.getIxdavanId();
        track = item.getTrackName();
        artist = item.getArtistName();
        album = item.getAlbumName();
        track = StringUtils.ensureNotNull(track);
        artist = StringUtils.ensureNotNull(artist);
        album = StringUtils.ensureNotNull(album);
    }
}
