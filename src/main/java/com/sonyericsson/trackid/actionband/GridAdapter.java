/*
 * Turns a list of actions into the cells of the action band grid. Each action keeps the view built
 * for it, so getView hands back that same view rather than filling a recycled one. It builds a
 * view through createView only the first time. Clicks and long clicks on the view are forwarded to
 * the action itself.
 */
package com.sonyericsson.trackid.actionband;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.actionband.actions.Action;
import com.sonyericsson.trackid.util.Find;

import java.util.List;

/**
 * Adapter providing the views of the actions shown in the action band grid.
 */
public class GridAdapter extends BaseAdapter {

    /**
     * Held as given to the constructor; positions index straight into it, so its order is the grid
     * order.
     */
    private List<Action> mActions;

    public GridAdapter(List<Action> actions) {
        mActions = actions;
    }

    @Override
    public int getCount() {
        return mActions.size();
    }

    @Override
    public Action getItem(int position) {
        return mActions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view that belongs to another action is ignored and the action's own cached
        // view is used instead; only when the action has none yet is a new one created and cached.
        if (convertView == null || convertView != getItem(position).getInflatedView()) {
            Action action = getItem(position);
            convertView = action.getInflatedView();
            if (convertView == null) {
                convertView = createView(parent, action);
            }
        }
        return convertView;
    }

    @NonNull
    private View createView(ViewGroup parent, final Action action) {
        View view = null;

        // Inflate the button
        switch (action.type()) {
            case ICON:
                view = View.inflate(parent.getContext(), R.layout.action_button, null);
                // Set the icon
                Drawable icon = action.icon(false);
                ImageView imageView = (ImageView)Find.view(view, R.id.action_button_icon);
                imageView.setImageDrawable(icon);
                break;

            case CUSTOM_VIEW:
                int layout = action.layout();
                view = LayoutInflater.from(parent.getContext()).inflate(layout, null);
                break;
        }

        // Make disabled items partially transparent
        if (!action.isEnabled()) {
            // Disabled actions stay clickable, because Action.execute shows their disabled toast
            // instead of running them.
            view.setAlpha(0.3f);
        }

        // Remember the view so that we don't need to inflate it again in case it is scrolled away
        action.inflatedView(view);

        // Set the onClick handler
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action.execute();
            }
        });

        // Set the onLongClick handler
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                action.executeLongClick();
                // Returning true consumes the long click, so no normal click follows it.
                return true;
            }
        });

        return view;
    }
}
