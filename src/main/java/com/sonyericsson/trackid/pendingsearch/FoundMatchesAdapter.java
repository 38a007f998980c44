package com.sonyericsson.trackid.pendingsearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.activity.history.HistoryAdapter;
import com.velnenor.trackidcommon.models.useractivity.UserActivityData;

import java.util.List;

/**
 * Adapter responsible for providing the found matches item rows as well as decorate
 * with an ad view in the end of the list.
 */
public class FoundMatchesAdapter extends BaseAdapter {
    /**
     * Adapter that shows the matches followed by exactly one ad row. With 3 matches, getCount() is
     * 4 and the ad sits at position 3. With no matches, the ad is position 0.
     */
    private static final int DELAY_FOR_ADDING_ITEMS_TO_LIST_MS = 250;
    private Context mContext;
    private HistoryAdapter mHistoryAdapter;
    private View mAdView;
    private List<UserActivityData> mFoundMatchesToBeAddedToList;
    private int mIndexToAdd;
    /**
     * Timed additions run on the main thread, so notifyDataSetChanged is called from the UI thread
     * after the first item.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mTimerForAddingItemsToAdapter;

    FoundMatchesAdapter(Context applicationContext) {
        mContext = applicationContext;
        mHistoryAdapter = new HistoryAdapter(mContext);
    }

    /**
     * Only the first list is accepted. The field is never cleared, so later calls are ignored.
     */
    void addActivities(List<UserActivityData> matchResults) {
        if (mFoundMatchesToBeAddedToList == null) {
            mFoundMatchesToBeAddedToList = matchResults;
            mIndexToAdd = 0;
            addNextItemToAdapter();
        }
    }

    /**
     * Stops further timed additions. Rows already added stay.
     */
    void cancelAddItems() {
        if (mTimerForAddingItemsToAdapter != null) {
            mHandler.removeCallbacks(mTimerForAddingItemsToAdapter);
            mTimerForAddingItemsToAdapter = null;
        }
    }

    @Override
    public int getCount() {
        return mHistoryAdapter.getCount() + 1;
    }

    @Override
    public Object getItem(int position) {
        return isAdPosition(position) ? mAdView : mHistoryAdapter.getItem(getMatchPosition(position));
    }

    @Override
    public long getItemId(int position) {
        return isAdPosition(position) ? position : mHistoryAdapter.getItemId(getMatchPosition(position));
    }

    @Override
    public boolean isEnabled(int position) {
        return isAdPosition(position) ? true : mHistoryAdapter.isEnabled(getMatchPosition(position));
    }

    @Override
    public int getViewTypeCount() {
        // The ad gets its own view type, one past the history types. This keeps history row views
        // from being recycled into getAdView.
        return mHistoryAdapter.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return isAdPosition(position) ? getViewTypeCount() - 1
                : mHistoryAdapter.getItemViewType(getMatchPosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return isAdPosition(position)
                ? getAdView(convertView, parent)
                : mHistoryAdapter.getView(getMatchPosition(position), convertView, parent);
    }

    /**
     * Returns an ad view.
     *
     * @param convertView the old ad view
     * @param parent the parent view
     * @return the ad view that should be displayed
     */
    private View getAdView(View convertView, ViewGroup parent) {
        return convertView == null
                ? createAdView(parent)
                : convertView;
    }

    /**
     * Creates a new instance of the ad view.
     * @param parent the parent view
     * @return the newly created ad view
     */
    private View createAdView(ViewGroup parent) {
        // One ad view is inflated and reused for every request.
        if (mAdView == null) {
            mAdView = LayoutInflater.from(mContext).inflate(R.layout.pending_search_ad_layout, parent, false);
        }
        return mAdView;
    }

    /**
     * Checks if position is the ad position.
     * @param position the position to get info about
     * @return true if this is the ad position, false otherwise
     */
    private boolean isAdPosition(int position) {
        int count = getCount();
        return position == count - 1;
    }

    /**
     * Gets the adjusted match position (taking ad position into consideration).
     * @param position the real position
     * @return the adjusted match position to feed {@link HistoryAdapter} with
     */
    private int getMatchPosition(int position) {
        // The ad comes after all matches, so every position before it maps unchanged.
        return position;
    }

    /**
     * Adds one match, then schedules the next 250 ms later, notifying after each one so rows
     * appear one by one. A timer is scheduled only while items remain.
     */
    private void addNextItemToAdapter() {
        if (mFoundMatchesToBeAddedToList != null
                && mFoundMatchesToBeAddedToList.size() > mIndexToAdd) {
            mHistoryAdapter.addActivityAllowDuplicates(mFoundMatchesToBeAddedToList.get(mIndexToAdd));
            notifyDataSetChanged();
            if (mFoundMatchesToBeAddedToList.size() > mIndexToAdd + 1) {
                mTimerForAddingItemsToAdapter = new Runnable() {
                    @Override
                    public void run() {
                        mIndexToAdd++;
                        addNextItemToAdapter();
                    }
                };
                mHandler.postDelayed(mTimerForAddingItemsToAdapter, DELAY_FOR_ADDING_ITEMS_TO_LIST_MS);
            }
        }
    }

}
