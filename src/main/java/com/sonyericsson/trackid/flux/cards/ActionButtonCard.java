/*
 * Wraps a single action button in a card. inflateView builds the layout registered for the view
 * type and keeps the button it finds there; bind, update and unbind then all delegate to that
 * button, so inflateView has to run before any of them.
 */
package com.sonyericsson.trackid.flux.cards;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.flux.Register;
import com.sonyericsson.trackid.flux.json.PageConfig;
import com.sonyericsson.trackid.flux.ui.components.FluxActionButton;
import com.sonyericsson.trackid.util.Find;

import org.json.JSONObject;

/**
 * A card holding a single action button.
 */
public class ActionButtonCard extends BaseCard {

    private FluxActionButton mActionButton;

    /**
     * Constructor.
     *
     * @param context the context.
     */
    public ActionButtonCard(Context context) {
        super(context);
    }

    @Override
    public void inflateView(ViewGroup root, int viewType) {
        View view = inflate(getContext(), Register.getLayoutResource(viewType), this);
        // The button is looked up once in the inflated layout, and bind and unbind use it
        // directly, so the layout for this view type has to contain flux_action_button.
        mActionButton = Find.view(view, R.id.flux_action_button);
    }

    @Override
    public void bind(Context context, PageConfig pageConfig, JSONObject jsonObject) {
        mActionButton.bind(context, jsonObject, pageConfig);
    }

    @Override
    public void update(Context context, PageConfig pageConfig, JSONObject jsonObject) {
        bind(context, pageConfig, jsonObject);
    }

    @Override
    public void unbind() {
        mActionButton.unbind();
    }
}
