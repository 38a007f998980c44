/*
 * Holds the coordinates of a server event; the whole location may be absent.
 */
package com.sonyericsson.trackid.history.sync.json;

import com.velnenor.trackidcommon.models.JsonEntity;

public class GetServerItemLocation extends JsonEntity {
    GetServerItemCoordinates coordinates;
}
