package com.sonyericsson.trackid.history;

import android.location.Location;
import android.text.TextUtils;

import com.sonyericsson.trackid.history.sync.json.GetServerItem;
import com.sonyericsson.trackid.tracking.TrackingResult;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.models.Track;
import com.velnenor.trackidcommon.util.StringUtils;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

/**
 * Representation of a match.
 */
public class HistoryItem implements Cloneable, Serializable {

    private long mDatabaseId;
    private long mTrackingTimestampMs;
    private String mIxdavanId;
    /**
     * Kept at construction so isSameTrack still matches this id after setTrack replaces
     * mIxdavanId. The full constructor leaves it null.
     */
    private String mOriginalIxdavanId;
    private String mPreviewHref;
    /**
     * Server id for the item.
     */
    private String mServerId;
    private String mArtist;
    private String mTitle;
    private String mImageHref;
    private String mDominantColor;
    private String mAlbumName;
    private double mLocationLatitude;
    private double mLocationLongitude;
    /**
     * Defaults to LISTEN; only the constructors and setAction change it.
     */
    private Action mAction = Action.LISTEN;
    private String mGeoLocationCity;
    private float mLocationAccuracy;

    private boolean mIsDeleted;

    private int mServerDeleteAttempts;

    private boolean mDetailsHasBeenRefreshedSinceAppStart;

    /**
     * Set by setOriginPending; while true, updateLocation never attaches location data.
     */
    private boolean mWasPending = false;

    public enum Action {
        LISTEN("listen", "listened"),
        MARK("mark", "marked");

        private final String mVerb;
        private final String mAdjective;

        Action(String verb, String adjective) {
            mVerb = verb;
            mAdjective = adjective;
        }

        public String verb() {
            return mVerb;
        }

        public String adjective() {
            return mAdjective;
        }

        /**
         * Case-insensitive; "mark" or "marked" gives MARK and any other string gives LISTEN. A
         * null argument throws NullPointerException.
         */
        public static Action get(String action) {
            if (action.equalsIgnoreCase(MARK.verb()) || action.equalsIgnoreCase(MARK.adjective())) {
                return MARK;
            } else {
                return LISTEN;
            }
        }
    }

    /**
     * Creates a new instance of this class.
     * @param timestampMs The tracking time stamp in milliseconds.
     * @param databaseId The database id for the item.
     * @param ixdavanId The ixdavan id for the track.
     * @param serverId The id for the history item on the server.
     * @param title The title of the matched track.
     * @param artist The artist that made the matched track.
     * @param albumName The matched track's album name.
     * @param imageHref The href to the matched track's album cover.
     * @param dominantColor The dominant color of the cover.
     * @param accuracy The accuracy in meters of the geo location data.
     * @param longitude The geographic longitude where the track was matched.
     * @param latitude The geographic latitude where the track was matched.
     * @param isDeleted true if the item has been marked as deleted.
     * @param deleteAttempts The number of attempts to delete the item on the server.
     * @param action The action that was performend on the item.
     * @param previewHref The link to the preview of the matched track.
     */
    public HistoryItem(long timestampMs, long databaseId, String ixdavanId, String serverId, String title,
            String artist, String albumName, String imageHref, String dominantColor, float accuracy, double longitude,
            double latitude, boolean isDeleted, int deleteAttempts, String action, String previewHref) {
        // Values are stored as given, without null normalisation, and mOriginalIxdavanId stays
        // null, so isSameTrack compares only the current id.
        mTrackingTimestampMs = timestampMs;
        mDatabaseId = databaseId;
        mIxdavanId = ixdavanId;
        mServerId = serverId;
        mTitle = title;
        mArtist = artist;
        mAlbumName = albumName;
        // Goes through setImageLink, so a "large" href is stored as its "small" variant.
        setImageLink(imageHref);
        mDominantColor = dominantColor;
        mLocationAccuracy = accuracy;
        mLocationLongitude = longitude;
        mLocationLatitude = latitude;
        mIsDeleted = isDeleted;
        mServerDeleteAttempts = deleteAttempts;
        // A null action string throws here, since Action.get calls a method on it.
        mAction = Action.get(action);
        mPreviewHref = previewHref;
    }

    /**
     * Creates a new instance of this class.
     * @param timestampMs The tracking time stamp in milliseconds.
     * @param ixdavanId The ixdavan id for the track.
     * @param title The title of the matched track.
     * @param artist The artist that made the matched track.
     * @param albumName The matched track's album name.
     */
    public HistoryItem(long timestampMs, String ixdavanId, String title, String artist, String albumName) {
        mTrackingTimestampMs = timestampMs;
        mIxdavanId = StringUtils.ensureNotNull(ixdavanId);
        mOriginalIxdavanId = mIxdavanId;
        mTitle = StringUtils.ensureNotNull(title);
        mArtist = StringUtils.ensureNotNull(artist);
        mAlbumName = StringUtils.ensureNotNull(albumName);
    }

    /**
     * Creates a new instance of this class.
     * @param serverData The data from the server.
     */
    public HistoryItem(GetServerItem serverData) {
        // Artist, album, image and preview stay null. The title is stored as received and may be
        // null.
        mIxdavanId = StringUtils.ensureNotNull(serverData.getIxdavanId());
        mOriginalIxdavanId = mIxdavanId;
        mTrackingTimestampMs = serverData.getTrackingTimestampMs();
        mServerId = serverData.getServerId();
        mTitle = serverData.getTrackName();
        mAction = Action.get(serverData.getAction());
        mLocationAccuracy = serverData.getCoordinatesAccuracy();
        mLocationLongitude = serverData.getCoordinatesLongitude();
        mLocationLatitude = serverData.getCoordinatesLatitude();
    }

    /**
     * Creates a new instance of this class.
     * @param trackingResult The content of a match.
     */
    public HistoryItem(TrackingResult trackingResult) {
        mIxdavanId = StringUtils.ensureNotNull(trackingResult.getIxdavanId());
        mOriginalIxdavanId = mIxdavanId;
        mTrackingTimestampMs = trackingResult.getTrackingTimeStampMs();
        mTitle = StringUtils.ensureNotNull(trackingResult.getTitle());
        mArtist = StringUtils.ensureNotNull(trackingResult.getArtist());
        mAlbumName = StringUtils.ensureNotNull(trackingResult.getAlbumName());
    }

    /**
     * A shallow copy. All fields are primitives, Strings or an enum, so the clone shares no
     * mutable state with this item.
     */
    @Override
    public Object clone() {
        try {
            // This class implements Cloneable, so the catch below cannot be reached.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // We will not get here.
            return null;
        }
    }

    public String getTrackName() {
        return mTitle;
    }

    public String getArtistName() {
        return mArtist;
    }

    public String getAlbumName() {
        return mAlbumName;
    }

    /**
     * Builds a new Link on every call, so changing the returned object does not change the item.
     * Returns null when there is no image href, even if a dominant colour is set.
     */
    public Link getImageLink() {
        Link link = null;
        if (!TextUtils.isEmpty(mImageHref)) {
            link = new Link();
            link.href = mImageHref;
            link.dominantColor = mDominantColor;
        }
        return link;
    }

    public long getTimeStampMs() {
        return mTrackingTimestampMs;
    }

    public String getIxdavanId() {
        return mIxdavanId;
    }

    /**
     * Matches either the current id or the id the item was created with, so items re-pointed by
     * setTrack are still found by their old id.
     */
    public boolean isSameTrack(String ixdavanId) {
        boolean isSame = false;
        if (StringUtils.equals(mIxdavanId, ixdavanId)) {
            isSame = true;
        } else if (StringUtils.equals(mOriginalIxdavanId, ixdavanId)) {
            isSame = true;
        }
        return isSame;
    }

    /**
     * Copies every field of track that differs and returns true if any changed. It always marks
     * the details as refreshed, even when nothing changed. mOriginalIxdavanId is never touched
     * here.
     */
    public boolean setTrack(Track track) {
        boolean hasBeenUpdated = false;
        if (!StringUtils.equals(track.ixdavanId, mIxdavanId)) {
            mIxdavanId = track.ixdavanId;
            hasBeenUpdated = true;
        }
        if (!StringUtils.equals(track.artist, mArtist)) {
            mArtist = track.artist;
            hasBeenUpdated = true;
        }
        if (!StringUtils.equals(track.trackTitle, mTitle)) {
            mTitle = track.trackTitle;
            hasBeenUpdated = true;
        }
        if (!StringUtils.equals(track.album, mAlbumName)) {
            mAlbumName = track.album;
            hasBeenUpdated = true;
        }
        // Without an image link on track, the current image and colour are kept rather than
        // cleared.
        Link link = track.getImageLink();
        if (link != null) {
            String oldImageHref = mImageHref;
            setImageLink(link.href);
            if (!StringUtils.equals(oldImageHref, mImageHref)) {
                hasBeenUpdated = true;
            }
            if (!StringUtils.equals(link.dominantColor, mDominantColor)) {
                mDominantColor = link.dominantColor;
                hasBeenUpdated = true;
            }
        }

        // Only the "spotify" preview is taken. A track without one clears the stored preview.
        String previewHref = track.getMusicPreviewHref("spotify");
        if (!TextUtils.equals(previewHref, mPreviewHref)) {
            mPreviewHref = previewHref;
            hasBeenUpdated = true;
        }

        mDetailsHasBeenRefreshedSinceAppStart = true;

        return hasBeenUpdated;
    }

    public String getPreviewHref() {
        return mPreviewHref;
    }

    /**
     * Any non-null id counts, including an empty string.
     */
    public boolean isAddedToServer() {
        return mServerId != null;
    }

    public String getServerId() {
        return mServerId;
    }

    /**
     * @see Location#getAccuracy()
     * @return The accuracy of the geo location data, 0 if there is no data.
     */
    public float getLocationAccuracy() {
        return mLocationAccuracy;
    }

    /**
     * @see Location#getLatitude()
     * @return The latitude of the geo location data, 0 if there is no data.
     */
    public double getLatitude() {
        return mLocationLatitude;
    }

    /**
     * @see Location#getLongitude()
     * @return The longitude of the geo location data, 0 if there is no data.
     */
    public double getLongitude() {
        return mLocationLongitude;
    }

    /**
     * @return The database id for the item.
     */
    public long getDatabaseId() {
        return mDatabaseId;
    }

    public void setDatabaseId(long databaseId) {
        mDatabaseId = databaseId;
    }

    /**
     * Gets the action that was performed on the item.
     * @return The action that was performed on the item.
     */
    public Action getAction() {
        return mAction;
    }

    public String getActionVerb() {
        return mAction == null ? null : mAction.verb();
    }

    public String getActionAdjective() {
        return mAction == null ? null : mAction.adjective();
    }

    public void setAction(Action action) {
        mAction = action;
    }

    /**
     * Removes the image link from the item.
     */
    void removeImageLink() {
        // Clears both the href and the colour, so getImageLink returns null afterwards.
        setImageLink(null);
        mDominantColor = null;
    }

    /**
     * Sets the location data.
     * @param location The location data.
     */
    public void setLocationData(Location location) {
        // A null location leaves the earlier values in place. Without data they remain 0.
        if (location != null) {
            mLocationAccuracy = location.getAccuracy();
            mLocationLongitude = location.getLongitude();
            mLocationLatitude = location.getLatitude();
        }
    }

    /**
     * Sets logically to which city this item has been bookmarked.
     * @param geoLocationCity The name of the city.
     */
    public void setGeoLocationCity(String geoLocationCity) {
        mGeoLocationCity = geoLocationCity;
    }

    /**
     * Gets logically to which city this item has been bookmarked.
     * @return The name of the city.
     */
    public String getGeoLocationCity() {
        return mGeoLocationCity;
    }

    /**
     * Checks if the item has been refreshed since the application was started, or already has both a preview
     * and an image link.
     * @return true if the data has been refreshed, otherwise false.
     */
    boolean hasDetailsBeenRefreshed() {
        // True when setTrack has run on this instance, or when both a preview and an image href
        // are already present.
        boolean hasBeenRefreshed = mDetailsHasBeenRefreshedSinceAppStart;
        if (!TextUtils.isEmpty(mPreviewHref) && !TextUtils.isEmpty(mImageHref)) {
            hasBeenRefreshed = true;
        }
        return hasBeenRefreshed;
    }

    /**
     * Updates the item with data from the server
     * @param serverItem The data to update with.
     * @return true if any data was changed, otherwise false.
     */
    boolean updateWithServerDetails(GetServerItem serverItem) {
        boolean wasUpdated = false;
        // longValue() unboxes, so a null timestamp from the server throws NullPointerException.
        if (serverItem.getTrackingTimestampMs().longValue() != mTrackingTimestampMs) {
            mTrackingTimestampMs = serverItem.getTrackingTimestampMs();
            wasUpdated = true;
        }
        // A null server id from the server clears the local one, and isAddedToServer then returns
        // false.
        if (!StringUtils.equals(mServerId, serverItem.getServerId())) {
            mServerId = serverItem.getServerId();
            wasUpdated = true;
        }

        return wasUpdated;
    }

    /**
     * Sets the server id for the item.
     * @param serverId The server id to set.
     */
    public void setServerId(String serverId) {
        mServerId = serverId;
    }

    /**
     * Gets the deleted status for the item.
     * @return true if the item has been set for deletion, otherwise false.
     */
    public boolean isDeleted() {
        return mIsDeleted;
    }

    /**
     * Increases the number of delete attempts for the item.
     */
    public void increaseDeleteAttemptCount() {
        // Not bounded; whatever reads deleteAttempts decides when to give up.
        mServerDeleteAttempts++;
    }

    /**
     * Gets the number of tries to delete this item onto the server.
     * @return The number of attempts.
     */
    public int deleteAttempts() {
        return mServerDeleteAttempts;
    }

    /**
     * Checks whatever the specified item refers to the same *items* on the server, as this item does.
     * @param serverItem The query item.
     * @return true if the items are the same, false otherwise.
     */
    public boolean isSameItem(GetServerItem serverItem) {
        return StringUtils.equals(mServerId, serverItem.getServerId());
    }

    /**
     * Marks the item as deleted.
     */
    public void markItemAsDeleted() {
        mIsDeleted = true;
    }

    /**
     * Is this history item a bookmark or not.
     *
     * @return true if this item is a bookmark, otherwise false.
     */
    public boolean isBookmark() {
        // Any action other than LISTEN counts as a bookmark, including null set through setAction.
        return mAction != Action.LISTEN;
    }

    /**
     * Updates the location data for the item if it is new enough and was not created from a pending match.
     * @param location The location data to update with.
     */
    boolean updateLocation(Location location) {
        boolean wasUpdated = false;
        // Only add location data to items that were created less than 30 seconds ago and were not created from a
        // pending match.
        if (!mWasPending) {
            // For example, an item stamped 12 000 ms ago gives age 12 000, which is below 30 000,
            // so the location is applied. A timestamp in the future gives a negative age and also
            // passes.
            long age = System.currentTimeMillis() - getTimeStampMs();
            long max = TimeUnit.SECONDS.toMillis(30);
            if (age < max) {
                setLocationData(location);
                wasUpdated = true;
            }
        }
        return wasUpdated;
    }

    /**
     * Sets this item as it has been created from a pending match.
     */
    public void setOriginPending() {
        mWasPending = true;
    }

    private void setImageLink(String imageHref) {
        // Replaces every occurrence of "large" anywhere in the string, not just in a size segment.
        if (imageHref != null) {
            imageHref = imageHref.replace("large", "small");
        }
        mImageHref = imageHref;
    }

    public void setDominantColor(String dominantColor) {
        mDominantColor = dominantColor;
    }

}
