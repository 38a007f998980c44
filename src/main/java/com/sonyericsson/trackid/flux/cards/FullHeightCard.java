/*
 * A card exactly as tall as the screen. It replaces BaseCard's wrap-content layout params with
 * FrameLayout params set to the screen height. Binding only applies the page config color and
 * passes null instead of the item JSON, and unbind has nothing to release.
 */
package com.sonyericsson.trackid.flux.cards;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sonyericsson.trackid.flux.Register;
import com.sonyericsson.trackid.flux.cards.bind.CardBinder;
import com.sonyericsson.trackid.flux.json.PageConfig;
import com.velnenor.trackidcommon.util.Screen;

import org.json.JSONObject;

/**
 * A full screen height card.
 */
public class FullHeightCard extends BaseCard {

    /**
     * Constructor.
     * @param context the context.
     */
    public FullHeightCard(Context context) {
        super(context);
        // Overrides the params set in the BaseCard constructor. Screen.getHeight is read once
        // here, so the height does not follow later screen changes.
        setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                Screen.getHeight()));
    }

    @Override
    public void inflateView(ViewGroup root, int viewType) {
        inflate(getContext(), Register.getLayoutResource(viewType), this);
    }

    @Override
    public void bind(Context context, PageConfig pageConfig, JSONObject jsonObject) {
        CardBinder.setCardColor(this, pageConfig, null);
    }

    @Override
    public void update(Context context, PageConfig pageConfig, JSONObject jsonObject) {
        bind(context, pageConfig, jsonObject);
    }


    @Override
    public void unbind() {
    }
}
