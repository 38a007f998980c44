/*
 * Shows a JSON-described image inside a frame, with a centred spinner stacked over it, and tracks
 * the loading and active state of the button's action. bind hides the whole view when there is no
 * image or when setColor refuses to show it. Otherwise it loads the idle and active drawables or a
 * url, and tints the image. When the action resolves, bind also attaches a click handler and an
 * ActionsObserver listener. That listener feeds setState, which swaps the image for the spinner
 * while loading and picks the idle or active drawable afterwards. Each bind replaces the
 * previously registered listener, and unbind removes it together with the click handlers.
 */
package com.sonyericsson.trackid.flux.ui.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.flux.Drawables;
import com.sonyericsson.trackid.flux.ViewType;
import com.sonyericsson.trackid.flux.actions.Actions;
import com.sonyericsson.trackid.flux.actions.ActionsIdentifier;
import com.sonyericsson.trackid.flux.actions.ActionsObserver;
import com.sonyericsson.trackid.flux.json.PageConfig;
import com.sonyericsson.trackid.util.Res;
import com.sonyericsson.trackid.when.When;
import com.velnenor.trackidcommon.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Button that is binded according to the flux specification.
 */
public class FluxImageButton extends FrameLayout {

    /**
     * The image child, and the only view setColor tints.
     */
    protected FluxImageView mButton;
    private ProgressBar mProgressBar;
    /**
     * Drawables for the idle and active states from Drawables; both are null when the image comes
     * from a url, and setState then keeps whatever image is shown.
     */
    private Drawable mIdle;
    private Drawable mActive;
    /**
     * The listener currently registered with ActionsObserver, kept so it can be removed on the
     * next bind or on unbind.
     */
    private ActionsObserver.Listener mListener;

    /**
     * Default constructor
     * @param context the context.
     */
    public FluxImageButton(Context context) {
        super(context);
        init();
    }

    /**
     * Inflating constructor
     * @param context the context.
     * @param attrs the attrs.
     */
    public FluxImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The spinner starts hidden and is added after the image, so it draws on top; both
        // children share the same centred wrap-content params.
        mProgressBar = new ProgressBar(getContext());
        mProgressBar.setIndeterminateDrawable(
                Res.drawable(R.drawable.custom_rounded_button_progress_bar_circle));
        mProgressBar.setVisibility(View.GONE);

        LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        mButton = new FluxImageView(getContext());
        addView(mButton, params);
        addView(mProgressBar, params);
    }

    // 0 = idle, 1 = in progress, 2 = active
    private void setState(int state) {
        // Loading hides the image entirely and shows only the spinner. Idle and active show the
        // image again and change it only when that state's drawable exists. Any other state value
        // is ignored.
        switch (state) {
            case ActionsObserver.STATE_IDLE:
                mProgressBar.setVisibility(View.GONE);
                mButton.setVisibility(View.VISIBLE);
                if (mIdle != null) {
                    mButton.setImageDrawable(mIdle);
                }
                break;
            case ActionsObserver.STATE_LOADING:
                mButton.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
                break;
            case ActionsObserver.STATE_ACTIVE:
                mProgressBar.setVisibility(View.GONE);
                mButton.setVisibility(View.VISIBLE);
                if (mActive != null) {
                    mButton.setImageDrawable(mActive);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Bind the view and apply behaviour from actions.
     *
     * @param context
     * @param data
     * @param pageConfig
     */
    public void bind(Context context, JSONObject data, PageConfig pageConfig) {
        // A missing imageButton or image object hides the view instead of throwing.
        JSONObject imageButton = data.optJSONObject("imageButton");
        JSONObject image = imageButton != null ? imageButton.optJSONObject("image") : null;
        if (image != null) {
            setDrawables(image);
            JSONObject action = imageButton.optJSONObject("action");
            boolean hasAction = Actions.canResolve(action);
            // setColor returns false only for IMAGE and GRID_CHILD types without a resolvable
            // action. If the button is shown but has no action, visibility is left as it was and
            // no listener or click handler is set.
            if (!setColor(data, imageButton, hasAction, pageConfig)) {
                setVisibility(View.GONE);
            } else if (hasAction) {
                setupListener(data, action);
                When.clicked(this, Actions.actionClick(context, data, action));
                setVisibility(View.VISIBLE);
            }

        } else {
            setVisibility(View.GONE);
        }
    }

    protected void setupListener(JSONObject data, JSONObject action) {
        // Removing the old listener first keeps a rebound view from also reacting to the previous
        // item's action.
        if (mListener != null) {
            ActionsObserver.removeListener(mListener);
        }
        final String identifier = ActionsIdentifier.get(data, action);
        mListener = new ActionsObserver.Listener() {
            @Override
            public void onState(int state, String identifyingString) {
                // State callbacks carry an identifying string, and only those matching this
                // button's action identifier change it.
                if (TextUtils.equals(identifier, identifyingString)) {
                    FluxImageButton.this.setState(state);
                }
            }
        };
        // Resetting to idle first stops a reused view from keeping an active or loading look.
        // checkState runs after addListener so that a state it reports for this identifier can
        // reach the new listener.
        setState(ActionsObserver.STATE_IDLE);
        ActionsObserver.addListener(mListener);
        ActionsObserver.checkState(identifier, action);
    }

    protected boolean setColor(
            JSONObject data, JSONObject imageButton, boolean hasAction, PageConfig pageConfig) {
        boolean isShowingButton = true;
        // A missing type reads as 0 and takes the default branch, as does any value other than
        // IMAGE or GRID_CHILD.
        int type = data.optInt("type");
        switch (type) {
            case ViewType.IMAGE:
            case ViewType.GRID_CHILD:
                if (!hasAction) {
                    isShowingButton = false;
                }
                break;
            default:
                // Colour choice, for example: an explicit "color" wins; otherwise, on a light or
                // absent page whose scheme is not "dark", it is the page base colour, or black if
                // there is none; on a dark page or scheme it stays white. Without an action the
                // image is greyed with light gray.
                int color = Color.WHITE;
                String scheme = data.optString("colorScheme");

                if (hasAction) {
                    String colorString = imageButton.optString("color");
                    if (!TextUtils.isEmpty(colorString)) {
                        color = Color.parseColor(colorString);
                    } else if (!"dark".equals(scheme) && (pageConfig == null
                            || pageConfig.isLight())) {
                        if (pageConfig != null && pageConfig.baseColor != null) {
                            color = pageConfig.getBaseColor();
                        } else {
                            color = Color.BLACK;
                        }
                    }
                } else {
                    color = Color.LTGRAY;
                }
                // SRC_ATOP recolours only the image's opaque pixels, keeping its shape.
                mButton.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                break;
        }
        return isShowingButton;
    }

    public void setDrawables(JSONObject image) {
        // An id of 0, including a missing id, means no bundled drawable; the url is used instead.
        int id = image.optInt("id", 0);
        // The assignment inside the condition sets mIdle. If the lookup yields null, the else
        // branch clears both drawables and falls back to the url.
        if (id != 0 && (mIdle = Drawables.get(id, false)) != null) {
            mActive = Drawables.get(id, true);
            mButton.setImageDrawable(mIdle);
        } else {
            mIdle = null;
            mActive = null;
            try {
                // A missing "url" throws JSONException, which is only logged, leaving the previous
                // image shown.
                mButton.setImageUrl(image.getString("url"), null);
            } catch (JSONException e) {
                Log.d("Failed to parse image url");
            }
        }
    }

    /**
     * Unbinds the view and removes the callbacks.
     */
    public void unbind() {
        // Drawables and the image stay in place; only the observer listener and both click
        // handlers are detached.
        if (mListener != null) {
            ActionsObserver.removeListener(mListener);
            mListener = null;
        }
        When.longClicked(this, null);
        When.clicked(this, null);
    }

}
