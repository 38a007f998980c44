package com.velnenor.ui.toolbox;

import android.content.SharedPreferences;

/**
 * This class is intended to provide an easy way of managing shared preferences,
 * by including the default value of the preference in the property itself.
 *
 * @param <T> The type of the preference property.
 */
public class Preference<T> {
    private final String mKey;
    private final T mDefaultValue;
    private final Class<T> mType;

    /**
     * The type must be String, Long, Integer, Float or Boolean; any other type is only rejected
     * when get() is called.
     */
    public Preference(String key, T defaultValue, Class<T> type) {
        mKey = key;
        mDefaultValue = defaultValue;
        mType = type;
    }

    /**
     * Types are matched by class identity. A null default for a non-String type throws
     * NullPointerException when it is unboxed.
     */
    @SuppressWarnings("unchecked")
    T get(SharedPreferences prefs) {
        if (mType == String.class) {
            return (T) prefs.getString(mKey, (String)mDefaultValue);
        }
        if (mType == Long.class) {
            return (T) (Long) prefs.getLong(mKey, (Long)mDefaultValue);
        }
        if (mType == Integer.class) {
            return (T) (Integer) prefs.getInt(mKey, (Integer)mDefaultValue);
        }
        if (mType == Float.class) {
            return (T) (Float) prefs.getFloat(mKey, (Float)mDefaultValue);
        }
        if (mType == Boolean.class) {
            return (T) (Boolean) prefs.getBoolean(mKey, (Boolean)mDefaultValue);
        }
        throw new IllegalStateException("Unsupported type: " + mType.getName());
    }

}
