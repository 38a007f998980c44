package com.sonyericsson.trackid.flux.json;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velnenor.trackidcommon.util.Log;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON extension to convert net data into Java objects.
 */
public class Json {

    /**
     * Converts an json array to an object
     *
     * @param json The json object with the array
     * @param key  The key where the array is located
     * @return An object of type T
     */
    public static <T> T getArray(JSONObject json, String key) {

        // Returns null when the key is absent or its value is not an array; the JSONException is
        // logged, not thrown.
        T t = null;
        try {
            Gson gson = new Gson();
            Type collectionType = new TypeToken<T>() {
            }.getType();
            JSONArray array = json.getJSONArray(key);
            t = gson.fromJson(array.toString(), collectionType);
        } catch (JSONException e) {
            Log.d("No object by key " + key);
        } catch (ClassCastException e) {
            Log.d("Failed to cast json to object", e);
        }
        return t;
    }

    /**
     * Converts an json object to an object
     *
     * @param json The json object
     * @param key  The key where the object is located
     * @return An object of type T
     */
    public static <T> T getObject(JSONObject json, String key) {

        // Returns null when the key is absent or its value is not an object; the JSONException is
        // logged, not thrown.
        T t = null;
        try {
            Gson gson = new Gson();
            Type collectionType = new TypeToken<T>() {
            }.getType();
            JSONObject object = json.getJSONObject(key);
            t = gson.fromJson(object.toString(), collectionType);
        } catch (JSONException e) {
            Log.d("No object by key " + key);
        } catch (ClassCastException e) {
            Log.d("Failed to cast json to object", e);
        }
        return t;
    }

    /**
     * Converts an json object to a HashMap<String, String>
     *
     * @param json The json object containing the object
     * @param key  The key where the object is located
     * @return An HashMap<String, String>
     */
    public static HashMap<String, String> getMap(JSONObject json, String key) {

        HashMap<String, String> map = null;
        // optJSONObject gives null for an absent key or a non-object value, so the caller gets
        // null rather than an empty map; {} gives an empty map.
        JSONObject jsonMap = json.optJSONObject(key);

        if (jsonMap != null) {
            Gson gson = new Gson();
            Type collectionType = new TypeToken<HashMap<String, String>>() {
            }.getType();
            map = gson.fromJson(jsonMap.toString(), collectionType);
        }

        return map;
    }

    /**
     * Converts an json object to a HashMap<String, Integer>
     *
     * @param json The json object containing the object
     * @param key  The string key where the object is located
     * @return A HashMap<String, Integer>
     */
    public static HashMap<String, Integer> getIntMap(JSONObject json, String key) {

        HashMap<String, Integer> map = null;
        // Values must be integers, as in {"a": 3}; a value such as 1.5 makes Gson throw
        // JsonSyntaxException to the caller.
        JSONObject jsonMap = json.optJSONObject(key);

        if (jsonMap != null) {
            Gson gson = new Gson();
            Type collectionType = new TypeToken<HashMap<String, Integer>>() {
            }.getType();
            map = gson.fromJson(jsonMap.toString(), collectionType);
        }

        return map;
    }

    public static HashMap<String, HashMap<String, String>> getMapWithMap(JSONObject json, String key) {

        HashMap<String, HashMap<String, String>> map = null;
        JSONObject jsonMap = json.optJSONObject(key);

        if (jsonMap != null) {
            Gson gson = new Gson();
            // Each value must itself be an object of strings, as in {"a": {"b": "c"}}.
            Type collectionType = new TypeToken<HashMap<String, HashMap<String, String>>>() {
            }.getType();
            map = gson.fromJson(jsonMap.toString(), collectionType);
        }
        return map;
    }

    public static JSONObject getObjectWithType(@Nullable JSONArray jsonArray, @NonNull String type) {

        JSONObject jsonObject = null;

        // A null array gives null, the same result as no match.
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj;
                // Entries that are not objects or have no "type" are logged and skipped; the
                // search goes on, and the first match wins.
                try {
                    obj = jsonArray.getJSONObject(i);
                    if (type.equals(obj.getString("type"))) {
                        jsonObject = obj;
                        break;
                    }
                } catch (JSONException e) {
                    Log.d("Failed to find object with type " + type, e);
                }
            }
        }
        return jsonObject;
    }

}
