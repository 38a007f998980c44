package com.sonyericsson.trackid.list.views;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sonyericsson.trackid.R;

/**
 * A View displaying the possibility to select country
 */
public class CountrySelectorView extends FrameLayout {

    /**
     * Creates an instance of this View
     * @param context the context
     */
    public CountrySelectorView(Context context) {
        super(context);
        inflate(context, R.layout.list_item_country_selector, this);
        // Full width and wrapped height, so it fits as one row in a list.
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

    }

}
