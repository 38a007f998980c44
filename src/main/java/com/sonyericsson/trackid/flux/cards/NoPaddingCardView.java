package com.sonyericsson.trackid.flux.cards;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;

/**
 * A card view without the extra padding for shadows and rounded corners, whose background color
 * is the card color.
 */
public class NoPaddingCardView extends CardView {

    public NoPaddingCardView(Context context) {
        super(context);
        init();
    }

    public NoPaddingCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NoPaddingCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setUseCompatPadding(false);
        setPreventCornerOverlap(false);
    }

    /**
     * Keeps the card background (and its elevation shadow) instead of replacing it.
     */
    @Override
    public void setBackgroundColor(int color) {
        setCardBackgroundColor(color);
    }
}
