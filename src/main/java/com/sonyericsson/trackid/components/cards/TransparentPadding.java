/*
 * Empty list row whose height is set from outside. setHeight stores a pixel value, and attaching
 * the view copies it into its layout params.
 */
package com.sonyericsson.trackid.components.cards;

import android.content.Context;
import android.widget.RelativeLayout;

import com.sonyericsson.trackid.R;

public class TransparentPadding extends RelativeLayout {

    private int height;

    public TransparentPadding(Context context) {
        super(context);
        inflate(context, R.layout.history_transparent_padding_list_item, this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Applied only on attach, so setHeight must come first. If it is never called, the row is
        // zero tall.
        getLayoutParams().height = height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
