/*
 * Holds the source of a posted activity: its href, id and airing time, all sent as strings.
 */
package com.velnenor.trackidcommon.models.useractivity;

import com.velnenor.trackidcommon.models.JsonEntity;

public class PostSource extends JsonEntity {

    public String href;
    public String id;
    public String airingTime;
}
