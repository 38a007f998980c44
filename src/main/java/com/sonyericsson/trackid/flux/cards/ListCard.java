/*
 * A card that hosts a nested list, whose rows come from a FluxAdapter fed with the card's page
 * config and JSON. bind and update both set the card color and pass the data to an adapter that is
 * created on first use and reused afterwards. They differ only in the flag given to
 * ImageBinder.bindBackground. unbind detaches and drops the adapter, so the next bind builds a new
 * one.
 */
package com.sonyericsson.trackid.flux.cards;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.flux.FluxAdapter;
import com.sonyericsson.trackid.flux.Register;
import com.sonyericsson.trackid.flux.cards.bind.CardBinder;
import com.sonyericsson.trackid.flux.cards.bind.ImageBinder;
import com.sonyericsson.trackid.flux.json.PageConfig;
import com.sonyericsson.trackid.util.Find;

import org.json.JSONObject;

/**
 * Card for lists of items.
 */
public class ListCard extends BaseCard {

    protected RecyclerView mRecyclerView;
    protected FluxAdapter mAdapter;

    /**
     * Constructor used by Android.
     *
     * @param context the activity context.
     */
    public ListCard(Context context) {
        super(context);
    }

    @Override
    public void inflateView(ViewGroup parent, int viewType) {
        View view = inflate(getContext(), Register.getLayoutResource(viewType), this);
        mRecyclerView = Find.view(view, R.id.recycler_view);
        if (mRecyclerView != null) {
            // Scrolling is disabled on the nested list, the same as in HistoryCard.
            mRecyclerView.setNestedScrollingEnabled(false);
        }
    }

    @Override
    public void bind(Context context, PageConfig config, JSONObject data) {
        bindListCard(context, config, data);
        ImageBinder.bindBackground(this, data, null, false);
    }

    @Override
    public void update(Context context, PageConfig config, JSONObject data) {
        bindListCard(context, config, data);
        ImageBinder.bindBackground(this, data, null, true);
    }

    private void bindListCard(Context context, PageConfig config, JSONObject data) {
        CardBinder.setColor(this, config, data);
        if (mRecyclerView != null) {
            // Reusing the adapter lets update replace the data without reattaching it to the list.
            if (mAdapter == null) {
                mAdapter = new FluxAdapter(context);
                mRecyclerView.setAdapter(mAdapter);
            }
            mAdapter.setData(config, data);
        }
    }

    @Override
    @CallSuper
    public void unbind() {
        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(null);
        }
        // Subclasses overriding unbind must call this, as marked by CallSuper, so the adapter is
        // released.
        mAdapter = null;
    }
}
