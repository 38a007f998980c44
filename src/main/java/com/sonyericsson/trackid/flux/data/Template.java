/*
 * Stores prediction templates as JSON strings in a private SharedPreferences file, keyed by mime
 * type. update downloads a template file with Volley and, on a non-null response, writes each
 * listed template. get reads one back and returns null when none is stored for that type. Download
 * errors are ignored, so stored templates stay as they were.
 */
package com.sonyericsson.trackid.flux.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velnenor.trackidcommon.util.AppContext;
import com.velnenor.trackidcommon.volley.VolleyDownloader;
import com.velnenor.trackidcommon.volley.VolleyHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps and updates prediction templates
 */
public class Template {

    private static final String FILE_NAME = "flux-templates";

    private static final String KEY_TEMPLATES = "templates";

    private static final String KEY_TEMPLATE = "template";

    /**
     * Created on first use by prefs and reused afterwards.
     */
    private static SharedPreferences sSharedPrefs = null;

    public static String get(String mimetype) {
        return read(mimetype);
    }

    /**
     * Will download updated templates if url is pointing to valid template file
     * @param url url to template file in json format.
     */
    public static void update(String url) {
        if (!TextUtils.isEmpty(url)) {
            VolleyDownloader.AcrJsonObjectRequest request = new VolleyDownloader.AcrJsonObjectRequest(url, null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            if (response != null) {
                                updateTemplates(response);
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    });
           // The request runs asynchronously; templates change only once the response arrives.
           VolleyHelper.getQueue().add(request);
        }
    }

    /**
     * Updates the persisted templates with templates from a JSONObject.
     * A template file is expected to be formatted like this:
     * {"templates":[{"mimeType":"abc","template":{..}},{"mimeType":"def","template":{..}}]}
     *
     * @param templateFile the JSONObject to fetch the info from
     */
    private static void updateTemplates(@NonNull JSONObject templateFile) {

        // Each entry has its own try, so an entry missing mimeType or template is skipped while
        // the rest are still written. A missing templates array writes nothing. A template for an
        // existing mime type overwrites the old one.
        try {
            JSONArray templates = templateFile.getJSONArray(KEY_TEMPLATES);
            for(int index = 0; index < templates.length(); index++){
                JSONObject entry = templates.getJSONObject(index);
                try {
                    String mimeType = entry.getString("mimeType");
                    JSONObject template = entry.getJSONObject(KEY_TEMPLATE);

                    write(mimeType, template.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static SharedPreferences prefs() {
        if (sSharedPrefs == null) {
            sSharedPrefs = AppContext.get().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        }
        return sSharedPrefs;
    }

    private static void write(String mimeType, String template) {
        // apply updates the in-memory preferences at once and writes to disk in the background.
        prefs().edit().putString(mimeType, template).apply();
    }

    private static String read(String mimeType) {
        return prefs().getString(mimeType, null);
    }
}
