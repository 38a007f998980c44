package com.sonyericsson.trackid.activity.history;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.sonyericsson.trackid.TrackIdApplication;
import com.velnenor.trackidcommon.util.FontUtils;

/**
 * Helper for text style in a history item.
 */
public class HistoryTextStyleHelper {

    /**
     * Setup the text-style for the given HistoryItemShape.
     *
     * @param shapeView       The HistoryItemShape with the text views.
     * @param shapeTitleView  The title view in the shape
     * @param shapeArtistView The artist view in the shape
     * @param shapeTimestampView The timestamp view in the shape
     * @param title           The visible title text
     * @param artist          The visible artist text
     * @param timestamp       The visible timestamp
     */
    public static void setupTextStyle(HistoryItemShape shapeView,
            TextView shapeTitleView,
            TextView shapeArtistView,
            TextView shapeTimestampView,
            String title,
            String artist,
            String timestamp) {
        // Widths are only constrained when a shape is given. With a shape, the title and artist
        // views must not be null.
        if (shapeView != null) {
            shapeTitleView.setMaxWidth(shapeView.getTitleTwoRowsMaxWidth());
            shapeArtistView.setWidth(shapeView.getArtistMaxWidth());
        }

        Context context = TrackIdApplication.getAppContext();
        FontUtils.setRobotoLight(context, shapeTimestampView, shapeArtistView);
        FontUtils.setRobotoRegularBold(context, shapeTitleView);

        setTextToUpperCase(shapeTimestampView, timestamp);
        setTextToUpperCase(shapeTitleView, title);
        setTextToUpperCase(shapeArtistView, artist);
    }

    /**
     * A null view is ignored. Null or empty text clears the view, so no earlier text stays
     * visible.
     */
    private static void setTextToUpperCase(TextView textView, String text) {
        if (textView == null) {
            return;
        }
        if (!TextUtils.isEmpty(text)) {
            // Case mapping uses the device's default locale.
            textView.setText(text.toUpperCase());
        } else {
            textView.setText(null);
        }
    }
}
