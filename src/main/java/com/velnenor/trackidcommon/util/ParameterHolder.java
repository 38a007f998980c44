package com.velnenor.trackidcommon.util;

/**
 * Holds one value, so that an inner class or another thread can set what its caller reads.
 */
public class ParameterHolder<T> {

    private volatile T mValue;

    public ParameterHolder(T value) {
        mValue = value;
    }

    public T get() {
        return mValue;
    }

    public void set(T value) {
        mValue = value;
    }
}
