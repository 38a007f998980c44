// Stand-in for Google Tag Manager (not available here): records nothing.
package com.google.android.gms.tagmanager;

import android.content.Context;

public class TagManager {
    private static final TagManager INSTANCE = new TagManager();

    public static TagManager getInstance(Context context) {
        return INSTANCE;
    }

    public void setVerboseLoggingEnabled(boolean enable) {
    }
}
