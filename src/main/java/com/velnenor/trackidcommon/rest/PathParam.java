/*
 * Names of path segments in API URLs; each value equals the key of the matching constant in
 * QueryParam.
 */
package com.velnenor.trackidcommon.rest;

public class PathParam {
    public static final String SEGMENT_APPLICATION_ID = "applicationId";
    public static final String SEGMENT_APPLICATION_VERSION = "applicationVersion";
    public static final String SEGMENT_CC = "cc";
    public static final String SEGMENT_PLATFORM = "platform";
}
