/*
 * Binds a TextView to a JSON "textButton" object: a click action, a colour chosen from the object,
 * page config and colour scheme, bold Roboto text, and an ActionsObserver listener. The listener
 * swaps the label between the action parameters' textInactive and textActive as that action's
 * state changes. If textButton or its text is missing, the JSONException hides the view. unbind
 * detaches the listener and the click handler.
 */
package com.sonyericsson.trackid.flux.ui.components;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.flux.actions.Actions;
import com.sonyericsson.trackid.flux.actions.ActionsIdentifier;
import com.sonyericsson.trackid.flux.actions.ActionsObserver;
import com.sonyericsson.trackid.flux.json.PageConfig;
import com.sonyericsson.trackid.util.Res;
import com.sonyericsson.trackid.when.When;
import com.velnenor.trackidcommon.font.Font;
import com.velnenor.trackidcommon.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Button that is binded according to the flux specification.
 */

public class FluxTextButton extends TextView {

    /**
     * The listener registered with ActionsObserver for the current bind, kept so it can be removed
     * later.
     */
    private ActionsObserver.Listener mListener;

    /**
     * Programmatic constructor.
     *
     * @param context the context.
     */
    public FluxTextButton(Context context) {
        super(context);
    }

    /**
     * Inflating constructor.
     *
     * @param context the context.
     * @param attrs attributes for the view.
     */
    public FluxTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Binds the view.
     *
     * @param context the context.
     * @param pageConfig optional page configuration.
     * @param json data for the button (notice both data and pageConfig
     *                        is needed to set correct colors).
     */
    public void bind(Context context, PageConfig pageConfig, JSONObject json) {
        try {
            // getJSONObject throws when textButton is missing, and the catch below then hides the
            // view.
            JSONObject textButton = json.getJSONObject("textButton");
            // The button's own action takes precedence; the top-level "action" is only a fallback
            // for the click.
            JSONObject action = textButton.optJSONObject("action");
            if (action == null) {
                action = json.optJSONObject("action");
            }
            When.clicked(this, Actions.actionClick(context, json, action));
            int color = getColor(pageConfig, json, textButton);
            setTextColor(color);
            String text = textButton.getString("text");
            setText(text);
            Font.setRobotoBoldOn(this);

            // Only the button's own action is observed. A fallback top-level action gets a click
            // handler but no state-driven text changes.
            setupListener(json, textButton.optJSONObject("action"));

            setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            setVisibility(View.GONE);
        }
    }

    /**
     * Example: a dark page with colorScheme "light" counts as light, so it uses the page base
     * colour if set, or R.color.primary otherwise. A dark result uses R.color.primary_text_light.
     * An explicit "color" string overrides both.
     */
    private int getColor(PageConfig pageConfig, JSONObject json, JSONObject textButton) {
        String color = textButton.optString("color");

        boolean isLight = isLight(pageConfig, json);

        int color2beUsed;
        if (!TextUtils.isEmpty(color)) {
            color2beUsed = Color.parseColor(color);
        } else if (pageConfig != null && isLight &&
                !TextUtils.isEmpty(pageConfig.baseColor)) {
            color2beUsed = pageConfig.getBaseColor();
        } else if (isLight) {
            color2beUsed = Res.color(R.color.primary);
        } else {
            color2beUsed = Res.color(R.color.primary_text_light);
        }
        return color2beUsed;
    }

    private boolean isLight(PageConfig pageConfig, JSONObject json) {
        boolean isLight;
        // A missing page config counts as light.
        if (pageConfig == null || pageConfig.isLight()) {
            isLight = true;
        } else {
            isLight = false;
        }
        // A non-empty colorScheme overrides the page: any value other than "dark" means light.
        String colorScheme = json.optString("colorScheme");
        if (!TextUtils.isEmpty(colorScheme)) {
            isLight = !"dark".equals(colorScheme);
        }
        return isLight;
    }

    private void setupListener(JSONObject data, final JSONObject action) {
        // With a null action nothing changes here, including any listener from an earlier bind.
        if (action != null) {
            if (mListener != null) {
                ActionsObserver.removeListener(mListener);
            }

            final String fIdentifier = ActionsIdentifier.get(data, action);
            mListener = new ActionsObserver.Listener() {
                @Override
                public void onState(int state, String identifier) {
                    if (TextUtils.equals(fIdentifier, identifier)) {
                        // 0 = idle, 2 = active
                        switch (state) {
                            // Loading is not handled, so the label stays as it was while the
                            // action runs.
                            case ActionsObserver.STATE_IDLE:
                            case ActionsObserver.STATE_ACTIVE:
                                try {
                                    // A missing "parameters" object is logged and leaves the text
                                    // unchanged. Missing textInactive or textActive keys give an
                                    // empty string, which blanks the label.
                                    JSONObject params = action.getJSONObject("parameters");
                                    String text = params.optString("textInactive");
                                    if (state == ActionsObserver.STATE_ACTIVE) {
                                        text = params.optString("textActive");
                                    }
                                    FluxTextButton.this.setText(text);
                                } catch (JSONException e) {
                                    Log.d("Failed to get state texts from action", e);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            };
            // Registering before checkState lets a state reported for this identifier reach the
            // new listener.
            ActionsObserver.addListener(mListener);
            ActionsObserver.checkState(fIdentifier, action);
        }
    }

    /**
     * Unbinds the view and removes the callbacks.
     */
    public void unbind() {
        // The text and colour stay as bound; only the observer listener and the click handler are
        // removed.
        if (mListener != null) {
            ActionsObserver.removeListener(mListener);
            mListener = null;
        }
        When.clicked(this, null);
    }
}
