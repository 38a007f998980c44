// Stand-in for the Wear data layer (Google Play services, not available here): the typed key/value map of a data item.
package com.google.android.gms.wearable;

import java.util.HashMap;
import java.util.Map;

public class DataMap {
    private final Map<String, Object> mValues = new HashMap<String, Object>();

    public void putString(String key, String value) {
        mValues.put(key, value);
    }

    public String getString(String key) {
        Object value = mValues.get(key);
        return value instanceof String ? (String) value : null;
    }

    public void putBoolean(String key, boolean value) {
        mValues.put(key, value);
    }

    public boolean getBoolean(String key) {
        Object value = mValues.get(key);
        return value instanceof Boolean && (Boolean) value;
    }

    public void putLong(String key, long value) {
        mValues.put(key, value);
    }

    public long getLong(String key) {
        Object value = mValues.get(key);
        return value instanceof Long ? (Long) value : 0L;
    }

    public void putByteArray(String key, byte[] value) {
        mValues.put(key, value == null ? null : value.clone());
    }

    public byte[] getByteArray(String key) {
        Object value = mValues.get(key);
        return value instanceof byte[] ? ((byte[]) value).clone() : null;
    }

    public void putAsset(String key, Asset value) {
        mValues.put(key, value);
    }

    public Asset getAsset(String key) {
        Object value = mValues.get(key);
        return value instanceof Asset ? (Asset) value : null;
    }

    public boolean containsKey(String key) {
        return mValues.containsKey(key);
    }

    /** A copy, so a stored item does not change when its request's map does. */
    DataMap copy() {
        DataMap copy = new DataMap();
        copy.mValues.putAll(mValues);
        return copy;
    }
}
