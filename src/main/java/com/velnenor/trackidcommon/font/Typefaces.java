/*
 * Lazily loads three Roboto fonts from the app's assets and keeps one static instance of each. get
 * matches the asset path against the three constants and fills that cache slot on first use.
 * create loads without caching.
 */
package com.velnenor.trackidcommon.font;

import android.graphics.Typeface;

import com.velnenor.trackidcommon.util.AppContext;
import com.velnenor.trackidcommon.util.Log;

public class Typefaces {

    public static final String ROBOTO_LIGHT = "fonts/Roboto-Light.ttf";
    public static final String ROBOTO_REGULAR = "fonts/Roboto-Regular.ttf";
    public static final String ROBOTO_BOLD = "fonts/Roboto-Bold.ttf";

    /**
     * Each slot stays null until first requested; a load that failed leaves it null, so the next
     * get tries again.
     */
    private static Typeface sRobotoLight = null;
    private static Typeface sRobotoRegular = null;
    private static Typeface sRobotoBold = null;

    public static Typeface get(String fontAssetName) {
        Typeface res = null;
        
        if (ROBOTO_LIGHT.equals(fontAssetName)) {
            if (sRobotoLight == null) {
                sRobotoLight = create(ROBOTO_LIGHT);
            }
            res = sRobotoLight;
        } else if (ROBOTO_REGULAR.equals(fontAssetName)) {
            if (sRobotoRegular == null) {
                sRobotoRegular = create(ROBOTO_REGULAR);
            }
            res = sRobotoRegular;
        } else if (ROBOTO_BOLD.equals(fontAssetName)) {
            if (sRobotoBold == null) {
                sRobotoBold = create(ROBOTO_BOLD);
            }
            res = sRobotoBold;
        } else {
            // Any other name, including null, is logged and yields null.
            Log.e("Unknown typeface " + fontAssetName);
        }
        return res;
    }

    /**
     * Needs AppContext to be set up; a missing or unreadable asset is caught and gives null
     * instead of an exception.
     */
    public static Typeface create(String fontAssetName) {
        Typeface typeface=null;
        try {
            typeface = Typeface.createFromAsset(AppContext.get().getAssets(), fontAssetName);
        } catch (Exception e) {
            Log.e("Failed to create typeface");
        }
        return typeface;
    }
}
