package com.sonyericsson.trackid.flux.cards.bind;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.debug.Debug;
import com.sonyericsson.trackid.flux.FluxAdapter;
import com.sonyericsson.trackid.flux.ViewType;
import com.sonyericsson.trackid.flux.actions.Actions;
import com.sonyericsson.trackid.flux.cards.FluxColor;
import com.sonyericsson.trackid.flux.json.PageConfig;
import com.sonyericsson.trackid.flux.ui.components.FluxActionButton;
import com.sonyericsson.trackid.flux.ui.components.FluxImageButton;
import com.sonyericsson.trackid.flux.ui.components.FluxImageView;
import com.sonyericsson.trackid.flux.ui.components.FluxTextButton;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.VersionHelper;
import com.sonyericsson.trackid.util.ViewUtils;
import com.sonyericsson.trackid.when.When;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.Screen;

import org.json.JSONObject;

/**
 * For binding data to a card.
 */
@SuppressWarnings("SameParameterValue")
public class CardBinder {

    /**
     * Duration passed to ViewUtils.animateHeight when an update animates a height change.
     */
    public static final int UPDATE_ANIMATION_DURATION = 500;

    /**
     * Bind a card.
     *
     * @param context the activity context.
     * @param view the view to bind.
     * @param config page config.
     * @param data payload.
     */
    public static void bind(Context context, View view, @Nullable PageConfig config, JSONObject data) {
        // Null data binds nothing and leaves the view as it was, including its click action.
        if (data != null) {
            setColor(view, config, data);
            TextBinder.bind(view, config, data);
            setHeight(view, data, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            ImageBinder.bind(view, data, null);
            setAction(context, view, data);
            setTextButton(context, view, config, data);
            setImageButton(context, view, config, data);
        }
    }

    /**
     * Update a card.
     *
     * @param context the activity context.
     * @param view the view to update.
     * @param config page config.
     * @param data payload.
     */
    public static void update(Context context, View view, @Nullable PageConfig config, JSONObject data) {
        // Same steps as bind, except the height is animated and images go through
        // ImageBinder.update.
        if (data != null) {
            setColor(view, config, data);
            TextBinder.bind(view, config, data);
            setHeight(view, data, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            ImageBinder.update(view, data, null);
            setAction(context, view, data);
            setTextButton(context, view, config, data);
            setImageButton(context, view, config, data);
        }
    }

    /**
     * Set height.
     *
     * @param view the view to set the height for.
     * @param data payload.
     * @param defaultHeight default height.
     * @param animateHeightChange If we want to animate height change.
     */
    public static void setHeight(View view, JSONObject data, int defaultHeight, boolean animateHeightChange) {
        int type = data.optInt("type");
        // Only view types that support a height are touched. Other types keep their current
        // height.
        if (ViewType.supportsHeight(type)) {
            String height = data.optString("height");
            int newHeight = defaultHeight;
            // Only values like "120dp" are used, and 120 is converted to pixels for the screen
            // density. Values without "dp", or ones like "12.5dp", keep defaultHeight.
            if (!TextUtils.isEmpty(height) && height.contains("dp")) {
                String heightValue = height.replace("dp", "");
                try {
                    int value = Integer.parseInt(heightValue);
                    //density independent pixels
                    newHeight = (int) Screen.getPxFromDp(value);
                } catch (NumberFormatException e) {
                    Log.d("failed to parse height");
                }
            }
            // WRAP_CONTENT and other negative layout constants cannot be animated, so they are set
            // directly.
            if (animateHeightChange && newHeight > 0) {
                ViewUtils.animateHeight(view, newHeight, UPDATE_ANIMATION_DURATION);
            } else {
                ViewUtils.setHeight(view, newHeight);
            }
        }
    }

    private static void setTextButton(Context context, View view, PageConfig config, JSONObject data) {
        FluxTextButton fluxTextButton = Find.view(view, R.id.flux_text_button);
        if (fluxTextButton != null) {
            fluxTextButton.bind(context, config, data);
        }
    }

    private static void setImageButton(Context context, View view, PageConfig config, JSONObject data) {
        FluxImageButton fluxButton = Find.view(view, R.id.flux_image_button);
        if (fluxButton != null) {
            fluxButton.bind(context, data, config);
        }
    }

    /**
     * Set color - either as card or item color.
     *
     * @param itemView the view to set the color for.
     * @param config page config.
     * @param data payload.
     */
    public static void setColor(View itemView, @Nullable PageConfig config, @Nullable JSONObject data) {
        // Without data, the type is 0.
        int type = data != null ? data.optInt("type") : 0;
        if (ViewType.isCard(type)) {
            setCardColor(itemView, config, data);
        } else {
            setItemColor(itemView, data);
        }
    }

    private static void setItemColor(View itemView, @Nullable JSONObject data) {
        View v = Find.view(itemView, R.id.background);
        if (v != null) {
            int colorToUse = FluxColor.getItemColor(data);
            v.setBackgroundColor(colorToUse);
        }
    }

    /**
     * Set card color.
     *
     * @param itemView the view to set the color for.
     * @param config page config.
     * @param data payload.
     */
    @SuppressWarnings("deprecation")
    public static void setCardColor(View itemView, @Nullable PageConfig config, @Nullable JSONObject data) {
        View v = Find.view(itemView, R.id.background);
        if (v != null) {
            int colorToUse = FluxColor.getThemeColor(config);
            if (data != null) {
                int type = data.optInt("type");
                // The container takes the card color only for types that ask for it. Otherwise it
                // keeps the theme color.
                if (ViewType.shouldUseCardBackgroundAsContainerBackground(type)) {
                    colorToUse = FluxColor.getCardColor(data, config);
                }
            }
            v.setBackgroundColor(colorToUse);
        }
        // The CardView always takes the card color, even when data is null.
        CardView cv = Find.view(itemView, R.id.card_background);
        if (cv != null) {
            int colorToUse = FluxColor.getCardColor(data, config);
            cv.setCardBackgroundColor(colorToUse);
        }
    }

    private static void setAction(final Context context, View view, final JSONObject data) {
        // optJSONObject gives null when there is no "action", but the click listener is still set
        // from actionClick.
        JSONObject actionData = data.optJSONObject("action");
        When.clicked(view, Actions.actionClick(context, data, actionData));
    }

    /**
     * Draw the ViewType constants on the view when Flux View Type debug container is on.
     *
     * @param container the container to draw the ViewType on.
     */
    public static void debug(final FrameLayout container) {
        if (Debug.showFluxViewTypes()) {
            // Waits for layout so the container has a parent list and a height.
            ViewUtils.addOnGlobalLayoutListener(container, new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    RecyclerView recyclerView = getParentRecyclerView(container);
                    FluxAdapter fluxAdapter = getAdapter(recyclerView);
                    if (recyclerView == null || fluxAdapter == null) {
                        return;
                    }
                    try {
                        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                        int position = manager.getPosition(container);
                        int type = fluxAdapter.getItemViewType(position);
                        showDebugView(container, type);
                    } catch (ClassCastException e) {
                        Log.d("WHY is this happening?!!");
                    }
                }
            });
        }
    }

    @SuppressLint("SetTextI18n")
    private static void showDebugView(FrameLayout container, int type) {
        final int height = container.getHeight();
        //We need to check if the app is on Lollipop so we can set a maximum elevation that the item will still maintain the correct Z-Order.
        if (height != 0 && height > Screen.getPxFromDp(15) && VersionHelper.isLollipopOrHigher()) {
            TextView debugTypeView = new TextView(container.getContext());
            debugTypeView.setTextColor(Color.parseColor("#D5579E"));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            boolean card = ViewType.isCard(type);
            // The label's color and place show the kind: yellow at the top for cards, green
            // indented 35dp for types that hold children, and blue at the top right for the rest.
            if (card) {
                debugTypeView.setBackgroundColor(Color.YELLOW);
                params.gravity = Gravity.TOP;
            } else if (ViewType.holdsChildren(type)) {
                debugTypeView.setBackgroundColor(Color.GREEN);
                params.gravity = Gravity.TOP;
                params.leftMargin = (int) Screen.getPxFromDp(35);
            } else {
                debugTypeView.setBackgroundColor(Color.BLUE);
                params.gravity = Gravity.TOP | Gravity.RIGHT;
            }
            debugTypeView.setText(" " + type + " ");
            container.addView(debugTypeView, params);

            debugTypeView.setTranslationZ(1); //Z-ORDER (depth)
        } //else the view has no height or we are not on Lollipop (or higher)
    }

    /**
     * Fetch the parent of a specific view.
     *
     * @param view the view to get parent of.
     * @return Parent recycler of the view.
     */
    @Nullable
    public static RecyclerView getParentRecyclerView(View view) {
        // Returns the nearest RecyclerView ancestor, or null when the view is detached or has
        // none. For a card this is the list holding it, not the card's own inner list.
        ViewParent parent = view.getParent();
        while (parent != null && !(parent instanceof RecyclerView)) {
            parent = parent.getParent();
        }
        return (RecyclerView) parent;
    }

    /**
     * Get the adapter to a specific recycler view.
     *
     * @param recyclerView the recycler view where the adapter lives.
     * @return the adapter.
     */
    @Nullable
    public static FluxAdapter getAdapter(RecyclerView recyclerView) {
        // Null when the list is null or its adapter is not a FluxAdapter.
        FluxAdapter adapter = null;
        if (recyclerView != null) {
            RecyclerView.Adapter recyclerAdapter = recyclerView.getAdapter();
            if (recyclerAdapter instanceof FluxAdapter) {
                adapter = (FluxAdapter) recyclerAdapter;
            }
        }
        return adapter;
    }

    /**
     * Unbind the components of a card.
     *
     * @param view the view to unbind.
     */
    public static void unbind(View view) {
        // Resets each component that bind sets up, skipping any the layout lacks.
        FluxImageButton button = Find.view(view, R.id.flux_image_button);
        if (button != null) {
            button.unbind();
        }

        FluxActionButton btn = Find.view(view, R.id.flux_action_button);
        if (btn != null) {
            btn.unbind();
        }

        FluxTextButton textButton = Find.view(view, R.id.flux_text_button);
        if (textButton != null) {
            textButton.unbind();
        }

        FluxImageView imageView = Find.view(view, R.id.image);
        if (imageView != null) {
            imageView.reset();
        }

        // Clears the click action set by setAction.
        When.clicked(view, null);
    }

    /**
     * Get flux config for a view.
     *
     * @param view the view to get flux config for.
     * @return the flux config.
     */
    public static PageConfig getFluxConfig(View view) {
        // Null when the view is not in a list backed by a FluxAdapter.
        RecyclerView recyclerView = getParentRecyclerView(view);
        FluxAdapter adapter = getAdapter(recyclerView);
        PageConfig config = null;
        if (adapter != null) {
            config = adapter.getConfig();
        }
        return config;
    }
}
