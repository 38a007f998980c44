/*
 * Fills the stored prediction template for the page's mime type with values from a string map, and
 * stores the result in the page's Bundle under KEY.
 */
package com.sonyericsson.trackid.flux.data;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.velnenor.trackidcommon.util.Log;

import java.util.Map;

public class DataPrediction {

    public static final String KEY = "predictedData";

    /**
     * Without a template the bundle is left unchanged. Each "${key}" is replaced with its value.
     * Backslashes are escaped before quotes so the quote escapes are not doubled, e.g. say "hi"
     * becomes say \"hi\".
     */
    public static void predict(@NonNull Bundle fluxPageArgs,
            Map<String, String> predictionData) {
        String mimeType = fluxPageArgs.getString("mimeType");
        String predictionTemplate = Template.get(mimeType);
        if (!TextUtils.isEmpty(predictionTemplate)) {
            if (predictionData != null) {
                String replacement;
                for (Map.Entry<String, String> entry : predictionData.entrySet()) {
                    replacement = entry.getValue();
                    if (replacement != null) {
                        replacement = replacement.replace("\\", "\\\\");
                        replacement = replacement.replaceAll("\"", "\\\\\"");
                    } else {
                        replacement = "";
                    }
                    Log.d("insert: " + replacement + " @ " + entry.getKey());

                    predictionTemplate = predictionTemplate.replace("${" + entry.getKey() + "}", replacement);
                }
            }
            // The lazy .+? removes each leftover placeholder separately, keeping the text between
            // two of them.
            predictionTemplate = predictionTemplate.replaceAll("\\$\\{.+?\\}", "");
            fluxPageArgs.putString(KEY, predictionTemplate);
        }
    }
}
