package com.sonyericsson.trackid.util;

import android.support.v7.widget.RecyclerView;

/**
 * Shared types for list adapters.
 */
public class AdapterUtils {

    private AdapterUtils() {
    }

    /**
     * A row view that binds its own data.
     */
    public interface BindableView {

        /**
         * Binds the row.
         *
         * @param holder the view holder of the row.
         * @param data the row data.
         */
        void init(RecyclerView.ViewHolder holder, Object data);
    }
}
