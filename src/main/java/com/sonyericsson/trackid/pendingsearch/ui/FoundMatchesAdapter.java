/*
 * Feeds a list with found matches followed by one trailing ad row. Matches from a
 * FoundMatchesModel are copied one at a time into a private list, each later step posted on a
 * main-looper handler with a delay, and an inner HistoryAdapter renders rows from that list. Every
 * position but the last is passed straight to the HistoryAdapter, while the last is the ad view
 * with its own extra view type. cancelAddItems removes the pending step so no further items are
 * added.
 */
package com.sonyericsson.trackid.pendingsearch.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.activity.history.HistoryAdapter;
import com.sonyericsson.trackid.history.HistoryItem;
import com.sonyericsson.trackid.history.TrackDetailsLoader;
import com.sonyericsson.trackid.pendingsearch.FoundMatchesModel;
import com.velnenor.trackidcommon.models.Track;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the list of found matches. This adapter provides the data and views
 * for a single result row in the list of found matches when a pending search is complete and
 * has found matches.
 */
public class FoundMatchesAdapter extends BaseAdapter {

    //The amount of time that should be delayed between the addition of each item in the pending lookup list
    //(HistoryItem).
    private static final int DELAY_FOR_ADDING_ITEMS_TO_LIST_MS = 250;

    /**
     * Backing list read by the HistoryAdapter model; it grows only through addItemToAdapter.
     */
    private List<HistoryItem> foundMatchesList = new ArrayList<>();

    private HistoryAdapter historyAdapter;

    private Context context;

    private View adView;

    private FoundMatchesModel foundMatchesModel;

    /**
     * Main looper, so delayed steps and the notifyDataSetChanged calls they make run on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Index in foundMatchesModel of the item most recently added; the posted step increments it
     * before adding the next one.
     */
    private int ToAddIndex;

    /**
     * Most recently posted step, kept so cancelAddItems can remove it from the handler.
     */
    private Runnable addItem;

    /**
     * @param context the context.
     */
    FoundMatchesAdapter(Context context) {
        this.context = context;
        // createHistoryAdapter reads the context field, so context must be assigned first.
        historyAdapter = createHistoryAdapter();

    }

    /**
     * Adds matches to adapter. The items are added with a short delay in between, and the
     * list is refreshed whenever track details have been loaded.
     *
     * @param foundMatchesModel models that has the found match data.
     */
    void addItems(FoundMatchesModel foundMatchesModel) {
        // Only the first model is taken; later calls are ignored because this field is never
        // cleared here.
        if (this.foundMatchesModel == null) {
            this.foundMatchesModel = foundMatchesModel;
            ToAddIndex = 0;
            addNextItemToAdapter();
            // After the staggered adding has begun, each loaded track detail redraws the whole
            // list.
            this.foundMatchesModel.setListener(new TrackDetailsLoader.Listener() {
                @Override
                public void onDetailsLoaded(String ixdavanId, Track track) {
                    FoundMatchesAdapter.this.notifyDataSetChanged();
                }
            });
        }
    }

    void cancelAddItems() {
        if (addItem != null) {
           // Removes only the step still waiting; items already added stay in the list.
           handler.removeCallbacks(addItem);
            addItem = null;
        }
    }

    @Override
    public int getCount() {
        // The extra one is the ad row, so with no matches the count is 1 and position 0 is the ad.
        return historyAdapter.getCount() + 1;
    }

    @Override
    public Object getItem(int position) {
        return isAdPosition(position) ? adView : historyAdapter.getItem(getMatchPosition(position));
    }

    @Override
    public long getItemId(int position) {
        return isAdPosition(position) ? position : historyAdapter.getItemId(getMatchPosition(position));
    }

    @Override
    public boolean isEnabled(int position) {
        return isAdPosition(position) ? true : historyAdapter.isEnabled(getMatchPosition(position));
    }

    @Override
    public int getViewTypeCount() {
        return historyAdapter.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The ad takes the extra type index; for example, if the HistoryAdapter has types 0 to 2,
        // the ad uses 3.
        return isAdPosition(position) ? getViewTypeCount() - 1 :
                historyAdapter.getItemViewType(getMatchPosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return isAdPosition(position) ? getAdView(convertView, parent) :
                historyAdapter.getView(getMatchPosition(position), convertView, parent);
    }

    private View getAdView(View convertView, ViewGroup parent) {
        // A recycled view offered for the ad type is returned unchanged.
        return convertView == null ? createAdView(parent) : convertView;
    }

    private View createAdView(ViewGroup parent) {
        // Inflated once and cached, which is also the object getItem returns for the ad row.
        if (adView == null) {
            adView = LayoutInflater.from(context).inflate(R.layout.pending_search_ad_layout, parent, false);
        }
        return adView;
    }

    private boolean isAdPosition(int position) {
        int count = getCount();
        // The ad is always the last row; with 3 matches the count is 4 and position 3 is the ad.
        return position == count - 1;
    }

    /**
     * Matches start at position 0, so positions map unchanged.
     */
    private int getMatchPosition(int position) {
            return position;
    }

    private void addNextItemToAdapter(){
        // An empty model adds nothing and posts nothing.
        if (foundMatchesModel != null && foundMatchesModel.getCount() > ToAddIndex) {
            HistoryItem historyItem = foundMatchesModel.getItem(ToAddIndex);
            addItemToAdapter(historyItem);
            // Posts a step only when another item remains; with 3 items, item 0 is added at once,
            // item 1 after 250 ms and item 2 after 500 ms, then posting stops.
            if (foundMatchesModel.getCount() > ToAddIndex + 1) {
                addItem = new Runnable() {
                    @Override
                    public void run() {
                        ToAddIndex++;
                        addNextItemToAdapter();
                    }
                };
                handler.postDelayed(addItem, DELAY_FOR_ADDING_ITEMS_TO_LIST_MS);
            }
        }
    }

    private void addItemToAdapter(HistoryItem historyItem) {
        foundMatchesList.add(historyItem);
        // The inner adapter is notified before this one, since this adapter's count is derived
        // from it.
        historyAdapter.notifyDataSetChanged();
        notifyDataSetChanged();
    }

    private HistoryAdapter createHistoryAdapter() {
        HistoryAdapter.HistoryAdapterModel adapterInterface = new HistoryAdapter.HistoryAdapterModel() {
            @Override
            public int getCount() {
                return foundMatchesList.size();
            }

            @Override
            public HistoryItem getItem(int historyItemPos) {
                return foundMatchesList.get(historyItemPos);
            }

            @Override
            public boolean includeFeed() {
                // Only found matches are shown, with no feed entries mixed in.
                return false;
            }

            @Override
            public void onAttachedToView(HistoryItem historyItem) {
            }
        };
        return new HistoryAdapter(adapterInterface, context);
    }
}
