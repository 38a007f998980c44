/*
 * Latitude, longitude and accuracy of a server event's location.
 */
package com.sonyericsson.trackid.history.sync.json;

import com.velnenor.trackidcommon.models.JsonEntity;

public class GetServerItemCoordinates extends JsonEntity {
    float accuracy;
    double latitude;
    double longitude;
}
