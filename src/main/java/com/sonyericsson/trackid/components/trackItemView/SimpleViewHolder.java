package com.sonyericsson.trackid.components.trackItemView;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Common ViewHolder class.
 */
public class SimpleViewHolder extends RecyclerView.ViewHolder {

    /**
     * The root view of the item
     */
    public View root;

    /**
     * Constructor.
     * @param root The root of the item View.
     */
    public SimpleViewHolder(final View root) {
        super(root);

        // The same view as itemView, exposed under the name root.
        this.root = root;
    }

}
