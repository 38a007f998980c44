package com.sonyericsson.trackid.activity.trackdetails;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.sonyericsson.trackid.R;

/**
 * This TextView is aware of how many lines it gets to be
 * displayed in and will adapt the size of the text to it.
 * This view also has a maximum number of lines that it can be
 * displayed in.
 */
public class TrackTitleTextView extends TextView {

    public static final String TAG = TrackTitleTextView.class.getSimpleName();
    private static final int MAX_LINES = 3;

    private final int mMinTextSizePx;

    public TrackTitleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setMaxLines(MAX_LINES);
        // getDimension returns pixels; the value is truncated to int.
        mMinTextSizePx = (int) getResources().getDimension(R.dimen.text_size_medium);

        prepareAdaptTextSize();
    }

    private void prepareAdaptTextSize() {
        ViewTreeObserver viewTreeObserver = getViewTreeObserver();

        // Do all the text size calculation after all the layout parameters
        // has been read, this is done using a global layout listener.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // if amount of lines is max, check -> decrease or not
                int lines = getLineCount();
                int currentTextSize = (int) getTextSize();
                if (lines == MAX_LINES && mMinTextSizePx < currentTextSize) {
                    // Pixel unit because mMinTextSizePx is already in pixels; the default sp unit
                    // would scale it a second time.
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, mMinTextSizePx);
                }
            }
        });
    }
}
