/*
 * One live entry, pairing a track with a country code and name.
 */
package com.sonyericsson.trackid.model;

import com.velnenor.trackidcommon.models.JsonEntity;
import com.velnenor.trackidcommon.models.Track;

public class LiveItem extends JsonEntity {

    public String countryCode;
    public String countryName;
    public Track track;
}
