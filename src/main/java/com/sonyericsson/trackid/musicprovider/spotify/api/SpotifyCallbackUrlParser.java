/*
 * Turns the fragment after "#" of a redirect URL into a map by splitting on "&" and then "=", so
 * "x#a=1&b=2" yields {a=1, b=2}; pieces without "=" are skipped, and a URL without "#" yields an
 * empty map.
 */
package com.sonyericsson.trackid.musicprovider.spotify.api;

import com.velnenor.trackidcommon.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class SpotifyCallbackUrlParser {

    private SpotifyCallbackUrlParser(){
    }

    public static Map<String, String> getHashParameters(String redirectUrl) {
        Map<String, String> parameterMap = new HashMap<>();

        if(StringUtils.contains(redirectUrl, "#")) {
            String hashFragment = StringUtils.substringAfter(redirectUrl, "#");

            for (String subString : hashFragment.split("&")) {
                if (StringUtils.contains(subString, "=")) {
                    // Keep trailing empty values so "key=" yields an empty value.
                    String[] queryPairSplit = subString.split("=", -1);
                    // A later duplicate key overwrites an earlier one, and for "a=b=c" only "b" is
                    // kept.
                    parameterMap.put(queryPairSplit[0], queryPairSplit[1]);
                }
            }
        }
        return parameterMap;
    }
}
