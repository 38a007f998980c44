package com.sonyericsson.trackid.actionband.actions;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.sonyericsson.trackid.R;
import com.velnenor.trackidcommon.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Action for opening more actions.
 */
public class Overflow extends IconActionBase {

    private ArrayList<Action> actions = new ArrayList<Action>();

    /**
     * @param context the context.
     */
    public Overflow(Context context) {
        // Has no track of its own; it only hosts other actions.
        super(context, null);
    }

    /**
     * Used for adding the submenu items.
     *
     * @param action the action for the submenu item.
     */
    public void add(Action action) {
        // Only appends, so the list index given to each menu item stays valid for the listener.
        actions.add(action);
    }

    /**
     * Method for indicating whether or not there are any items for the overflow submenu.
     *
     * @return true if there are items for overflow submenu.
     */
    public boolean containsItems() {
        return !actions.isEmpty();
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public Drawable icon(boolean overflow) {
        return ContextCompat.getDrawable(context, R.drawable.ic_more_vert_white_30dp);
    }

    @Override
    public String label() {
        // The overflow button is shown by icon only.
        return "";
    }

    @Override
    public void executeImpl() {
        // The menu is built on every click, so actions added later still appear in it.
        View view = inflatedView.findViewById(R.id.popup_menu_anchor_view);
        PopupMenu popupMenu = new PopupMenu(context, view);
        Menu menu = popupMenu.getMenu();

        for (int i = 0; i < actions.size(); i++) {
            Action action = actions.get(i);
            // The item id is the list index; mMenuListener maps it back with actions.get(id).
            MenuItem item = menu.add(Menu.NONE, i, Menu.NONE, action.label());
            // Passing true requests the dark icon variant meant for the menu.
            item.setIcon(action.icon(true));
        }
        popupMenu.setOnMenuItemClickListener(mMenuListener);

        // Must run before show(); if the reflection fails the menu still opens, only without
        // icons.
        setForceShowIcon(popupMenu);

        // let's pop the popup menu
        popupMenu.show();
    }

    @Override
    protected void executeLongClickImpl() {
        // Do nothing.
    }

    @Override
    protected void trackAnalytics() {
        //Do nothing, Overflow container was pressed.
    }

    /**
     * Instructs the popup menu to show its icons. Uses reflection.
     *
     * @param popupMenu the one calling its icons.
     */
    private static void setForceShowIcon(PopupMenu popupMenu) {
        // Any failure, including a missing field or method, is caught and only printed.
        try {
            // Get the private field "mPopup" from PopupMenu, a "MenuPopupHelper",
            // and call its hidden method "setForceShowIcon".
            Field fields[] = popupMenu.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    // Set accessible of private field
                    field.setAccessible(true);
                    //the private field "mPopup" from PopupMenu is "MenuPopupHelper" object
                    Object menuPopupHelper = field.get(popupMenu);
                    //receives hidden metod "setForceShowIcon".
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    //invoke metod "setForceShowIcon" to true.
                    setForceIcons.invoke(menuPopupHelper, true);
                    // Stops at the first "mPopup" field; if none is found nothing is changed.
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Contains the action to launch.
     */
    private PopupMenu.OnMenuItemClickListener mMenuListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            int id = item.getItemId();
            // Relies on ids being indices from executeImpl; a foreign id would throw
            // IndexOutOfBoundsException.
            Action action = actions.get(id);
            Log.d("action = " + action.getClass().getSimpleName());
            action.execute();
            return false;
        }
    };
}
