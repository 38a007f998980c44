package com.sonyericsson.trackid.util;

import android.app.Activity;
import android.view.View;

/**
 * Looks up views by id, cast to the type the caller assigns them to.
 */
public class Find {

    @SuppressWarnings("unchecked")
    public static <T extends View> T view(View parent, int id) {
        return parent == null ? null : (T) parent.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T view(Activity activity, int id) {
        return activity == null ? null : (T) activity.findViewById(id);
    }
}
