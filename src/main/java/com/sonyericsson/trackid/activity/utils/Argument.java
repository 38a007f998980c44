package com.sonyericsson.trackid.activity.utils;

import android.os.Bundle;
import android.os.Parcelable;

import com.velnenor.trackidcommon.models.Link;

import java.io.Serializable;

/**
 * Util to add different arguments to the bundle.
 */
public class Argument {

    /**
     * Add to the arguments bundle.
     * But only if the serializable is not null
     * @param args The bundle to populate
     * @param key the key to use
     * @param serializable the object to add
     */
    public static void addIfNotNull(Bundle args, String key, Serializable serializable)  {
        if (serializable != null) {
            args.putSerializable(key, serializable);
        }
    }

    /**
     * Add to the arguments bundle.
     * But only if the parcelable is not null
     * @param args The bundle to populate
     * @param key the key to use
     * @param parcelable the object to add
     */
    public static void addIfNotNull(Bundle args, String key, Parcelable parcelable)  {
        if (parcelable != null) {
            args.putParcelable(key, parcelable);
        }
    }

    /**
     * Adds an objects dominant color. If not present the default is used.
     * It is current implemented by adding an integer.
     *
     * @param args the arguments bundle
     * @param link an image object
     * @param defaultColor used if the image does not have a dominant color.
     */
    public static void addDominantColorFromImageLink(Bundle args, Link link, Integer defaultColor) {
        // defaultColor may itself be null. If the link has no dominant color either, nothing is
        // stored under the key.
        Integer color = defaultColor;
        if (link != null && link.getDominantColor() != null) {
            color = link.getDominantColor();
        }
        // Integer is Serializable but not Parcelable, so this call uses the Serializable overload.
        // The value is then skipped when null.
        addIfNotNull(args, "key_dominant_color", color);
    }
}
