package com.velnenor.trackidcommon.util;

import com.google.gson.Gson;

/**
 * Safe Gson parser that shields clients from parse exceptions.
 */
public class SafeGsonParser<T> {

    private static Gson sGson = new Gson();

    /**
     * Parses the json into an object of specified class.
     */
    public T fromJson(String data, Class<T> clazz) {
        T t = null;
        try {
            // Any exception is logged with the raw input and yields null. Callers cannot tell bad
            // input from a JSON "null" literal.
            t = sGson.fromJson(data, clazz);
        }
        catch (Exception e) {
            Log.e("Could not parse " + data + " to "+clazz.getName(), e);
        }
        return t;
    }

    /**
     * Writes out Json from object.
     */
    public String toJson(T object) {
        return sGson.toJson(object);
    }
}
