/*
 * A name and value pair, used as an entry in the StoreIntent extras.
 */
package com.sonyericsson.trackid.model;

import com.velnenor.trackidcommon.models.JsonEntity;

public class StoreExtra extends JsonEntity {
    public String name;
    public String value;
}
