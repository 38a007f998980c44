/*
 * Wraps any item view for a RecyclerView and keeps it in root, the same view passed to the base
 * holder.
 */
package com.sonyericsson.trackid.activity.history;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Generic view holder for the RecyclerView
 */
public class SimpleViewHolder extends RecyclerView.ViewHolder {
    public View root;

    public SimpleViewHolder(View itemView) {
        super(itemView);
        this.root = itemView;
    }
}
