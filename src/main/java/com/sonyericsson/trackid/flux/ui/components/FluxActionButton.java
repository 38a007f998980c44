/*
 * Binds one JSON card entry to an image button. The image comes from imageButton.image, and the
 * tint and dimming come from colorScheme, the page config and the action's state. A long press
 * shows the label text as a toast, and a click runs the entry's action. Entries without an image
 * only clear the button's drawable and get no listeners.
 */
package com.sonyericsson.trackid.flux.ui.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.sonyericsson.trackid.flux.actions.Actions;
import com.sonyericsson.trackid.flux.json.PageConfig;
import com.sonyericsson.trackid.when.When;

import org.json.JSONObject;

/**
 * Button with image
 */

public class FluxActionButton extends FluxImageButton {

    public FluxActionButton(final Context context) {
        super(context);
    }

    public FluxActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void bind(final Context context, final JSONObject jsonObject, final PageConfig pageConfig) {
        JSONObject imageButton = jsonObject.optJSONObject("imageButton");
        JSONObject image = null;
        if (imageButton != null) {
            image = imageButton.optJSONObject("image");
        }
        // Without imageButton.image the rest of the binding is skipped, so listeners and colors
        // set earlier on this button are left as they were.
        if (image != null) {
            JSONObject action = jsonObject.optJSONObject("action");

            setDrawables(image);
            setColor(jsonObject, action, pageConfig);
            setupListener(jsonObject, action);
            JSONObject label = jsonObject.optJSONObject("label");
            setupLongClick(context, label);

            When.clicked(this, Actions.actionClick(context, jsonObject, action));
        } else {
            mButton.setImageDrawable(null);
        }
    }

    private void setupLongClick(final Context context, final JSONObject label) {
        // Without a label object, no long-click listener is set here.
        if (label != null) {
            When.longClicked(this, new OnLongClickListener() {
                @Override
                public boolean onLongClick(final View v) {
                    Toast.makeText(context, label.optString("text"), Toast.LENGTH_SHORT).show();
                    return true;
                }
            });
        }
    }

    protected void setColor(JSONObject jsonObject, JSONObject action, PageConfig pageConfig) {
        // The tint is white for the dark scheme. Otherwise it is black when there is no page
        // config or the config is light, and white for a dark page; for example, no colorScheme
        // with a null config gives black.
        int color = Color.WHITE;
        if (!"dark".equals(jsonObject.optString("colorScheme"))) {
            if (pageConfig == null || pageConfig.isLight()) {
                color = Color.BLACK;
            }
        }

        // State 1 forces enabled, state 3 forces disabled, otherwise it depends on the action
        boolean canResolve;
        switch (jsonObject.optInt("state", Actions.STATE_UNKNOWN)) {
            case Actions.STATE_ENABLED:
                canResolve = true;
                break;
            case Actions.STATE_DISABLED:
                canResolve = false;
                break;
            default:
                canResolve = Actions.canResolve(action);
                break;
        }

        // SRC_ATOP paints the color over the image's opaque pixels only, so the icon keeps its
        // shape.
        mButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        // A button whose action cannot be resolved stays visible but is dimmed to 20% opacity.
        if (!canResolve) {
            mButton.setAlpha(0.2f);
        } else {
            mButton.setAlpha(1f);
        }
    }

}
