/*
 * Shows a single "more" icon that opens a popup menu built from the card data. inflateView keeps
 * the image view, bind sets the icon, its tint and the click and long-click listeners, and update
 * simply binds again. On a tap, showPopupMenu turns each entry of the "items" array into a menu
 * item with a label, an icon and an action. setAction decides whether each entry is clickable and
 * how it is tinted, and setForceShowIcon makes the popup show those icons.
 */
package com.sonyericsson.trackid.flux.cards;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.flux.Drawables;
import com.sonyericsson.trackid.flux.Register;
import com.sonyericsson.trackid.flux.actions.Actions;
import com.sonyericsson.trackid.flux.json.PageConfig;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.Res;
import com.sonyericsson.trackid.util.ViewUtils;
import com.velnenor.trackidcommon.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageButtonCard extends BaseCard {

    /**
     * Set by inflateView from the view with id image. bind, update and unbind all use it, so
     * inflateView must run first.
     */
    private ImageView mImageButton;

    public ImageButtonCard(Context context) {
        super(context);
    }

    @Override
    public void inflateView(ViewGroup parent, int viewType) {
        mImageButton  = Find.view(inflate(getContext(),
                        Register.getLayoutResource(viewType), this), R.id.image);
    }

    @Override
    public void bind(final Context context, final PageConfig config, final JSONObject data) {
        Drawable drawable = Drawables.get(Drawables.ICON_MORE, false);
        mImageButton.setImageDrawable(drawable);
        // A tap and a long press open the same menu for the data captured at bind time, and the
        // long press reports the event as handled.
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupMenu(context, data);
            }
        };
        mImageButton.setOnClickListener(listener);
        OnLongClickListener longListener = new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showPopupMenu(context, data);
                return true;
            }

        };
        mImageButton.setOnLongClickListener(longListener);

        // Black icon on light pages (or when no page config is given), unless the card
        // asks for the dark color scheme.
        String colorScheme = data.optString("colorScheme");
        int colorFilterColor = Color.WHITE;
        if (!"dark".equals(colorScheme) && (config == null || config.isLight())) {
                colorFilterColor = Color.BLACK;
        }

        // SRC_ATOP tints the icon's visible pixels with the chosen color while keeping its shape.
        mImageButton.setColorFilter(colorFilterColor, PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void update(Context context, PageConfig config, JSONObject data) {
        bind(context, config, data);
    }

    @Override
    public void unbind() {
        // Clearing the listeners drops their references to the context and data captured in bind.
        mImageButton.setOnClickListener(null);
        mImageButton.setOnLongClickListener(null);
    }

    private void showPopupMenu(Context context, JSONObject data) {
        // Without data there are no items to list, so an error message is shown as a toast instead
        // of a menu.
        if (data == null) {
            ViewUtils.showToast(context, Res.string(R.string.playlist_error_message));
            return;
        }
        PopupMenu popup = new PopupMenu(context, this);

        Menu menu = popup.getMenu();

        try {
            // A missing items array, or any item lacking label.text or imageButton.image.id,
            // throws and ends the loop before show, so no menu appears at all rather than a
            // partial one.
            JSONArray items = data.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject itemData = items.getJSONObject(i);
                String label = itemData.getJSONObject("label").getString("text");
                // Each menu item's id is its index in the items array.
                MenuItem menuItem = menu.add(Menu.NONE, i, Menu.NONE, label);
                int iconId = itemData.getJSONObject("imageButton").getJSONObject("image").getInt("id");
                Drawable drawable = Drawables.get(iconId, false);
                // Disabled or unresolvable entries stay in the menu, tinted light gray, but get no
                // click listener.
                if (setAction(itemData, drawable)) {
                    menuItem.setOnMenuItemClickListener(
                            Actions.performAction(this, context, itemData, itemData.optJSONObject("action")));
                } else {
                    menuItem.setOnMenuItemClickListener(null);
                }
                menuItem.setIcon(drawable);


            }
            setForceShowIcon(popup);
            popup.show();
        } catch (JSONException e) {
            Log.d("Failed to show overflow menu", e);
        }
    }

    private boolean setAction(JSONObject data, Drawable drawable) {
        boolean result = true;
        JSONObject action = data.optJSONObject("action");
        // Items without a state count as enabled.
        int state = data.optInt("state", Actions.STATE_ENABLED);
        switch (state) {
            case Actions.STATE_CONDITIONAL:
                // Conditional entries are clickable, and dark gray, only when Actions can resolve
                // their action. Otherwise they are light gray and not clickable.
                if (Actions.canResolve(action)) {
                    drawable.setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP);
                } else {
                    drawable.setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_ATOP);
                    result = false;
                }
                break;
            // There is no break here, so this falls through into the enabled case, which picks
            // light gray because state is not STATE_ENABLED. result stays false. Any other state
            // value sets no tint and leaves the entry clickable.
            case Actions.STATE_DISABLED:
                result = false;
            case Actions.STATE_ENABLED:
                drawable.setColorFilter(state == Actions.STATE_ENABLED ? Color.DKGRAY : Color.LTGRAY, PorterDuff.Mode.SRC_ATOP);
            break;
        }
        return result;
    }

    private static void setForceShowIcon(PopupMenu popupMenu) {
        try {
            // PopupMenu has no public call for showing icons, so reflection finds its private
            // mPopup helper and calls setForceShowIcon(true) on it.
            Field[] fields = popupMenu.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper
                            .getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod(
                            "setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


}
