package com.sonyericsson.trackid.model;

import com.velnenor.trackidcommon.models.JsonEntity;

/**
 * Features in the app.
 */
public class Features extends JsonEntity {

    /**
     * Enable rich no match result list.
     */
    public boolean musicRichNoMatchResult = true;

    /**
     * Flags missing from the response stay false; only musicRichNoMatchResult starts true.
     */
    public boolean musicAudioSearch;

    public boolean musicTextSearch;

    public boolean musicLyricsSearch;

    public boolean musicTrending;

    /**
     * Enable music now feature.
     */
    public boolean musicNow;

    public boolean musicDownload;

    public boolean tvAudioSearch;

    /**
     * Enable tv teleport feature.
     */
    public boolean tvTeleport;

    public boolean ads;

    public boolean adsXperia;

    public boolean sendLocationData;

    /**
     * Enable geocoding.
     */
    public boolean geocoding;

    public boolean notificationsEnable;

    public int notificationsMaxRemoveInARow;

    public boolean auth;

    public boolean filtrPlaylists;

    /**
     * Milliseconds; like notificationsMaxRemoveInARow, it is 0 when not sent.
     */
    public long notificationTimeIntervalMs;

}
