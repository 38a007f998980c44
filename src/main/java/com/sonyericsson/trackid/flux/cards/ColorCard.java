/*
 * A rounded CardView that starts with the default list item background color and the card corner
 * radius. On bind it switches to the color FluxColor derives from the item JSON and page config,
 * then lets CardBinder fill in the content. update rebinds, and unbind hands off to CardBinder.
 */
package com.sonyericsson.trackid.flux.cards;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.ViewGroup;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.flux.Register;
import com.sonyericsson.trackid.flux.cards.bind.CardBinder;
import com.sonyericsson.trackid.flux.json.PageConfig;
import com.sonyericsson.trackid.util.Res;
import com.velnenor.trackidcommon.util.AppContext;

import org.json.JSONObject;

/**
 * A card view whose background uses the card's configured color.
 */
public class ColorCard extends CardView implements Card {

    /**
     * Constructor.
     * @param context the context.
     */
    public ColorCard(Context context) {
        super(context);
        setCardBackgroundColor(Res.color(R.color.list_item_background));
        setRadius(Res.dimen(R.dimen.card_corner_radius));
        CardBinder.debug(this);
    }

    @Override
    public void inflateView(ViewGroup root, int viewType) {
        // The layout is inflated with the application context, not the card's own context.
        inflate(AppContext.get(), Register.getLayoutResource(viewType), this);
    }

    @Override
    public void bind(Context context, PageConfig pageConfig, JSONObject jsonObject) {
        // The derived color replaces the default background set in the constructor on every bind.
        int cardColor = FluxColor.getCardColor(jsonObject, pageConfig);
        setCardBackgroundColor(cardColor);
        CardBinder.bind(context, this, pageConfig, jsonObject);
    }

    @Override
    public void update(Context context, PageConfig pageConfig, JSONObject jsonObject) {
        bind(context, pageConfig, jsonObject);
    }

    @Override
    public void unbind() {
        CardBinder.unbind(this);
    }
}
