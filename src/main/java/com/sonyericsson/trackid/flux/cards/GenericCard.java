package com.sonyericsson.trackid.flux.cards;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.view.ViewGroup;

import com.sonyericsson.trackid.flux.Register;
import com.sonyericsson.trackid.flux.cards.bind.CardBinder;
import com.sonyericsson.trackid.flux.json.PageConfig;

import org.json.JSONObject;

/**
 * Generic flux card used to simply bind fields and binders defined by the card configuration.
 */
public class GenericCard extends BaseCard {

    /**
     * Creates a generic card.
     * @param context the context.
     */
    public GenericCard(Context context) {
        super(context);
    }

    /**
     * Overrides must call this so the layout exists before they look up views in it.
     */
    @Override
    @CallSuper
    public void inflateView(ViewGroup parent, int viewType) {
        inflate(getContext(), Register.getLayoutResource(viewType), this);
    }

    @Override
    public void bind(Context context, PageConfig config, JSONObject data) {
        // All fields and binders come from the card configuration through CardBinder, so this card
        // holds no state of its own.
        CardBinder.bind(context, this, config, data);
    }

    @Override
    public void update(Context context, PageConfig config, JSONObject data) {
        CardBinder.update(context, this, config, data);
    }

    @Override
    public void unbind() {
        CardBinder.unbind(this);
    }
}
