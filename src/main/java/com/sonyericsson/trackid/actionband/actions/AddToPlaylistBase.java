/*
 * Shared base for the add-to-playlist actions. It supplies the icon and label that each such
 * action shows through IconActionBase, and leaves enabling and execution to subclasses.
 */
package com.sonyericsson.trackid.actionband.actions;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.sonyericsson.trackid.R;
import com.velnenor.trackidcommon.models.Track;

/**
 * Offers a free place to put altering functions which are specific for all
 * AddToPlaylist actions
 */
public abstract class AddToPlaylistBase extends IconActionBase {

    public AddToPlaylistBase(Context ctx, Track track) {
        super(ctx, track);
    }

    @Override
    public Drawable icon(boolean showOverflow) {
        // A true showOverflow picks the dark icon; false picks the white one.
        return showOverflow ? ContextCompat.getDrawable(context, R.drawable.ic_add_dark_30dp) :
                ContextCompat.getDrawable(context, R.drawable.ic_add_white_30dp);
    }

    @Override
    public String label() {
        return context.getResources().getString(R.string.actionband_option_title_add_playlist);
    }

}
