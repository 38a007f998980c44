package com.sonyericsson.trackid.flux.cards;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sonyericsson.trackid.flux.cards.bind.CardBinder;

/**
 * Base card providing a default width and height.
 */
public abstract class BaseCard extends FrameLayout implements Card {

    /**
     * Minimum initiation with default width/height.
     *
     * @param context the context
     */
    public BaseCard(Context context) {
        super(context);
        // Full width and height from content. Subclasses that need a fixed height replace these
        // params after calling super.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        CardBinder.debug(this);
    }
}
