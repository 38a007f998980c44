// Stand-in for the recognition SDK's local fingerprint cache (SDK not available here): keeps the storage location of each cache; the stand-in stores no fingerprints, so a lookup in the cache finds nothing.
package com.ixdavan.gnsdk.FpCache;

import java.util.HashMap;
import java.util.Map;

public class GnFpCache {

    private static final Map<String, String> sLocations = new HashMap<>();

    public void storageLocationSet(String storageName, String location) {
        synchronized (sLocations) {
            sLocations.put(storageName, location);
        }
    }
}
