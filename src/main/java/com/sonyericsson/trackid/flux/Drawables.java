package com.sonyericsson.trackid.flux;

import android.graphics.drawable.Drawable;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.util.Res;

/**
 * Will convert an id to a drawable.
 */
public class Drawables {

    /**
     * Indicates that we don't have a resource. Do nothing!
     */
    public static final int NOT_SUPPORTED = -1;

    /**
     * The more icon.
     */
    public static final int ICON_MORE = -2;

    /**
     * No price badge.
     */
    public static final int ICON_BADGE = -3;

    /**
     * Returns the drawable, if it exists.
     * @param id The id of the drawable
     * @param active Active state of the icon or not.
     * @return the drawable or null.
     */
    public static Drawable get(int id, boolean active) {
        int resource;
        if (active) {
            // In the active state only id 9 has its own image. Every other id falls back to its
            // idle image.
            resource = getActiveImageResource(id);
        } else {
            resource = getIdleImageResource(id);
        }

        Drawable resultDrawable = null;
        // An unmapped id yields null rather than throwing, so callers must handle a missing icon.
        if (resource != NOT_SUPPORTED) {
            resultDrawable = Res.drawable(resource);
        }
        return resultDrawable;
    }

    /**
     * Returns the idle resource id which is connected with the action.
     *
     * @param action The action id
     * @return The idle resource id
     */
    private static int getIdleImageResource(int action) {
        int resourceId = NOT_SUPPORTED;
        // Ids 1 to 10 and 1001 to 1007 map to fixed drawables, as do the two negative constants.
        // Any other id, including NOT_SUPPORTED itself, gives NOT_SUPPORTED.
        switch (action) {
            case 2:
                resourceId = R.drawable.ic_add_white_30dp;
                break;
            case 3:
                resourceId = R.drawable.ic_share_white_30dp;
                break;
            case 4:
                resourceId = R.drawable.youtube_white_30dp;
                break;
            case 7:
                resourceId = R.drawable.spotify_logo_white_30dp;
                break;
            case 6:
                resourceId = R.drawable.ic_file_download_white_30dp;
                break;
            case 1:
                resourceId = R.drawable.play_white_30dp;
                break;
            case 5:
                resourceId = R.drawable.lyrics_white_30dp;
                break;
            case 8:
                resourceId = R.drawable.collection_add_icon_30dp;
                break;
            case 9:
                resourceId = R.drawable.play_item;
                break;
            case 10:
                resourceId = R.drawable.video_white_30dp;
                break;
            case 1001:
                resourceId = R.drawable.sony;
                break;
            case 1002:
                resourceId = R.drawable.ixdavan;
                break;
            case 1003:
                resourceId = R.drawable.filtr_footer;
                break;
            case 1004:
                resourceId = R.drawable.spotify_logo_green;
                break;
            case 1005:
                resourceId = R.drawable.background_general;
                break;
            case 1006:
                resourceId = R.drawable.large_app_logo;
                break;
            case 1007:
                resourceId = R.drawable.app_logo_service_is_closed;
                break;
            // The negative constants are below every positive action id, so they cannot collide
            // with them.
            case ICON_MORE:
                resourceId = R.drawable.ic_more_vert_white_30dp;
                break;
            case ICON_BADGE:
                resourceId = R.drawable.badge;
                break;
            default:
                resourceId = NOT_SUPPORTED;
                break;
        }
        return resourceId;
    }

    /**
     * Returns the active resource id which is connected with the action.
     *
     * @param action The action id
     * @return The active resource id
     */
    private static int getActiveImageResource(int action) {
        int resourceId = NOT_SUPPORTED;
        switch (action) {
            // Id 9 switches between play_item when idle and pause_item when active.
            case 9:
                resourceId = R.drawable.pause_item;
                break;
            default:
                // No active images yet, so return the normal icon.
                resourceId = getIdleImageResource(action);
                break;
        }
        return resourceId;
    }
}
