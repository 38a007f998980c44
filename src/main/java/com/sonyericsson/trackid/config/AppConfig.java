package com.sonyericsson.trackid.config;

import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

/**
 * Settings of the app that follow from the device's configuration.
 */
public final class AppConfig {

    private AppConfig() {
    }

    /**
     * @return true when the current locale is written right to left (e.g. Arabic, Hebrew).
     */
    public static boolean isRightToLeft() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
                == View.LAYOUT_DIRECTION_RTL;
    }
}
