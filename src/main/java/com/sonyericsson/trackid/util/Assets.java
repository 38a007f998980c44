package com.sonyericsson.trackid.util;

import com.velnenor.trackidcommon.util.AppContext;
import com.velnenor.trackidcommon.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * Reads files bundled in the assets folder.
 */
public class Assets {

    private Assets() {
    }

    /**
     * Reads a JSON object from the assets.
     *
     * @param fileName the asset name.
     * @return the object, or null if the asset is missing or not valid JSON.
     */
    public static JSONObject getJson(String fileName) {
        JSONObject json = null;
        try (InputStream in = AppContext.get().getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            json = new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            Log.w("Failed to read asset " + fileName + " " + e);
        }
        return json;
    }
}
