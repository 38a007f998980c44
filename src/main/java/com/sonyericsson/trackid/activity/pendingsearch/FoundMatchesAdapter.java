/*
 * Feeds the pending-search result list with identified tracks. It adds one track row at a time,
 * 250 ms apart, and puts an ad row and a padding row at the top once the native ad loads. addItems
 * accepts a match model only once, starts the staggered insertion from index 0, and registers a
 * listener that rebinds a track row when its details arrive. All rows live in the inherited
 * mDataSet, tagged by view type, and onBindViewHolder dispatches on that tag. Detaching from the
 * RecyclerView releases the ad, stops further staggered additions and empties the data set.
 */
package com.sonyericsson.trackid.activity.pendingsearch;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.sonyericsson.trackid.ads.FanNativeAd;
import com.sonyericsson.trackid.history.HistoryItem;
import com.sonyericsson.trackid.history.TrackDetailsLoader;
import com.sonyericsson.trackid.list.ListViewAdapter;
import com.sonyericsson.trackid.list.ListViewData;
import com.sonyericsson.trackid.list.ListViewHolder;
import com.sonyericsson.trackid.list.views.AdView;
import com.sonyericsson.trackid.list.views.TransparentView;
import com.sonyericsson.trackid.list.views.ViewType;
import com.sonyericsson.trackid.list.views.trackItemView.TrackItemView;
import com.sonyericsson.trackid.pendingsearch.FoundMatchesModel;
import com.velnenor.trackidcommon.models.Track;
import com.velnenor.trackidcommon.util.Screen;
import com.velnenor.trackidcommon.util.Timer;

public class FoundMatchesAdapter extends ListViewAdapter {

    /**
     * Pause between successive track rows; with 4 matches the last row appears about 750 ms after
     * the first.
     */
    private static final int DELAY_FOR_ADDING_ITEMS_TO_LIST_MS = 250;
    /**
     * Reference to the pending insertion step. It is cleared before each step runs and on detach,
     * and a step that fires and finds it null does nothing, which ends the chain.
     */
    private Timer mAddItemTimer;
    private FoundMatchesModel mFoundMatchesModel;
    private FanNativeAd mAdLoader;
    /**
     * Read by PendingFragment to decide whether the user must wait for the ad timer; nothing in
     * this class changes it.
     */
    protected boolean mShowAd = true;

    public FoundMatchesAdapter(Context context) {
        super(context);
        loadAd();
    }

    private void loadAd() {
        // The ad card is placed at the top, preceded by an 8 dp padding item
        mAdLoader = new FanNativeAd("YOUR_FAN_PLACEMENT_ID", true);
        mAdLoader.setLoadListener(new FanNativeAd.LoadListener() {
            @Override
            public void onAdLoaded() {
                // Inserting the padding at 0 and then the ad at 0 leaves the ad at position 0 and
                // the padding at position 1, above any track rows. Each insert is announced on its
                // own, so the RecyclerView positions stay in step with mDataSet.
                mDataSet.add(0, new ListViewData(ViewType.TRANSPARENT, null));
                notifyItemInserted(0);
                mDataSet.add(0, new ListViewData(ViewType.AD, mAdLoader));
                notifyItemInserted(0);
            }

            @Override
            public void onAdFailed() {
            }
        });
    }

    public void addItems(FoundMatchesModel foundMatchesModel) {
        // Only the first model is taken; later calls are ignored so the completed view can be set
        // up repeatedly without adding rows twice.
        if (mFoundMatchesModel == null) {
            mFoundMatchesModel = foundMatchesModel;
            addNextItemToAdapter(0);
            mFoundMatchesModel.setListener(new TrackDetailsLoader.Listener() {

                @Override
                public void onDetailsLoaded(String ixdavanId, Track track) {
                    // Linear scan for the first track row whose item id matches; only that row is
                    // rebound. Ad and padding rows are skipped because their payload is not a
                    // HistoryItem.
                    for (int i = 0; i < mDataSet.size(); i++) {
                        ListViewData cardData = mDataSet.get(i);
                        if (cardData.viewType == ViewType.TRACK) {
                            HistoryItem historyItem = (HistoryItem) cardData.object;
                            if (historyItem.getIxdavanId().equals(ixdavanId)) {
                                notifyItemChanged(i);
                                break;
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(ListViewHolder holder, int position) {
        // The view type tag decides how both the holder view and the row payload are cast; a row
        // of any other type is left unbound.
        switch (mDataSet.get(position).viewType) {
            case ViewType.TRACK:
                TrackItemView trackItemView = (TrackItemView) holder.getView();
                HistoryItem historyItem = (HistoryItem) mDataSet.get(position).object;
                trackItemView.bindHistoryItem(historyItem, false);
                break;

            case ViewType.AD:
                AdView adCard = (AdView) holder.getView();
                adCard.bindView((FanNativeAd) mDataSet.get(position).object, true);
                break;

            case ViewType.TRANSPARENT:
                TransparentView transparentPadding = (TransparentView) holder.getView();
                // 8 dp is converted to pixels at bind time, so the spacer height follows the
                // screen density.
                transparentPadding.setHeight((int) Screen.getPxFromDp(8.0f));
                break;

        }
    }

    private void addNextItemToAdapter(final int indexToAdd) {
        // Stops once the index reaches the model's count, so an empty model adds nothing.
        if (mFoundMatchesModel != null && mFoundMatchesModel.getCount() > indexToAdd) {

            HistoryItem historyItem = mFoundMatchesModel.getItem(indexToAdd);
            addItemToAdapter(historyItem);
            // Add item and publish if there are more
            if (mFoundMatchesModel.getCount() > indexToAdd + 1) {
                // The next step is scheduled only if another item exists. With count 3, index 0
                // schedules 1, index 1 schedules 2, and index 2 schedules nothing.
                mAddItemTimer = Timer.startTimer(DELAY_FOR_ADDING_ITEMS_TO_LIST_MS,
                        new Runnable() {
                            @Override
                            public void run() {
                                // A null reference means the adapter was detached meanwhile, so
                                // the chain ends without touching the cleared data set.
                                if (mAddItemTimer != null) {
                                    mAddItemTimer = null;
                                    addNextItemToAdapter(indexToAdd + 1);
                                }
                            }
                        });
            }
        }
    }

    private void addItemToAdapter(HistoryItem historyItem) {
        mDataSet.add(new ListViewData(ViewType.TRACK, historyItem));
        // Track rows are appended, so they sit after any ad and padding rows inserted at the top.
        notifyItemInserted(mDataSet.size() - 1);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        if (mAdLoader != null) {
            mAdLoader.release();
        }
        // Clearing the reference turns any step that is already scheduled into a no-op.
        mAddItemTimer = null;
        mDataSet.clear();
        super.onDetachedFromRecyclerView(recyclerView);
    }
}
