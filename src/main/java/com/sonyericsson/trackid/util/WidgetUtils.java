package com.sonyericsson.trackid.util;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

/**
 * Utility methods for TrackID widgets.
 */
public class WidgetUtils {

    /**
     * Disabled the default constructor
     */
    private WidgetUtils() {

    }

    /**
     * Check if there exist any widgets of a specific type.
     * @param context Context for widget manager
     * @param widgetProviderClass the widget provider class
     * @return true if a widget of that class is active
     */
    public static boolean isWidgetEnabled(final Context context, final Class<?> widgetProviderClass) {
        boolean widgetEnabled = false;

        // A null context gives false.
        if (context != null) {
            AppWidgetManager appWidgetMan = AppWidgetManager.getInstance(context);
            // The component uses the context's package, so only this app's provider is matched.
            ComponentName cn = new ComponentName(context, widgetProviderClass);

            int[] appWidgetIds = appWidgetMan.getAppWidgetIds(cn);

            // A null or empty array both count as no widgets.
            if (appWidgetIds != null && appWidgetIds.length > 0) {
                widgetEnabled = true;
            }
        }

        return widgetEnabled;
    }
}
