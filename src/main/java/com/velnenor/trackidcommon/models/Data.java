package com.velnenor.trackidcommon.models;

/**
 * Represents the "data" field in various server responses.
 */
public class Data extends JsonEntity {
    // Do not rename
    public String artist;
    // Do not rename
    public String title;
    // Do not rename
    public String publicId;
}
