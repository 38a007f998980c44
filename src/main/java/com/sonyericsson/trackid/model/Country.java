/*
 * One country with its code and name. toString returns the name, so anything that renders items
 * through toString shows it.
 */
package com.sonyericsson.trackid.model;

import com.velnenor.trackidcommon.models.JsonEntityWithLinks;

public class Country extends JsonEntityWithLinks {
    public String countryCode;
    public String countryName;

    @Override
    public String toString() {
        return countryName;
    }
}
