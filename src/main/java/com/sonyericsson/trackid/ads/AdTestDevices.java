package com.sonyericsson.trackid.ads;

import com.facebook.ads.AdSettings;
import com.velnenor.trackidcommon.Config;

/**
 * Makes debug builds ask for test ads, so developers' devices never count real impressions.
 */
public class AdTestDevices {

    public static void registerTestDevices() {
        if (Config.debug) {
            AdSettings.setTestMode(true);
        }
    }
}
