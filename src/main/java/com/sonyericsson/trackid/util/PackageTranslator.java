package com.sonyericsson.trackid.util;

import java.util.HashMap;
import java.util.Map;

/**
 * A class that translates package names to readable strings.
 */
public class PackageTranslator {

    /**
     * Filled once during class initialization and only read afterwards, so concurrent lookups need
     * no locking.
     */
    private static Map<String, String> translationTable = new HashMap<String, String>();

    static {
        translationTable.put("com.facebook.katana", "Facebook");
        translationTable.put("com.twitter.android", "Twitter");
        translationTable.put("com.facebook.orca", "Facebook Messanger");
        translationTable.put("com.google.android.talk", "Google Hangouts");
        translationTable.put("com.google.android.apps.plus", "Google Plus");
        translationTable.put("com.google.android.gm", "Gmail");
    }

    /**
     * Translates the given package name to a readable string if possible.
     * @param packageName The package name to translate.
     * @return The readable string or the package name if there were no translation.
     */
    public static String translate(String packageName) {
        String translation = translationTable.get(packageName);
        // Unknown names, and null, come back unchanged, so callers get their input back when no
        // label exists.
        return translation == null ? packageName : translation;
    }

}
