package com.velnenor.trackidcommon.models;

/**
 * Part of the StoreIntent sub-object. Most of the data in this object is already available in other places.
 */
public class StoreExtra extends JsonEntity {
    /**
     * One name/value extra of a StoreIntent.
     */
    public String name;
    public String value;
}
