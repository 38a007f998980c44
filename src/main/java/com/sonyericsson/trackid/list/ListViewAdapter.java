package com.sonyericsson.trackid.list;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * A ListViewAdapter used as a adapter for lists.
 * It can have different ViewTypes for each item in the adapter.
 * For that to work a dataSet with type ListViewData needs to be created.
 * The views for the different ViewTypes are created in ListViewHolder.create.
 * To bind each view to the dataSet, override the onBindViewHolder.
 */
public abstract class ListViewAdapter extends RecyclerView.Adapter<ListViewHolder> {

    /**
     * Shared by every adapter instance and every RecyclerView they attach to, so recycled holders
     * move between lists. Emptied only by clearViewPool.
     */
    private static RecyclerView.RecycledViewPool sViewPool;
    protected Context mContext;
    protected ArrayList<ListViewData> mDataSet;
    protected RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView.ItemDecoration mItemDecoration;

    public ListViewAdapter(Context context, RecyclerView.ItemDecoration itemDecoration) {
        mContext = context;
        mDataSet = new ArrayList<>();
        mItemDecoration = itemDecoration;
    }

    /**
     * Without an explicit decoration a ListItemDecoration is used. Pass null to the other
     * constructor for none.
     */
    public ListViewAdapter(Context context) {
        mContext = context;
        mDataSet = new ArrayList<>();
        mItemDecoration = new ListItemDecoration();
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return ListViewHolder.create(viewType, mContext);
    }

    @Override
    public int getItemViewType(int position) {
        return mDataSet.get(position).viewType;
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // A new layout manager replaces any the RecyclerView had, on every attach, before super
        // runs.
        mLayoutManager = createLayoutManager();
        recyclerView.setLayoutManager(mLayoutManager);
        super.onAttachedToRecyclerView(recyclerView);

        if (sViewPool == null) {
            sViewPool = new RecyclerView.RecycledViewPool();
        }

        if (mItemDecoration != null) {
            recyclerView.addItemDecoration(mItemDecoration);
            // Rebinds everything so existing items are laid out again with the new decoration's
            // offsets.
            notifyDataSetChanged();
        }

        recyclerView.setRecycledViewPool(sViewPool);
        // With no per-list cache, detached views go straight into the shared pool.
        recyclerView.setItemViewCacheSize(0);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);

        if (mItemDecoration != null) {
            recyclerView.removeItemDecoration(mItemDecoration);
        }

        // Relies on mLayoutManager set by onAttachedToRecyclerView.
        mLayoutManager.removeAllViews();
    }

    public static void clearViewPool() {
        if (sViewPool != null) {
            sViewPool.clear();
        }
    }

    /**
     * Null until the adapter is first attached.
     */
    public RecyclerView.LayoutManager getLayoutManager() {
        return mLayoutManager;
    }

    /**
     *
     * Override this if you hold your own LayoutManager.
     * By default a LinearLayoutManager is created every
     * time this adapter is attached to a RecycleView.
     *
     * @return LayoutManager
     */
    protected RecyclerView.LayoutManager createLayoutManager() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        // Children go back to the pool when the RecyclerView leaves its window.
        linearLayoutManager.setRecycleChildrenOnDetach(true);
        return linearLayoutManager;
    }

}
