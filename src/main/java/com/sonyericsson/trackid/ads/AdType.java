package com.sonyericsson.trackid.ads;

/**
 * Integer codes for the ad types. Each type has its own distinct value.
 */
class AdType {

    /** Banner Ad */
    static final int AD_TYPE_BANNER = 0;

    /** Rectangle Banner Ad */
    static final int AD_TYPE_RECTANGLE = 1;
}
