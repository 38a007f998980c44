package com.sonyericsson.trackid.flux.cards;

import android.content.Context;
import android.view.ViewGroup;

import com.sonyericsson.trackid.flux.json.PageConfig;

import org.json.JSONObject;

/**
 * Interface for all cards.
 */
interface Card {

    /**
     * Lets a card inflate and initialize its view.
     *
     * @param parent the {@link ViewGroup} parent of the card view.
     * @param viewType the view type of the card.
     */
    void inflateView(ViewGroup parent, int viewType);

    /**
     * Binds the card with new data.
     *
     * @param context the context.
     * @param config the page configuration this card item is located in.
     * @param data   the data to bind.
     */
    void bind(Context context, PageConfig config, JSONObject data);

    /**
     * Called when the card should update its view that is already being shown.
     *
     * @param context the context.
     * @param config the page configuration this card item is located in.
     * @param data   the data to bind.
     */
    void update(Context context, PageConfig config, JSONObject data);

    /**
     * Unbinds a element, used to clean up resources when a element is removed.
     */
    void unbind();


}
