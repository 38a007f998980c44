package com.sonyericsson.trackid.actionband.actions;

import android.content.Context;

import com.velnenor.trackidcommon.models.Track;

/**
 * Minor class to cut down the amount of boilerplate code necessary when implementing a new Action
 */

abstract public class IconActionBase extends Action {
    /**
     * The subclass must construct its action from the given track.
     *
     * @param context
     * @param track   The current track
     */
    public IconActionBase(Context context, Track track) {
        super(context, track);
    }

    @Override
    public ViewType type() {
        // GridAdapter calls layout() only for CUSTOM_VIEW, so the -1 returned here is never
        // inflated.
        return ViewType.ICON;
    }

    @Override
    public int layout() {
        return -1;
    }
}
