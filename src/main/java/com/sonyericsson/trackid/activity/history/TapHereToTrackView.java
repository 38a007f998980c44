package com.sonyericsson.trackid.activity.history;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.util.Find;
import com.velnenor.trackidcommon.font.Font;

/**
 * A view that says to the user to tap to start recognition.
 * This can be used as an overlay on another view (with alpha 0.0f),
 * or as a stand alone view, either way the methods show() and hide()
 * are of great help.
 *
 */
public class TapHereToTrackView extends RelativeLayout {

    /**
     * Used from layout inflation; the layout is inflated in the constructor, so the children exist
     * as soon as it returns.
     */
    public TapHereToTrackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Inflating with this as root attaches the hint layout as children, so Find.view on this
        // can find the text and arrow.
        inflate(context, R.layout.tap_here_to_track_hint, this);
        TextView textView = Find.view(this, R.id.tap_to_start_recognition_text);
        Font.setRobotoRegularOn(textView);
    }

    /**
     * Set the alpha of the view to 0.
     */
    public void hide() {
        // Only alpha changes; the view keeps its place in the layout.
        setAlpha(0.0f);
    }

    /**
     * Set the alpha of the view to 1.
     */
    public void show() {
        setAlpha(1.0f);
    }

    /**
     * Check if the tap to recognize text is overlapped by the given viewLocation
     * @return true if it is overlapped, false otherwise.
     */
    public boolean isTapToRecognizeTextOverlapped(int[] viewLocation) {
        // Returns false when the text view is not found.
        boolean retValue = false;

        View container = Find.view(this, R.id.tap_to_start_recognition_text);
        if (container != null) {
            int[] containerLocation = new int[2];
            container.getLocationOnScreen(containerLocation);

            // Only the y coordinates are compared: true when the given top edge is below the
            // text's top edge. viewLocation needs at least two elements, as filled by
            // getLocationOnScreen.
            retValue = viewLocation[1] > containerLocation[1];
        }

        return retValue;
    }

    @SuppressWarnings("unused")
    private void setTextColor(final int color) {
        TextView textView = Find.view(this, R.id.tap_to_start_recognition_text);
        textView.setTextColor(color);
    }

    @SuppressWarnings("unused")
    private void setArrowImage(final int resource) {
        ImageView imageView = Find.view(this, R.id.tap_to_start_recognition_arrow);
        imageView.setImageResource(resource);
    }
}
