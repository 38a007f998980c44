/*
 * Inflates the country selector list item into a frame that fills its parent's width and wraps its
 * content's height. The list decoration adds a gap below it.
 */
package com.sonyericsson.trackid.components.cards;

import android.content.Context;
import android.widget.FrameLayout;

import com.sonyericsson.trackid.R;

public class CountrySelectorView extends FrameLayout {

    /**
     * Create a new country selector view
     * @param context
     */
    public CountrySelectorView(Context context) {
        super(context);
        inflate(context, R.layout.list_item_country_selector, this);
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }
}
