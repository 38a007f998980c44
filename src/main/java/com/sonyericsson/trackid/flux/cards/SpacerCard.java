/*
 * An empty card used only for spacing. Binding sets its height from the item JSON through
 * CardBinder with a dimension-resource default, update rebinds, and unbind has nothing to release.
 */
package com.sonyericsson.trackid.flux.cards;

import android.content.Context;
import android.view.ViewGroup;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.flux.cards.bind.CardBinder;
import com.sonyericsson.trackid.flux.json.PageConfig;
import com.sonyericsson.trackid.util.Res;

import org.json.JSONObject;

/**
 * An empty card to provide some spacing.
 */
public class SpacerCard extends GenericCard {

    /**
     * Default height in pixels from the card_spacer_default_height dimension, read once when the
     * class loads.
     */
    private static final int DEFAULT_HEIGHT =
            (int) Res.dimen(R.dimen.card_spacer_default_height);

    /**
     * Constructor.
     *
     * @param context the context.
     */
    public SpacerCard(Context context) {
        super(context);
    }

    @Override
    public void inflateView(ViewGroup root, int viewType) {
        super.inflateView(root, viewType);
    }

    @Override
    public void bind(Context context, PageConfig pageConfig, JSONObject jsonObject) {
        // The update path also passes false here, because update just calls bind.
        CardBinder.setHeight(this, jsonObject, DEFAULT_HEIGHT, false);
    }

    @Override
    public void update(Context context, PageConfig pageConfig, JSONObject jsonObject) {
        bind(context, pageConfig, jsonObject);
    }

    @Override
    public void unbind() {
        /* Do nothing */
    }
}
