// Stand-in for the recognition SDK's metadata object (SDK not available here): values and child objects under keys, each key holding a list read by 1-based ordinal.
package com.ixdavan.gnsdk.Metadata;

import com.ixdavan.gnsdk.Manager.GnException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GnMetadataObject {

    private final Map<String, List<String>> mValues;
    private final Map<String, List<GnMetadataObject>> mChildren;

    public GnMetadataObject() {
        mValues = new HashMap<>();
        mChildren = new HashMap<>();
    }

    /** A view of the same metadata (typed wrappers share their parent's data). */
    public GnMetadataObject(GnMetadataObject metadata) throws GnException {
        if (metadata == null) {
            throw new GnException("No metadata object.");
        }
        mValues = metadata.mValues;
        mChildren = metadata.mChildren;
    }

    public synchronized GnMetadataObject valueAdd(String key, String value) {
        list(mValues, key).add(value);
        return this;
    }

    public synchronized GnMetadataObject childAdd(String key, GnMetadataObject child) {
        list(mChildren, key).add(child);
        return this;
    }

    /** @return the ordinal-th (from 1) value under the key, null when there is none. */
    public synchronized String gdoValueGet(String key, int ordinal) throws GnException {
        return get(mValues, key, ordinal);
    }

    /** @return the ordinal-th (from 1) child under the key, null when there is none. */
    public synchronized GnMetadataObject gdoChildGet(String key, int ordinal) throws GnException {
        return get(mChildren, key, ordinal);
    }

    /** @return how many children stand under the key. */
    public synchronized int gdoChildCount(String key) {
        List<GnMetadataObject> children = mChildren.get(key);
        return children != null ? children.size() : 0;
    }

    private static <T> List<T> list(Map<String, List<T>> map, String key) {
        List<T> list = map.get(key);
        if (list == null) {
            list = new ArrayList<>();
            map.put(key, list);
        }
        return list;
    }

    private static <T> T get(Map<String, List<T>> map, String key, int ordinal) throws GnException {
        if (key == null || ordinal < 1) {
            throw new GnException("Bad key or ordinal.");
        }
        List<T> list = map.get(key);
        return list != null && ordinal <= list.size() ? list.get(ordinal - 1) : null;
    }
}
