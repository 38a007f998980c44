package com.sonyericsson.trackid.activity.history;

import android.content.Context;

import com.sonyericsson.trackid.history.HistoryItem;
import com.sonyericsson.trackid.list.ListViewAdapter;
import com.sonyericsson.trackid.list.ListViewData;
import com.sonyericsson.trackid.list.ListViewHolder;
import com.sonyericsson.trackid.list.views.ViewType;
import com.sonyericsson.trackid.list.views.trackItemView.TrackItemView;

/**
 * A simple adapter for the tracks you have been listening to.
 */
public class HistoryAdapter extends ListViewAdapter {

    private HistoryAdapterModel mHistoryAdapterModel;

    /**
     * A model that will provide enough information to build the adapter
     */
    public interface HistoryAdapterModel {
        /**
         * Returns the amount of items in the list
         * @return count of items
         */
        int getCount();
        /**
         * Returns the item at position
         * @param position the position of the view
         * @return history item
         */
        HistoryItem getItem(int position);
        /**
         * The attached callback, this should be used only if you need to do something when you display the views
         * @param item The history item that is attached
         */
        void onAttachedToView(final HistoryItem item);

    }

    /**
     * Instantiates the adapter
     * @param historyAdapterModel the model that will provide information to the adapter
     * @param context the view context
     */
    public HistoryAdapter(final HistoryAdapterModel historyAdapterModel, final Context context) {
        super(context, new HistoryItemDecoration());
        init(historyAdapterModel);
    }

    private void init(final HistoryAdapterModel history) {
        mHistoryAdapterModel = history;
        buildItemList();
    }

    /**
     * When all the items in the data model for this adapter has changed we need to update the list of items to display
     */
    public void notifyAdapterModelHasChanged() {
        // Clear first, because buildItemList only appends and would otherwise add a second copy of
        // every item.
        mDataSet.clear();
        buildItemList();
        super.notifyDataSetChanged();
    }

    @Override
    public long getItemId(final int position) {
        // The position is used as the id, so ids are not stable: after the model changes, the same
        // id can belong to a different item.
        return position;
    }

    @Override
    public void onBindViewHolder(final ListViewHolder holder, final int position) {

        // buildItemList only creates view type 0, so any other type is left unbound.
        switch (mDataSet.get(position).viewType) {
            case ViewType.TRACK:
                HistoryItem historyItem = (HistoryItem)mDataSet.get(position).object;
                ((TrackItemView)holder.getView()).bindHistoryItem(historyItem, true);
                // This runs on every bind, so the same item is reported again whenever its row is
                // rebound, for example while scrolling.
                mHistoryAdapterModel.onAttachedToView(historyItem);
                break;
            default:
                break;
        }
    }

    private void buildItemList() {
        // The count is read again on each pass; a count of 0 leaves the list empty.
        for (int i = 0 ; i < mHistoryAdapterModel.getCount() ; i++) {
            mDataSet.add(new ListViewData(ViewType.TRACK, mHistoryAdapterModel.getItem(i)));
        }
    }

}
