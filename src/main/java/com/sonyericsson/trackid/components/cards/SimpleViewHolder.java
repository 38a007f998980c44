package com.sonyericsson.trackid.components.cards;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sonyericsson.trackid.components.cards.trackItemView.TrackItemView;

/**
 * Holder for every row type; root is the same view given to the base class.
 */
public class SimpleViewHolder extends RecyclerView.ViewHolder {
    public View root;

    /**
     * Create a new SimpleViewHolder, you must populate the root view manually
     * @param root
     */
    public SimpleViewHolder(View root) {
        super(root);
        this.root = root;
    }

    /**
     * Create a view based on type
     * @param type enum of view to create
     * @param context
     * @return
     */
    public static SimpleViewHolder create(int type, Context context) {
        View v;
        switch (type) {
            case ViewType.TRANSPARENT_PADDING:
                v = new TransparentPadding(context);
                break;
            case ViewType.COUNTRY_SELECTOR:
                v = new CountrySelectorView(context);
                break;
            case ViewType.AD:
                v = new AdCard(context);
                break;
            // TRACK is the default
            case ViewType.TRACK:
            // Any value that is not a known ViewType constant also produces a track row.
            default:
                v = new TrackItemView(context);
        }
        return new SimpleViewHolder(v);
    }


}
