package com.sonyericsson.trackid.activity.live;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.sonyericsson.trackid.CountryFeatureManager;
import com.sonyericsson.trackid.ads.FanNativeAd;
import com.sonyericsson.trackid.components.AnimationListenerAdapter;
import com.sonyericsson.trackid.list.ListViewAdapter;
import com.sonyericsson.trackid.list.ListViewData;
import com.sonyericsson.trackid.list.ListViewHolder;
import com.sonyericsson.trackid.list.views.AdView;
import com.sonyericsson.trackid.list.views.TransparentView;
import com.sonyericsson.trackid.list.views.trackItemView.TrackItemView;
import com.sonyericsson.trackid.model.LiveItem;
import com.sonyericsson.trackid.util.ViewUtils;
import com.velnenor.trackidcommon.util.Screen;

/**
 * Adapter for the live list. The newest row is always at position 0, and it starts with a single
 * bottom padding row. Ads and top paddings are inserted at the top, between live items.
 */
class LiveAdapter extends ListViewAdapter {
    private static final int VIEW_TYPE_LIVE_ITEM = 0;
    private static final int VIEW_TYPE_TOP_PADDING = 3;
    private static final int VIEW_TYPE_BOTTOM_PADDING = 4;
    private static final int VIEW_TYPE_AD = 5;
    private static final int AD_LOAD_INTERVAL_SECONDS = 30;
    private static final float AD_PADDING = Screen.getPxFromDp(15);
    private int mDuration = 1000;
    private long lastAddTime = 0;
    private AnimationListenerAdapter mAnimationListener;
    private FanNativeAd mNextAd;

    /**
     * Constructor.
     *
     * @param screen the context.
     */
    LiveAdapter(Activity screen) {
        super(screen);
        // Starting with only the bottom padding means every insert lands above it.
        mDataSet.add(new ListViewData(VIEW_TYPE_BOTTOM_PADDING, null));
        setupAnimationListener();
    }

    private void setupAnimationListener() {
        // The first ad wrapper is created even when ads are off. Without the listener below
        // (mAnimationListener stays null), nothing inserts or replaces ads.
        mNextAd = createAd();
        if (CountryFeatureManager.getInstance().showAds()) {
            mAnimationListener = new AnimationListenerAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // mNextAd is null after onDetachedFromRecyclerView released it, so a new
                    // wrapper is made here before use.
                    if (mNextAd == null) {
                        mNextAd = createAd();
                    }
                    // Only live items pass this listener to their expand animation, so an ad can
                    // only be inserted when a live item has finished expanding.
                    if (mNextAd.isAdLoaded()) {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) mLayoutManager;
                        // Read before inserting. If the top row was visible, the list is scrolled
                        // back to 0 so the new row shows instead of landing above the viewport.
                        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                        insert(new ListViewData(VIEW_TYPE_AD, mNextAd));
                        if (firstVisibleItem == 0) {
                            layoutManager.scrollToPosition(0);
                        }
                        mNextAd = createAd();
                        // The next ad is scheduled to load after AD_LOAD_INTERVAL_SECONDS (30).
                        mNextAd.scheduleLoad(AD_LOAD_INTERVAL_SECONDS);
                    } else if (mNextAd.hasAdFailed()) {
                        // Try again if we receive an error.
                        // Make sure to release the current adWrapper in case we haven't
                        // done that yet and make a new one.
                        mNextAd.release();
                        mNextAd = createAd();
                    }
                }
            };
        }
    }

    /**
     * Create a FanNativeAd with the Facebook PlacementID.
     *
     * @return the ad wrapper object.
     */
    private FanNativeAd createAd() {
        return new FanNativeAd("YOUR_FACEBOOK_PLACEMENT_ID", false);
    }

    /**
     * Add LiveItem to adapter.
     *
     * @param item the item to be added.
     */
    void insert(LiveItem item) {
        ListViewData data = new ListViewData(VIEW_TYPE_LIVE_ITEM, item);
        insert(data);
    }

    /**
     * Insert new item in recycler view.
     *
     * @param data the new data item.
     */
    private void insert(ListViewData data) {
        // Padding goes above an ad and above the first item inserted after an ad, so an ad gets
        // padding on both sides. Example: inserting an ad gives [ad, pad, ...]; the next item then
        // gives [item, pad, ad, pad, ...].
        if (data.viewType == VIEW_TYPE_AD
                || mDataSet.size() > 0 && mDataSet.get(0).viewType == VIEW_TYPE_AD) {
            // If we are adding an AD, add top padding above it.
            // Also if an AD was recently added, we need to push the view down so we
            // also do that.
            mDataSet.add(0, new ListViewData(VIEW_TYPE_TOP_PADDING, null));
            notifyItemInserted(0);
        }
        mDataSet.add(0, data);
        // Marks the insert time; onBindViewHolder animates only rows bound within 200 ms after it.
        lastAddTime = System.currentTimeMillis();
        notifyItemInserted(0);
    }

    /**
     * Remove the oldest item, the last one above the bottom padding.
     */
    void dropOld() {
        // Precondition: the list holds an item besides the bottom padding, which stays last.
        int oldest = mDataSet.size() - 2;
        mDataSet.remove(oldest);
        notifyItemRemoved(oldest);
    }

    /**
     * Set the animation duration time. Time it takes for new elements to swallow old items,
     * measured in ms
     *
     * @param time animation end time in ms.
     */
    void setAnimationDuration(int time) {
        // This value drives several animations: item expand (full), top padding (duration / 6),
        // and ad (delay duration / 7, length duration * 5 / 6).
        this.mDuration = time;
    }

    @Override
    public void onBindViewHolder(ListViewHolder holder, int position) {
        ListViewData listViewData = mDataSet.get(position);
        boolean runAnimation;

        // A row rebound later, for example after scrolling back, is shown without animation
        // because the 200 ms window has passed.
        if (position == 0 && lastAddTime + 200 > System.currentTimeMillis()) {
            runAnimation = true;
        } else {
            runAnimation = false;
        }
        switch (listViewData.viewType) {
            case VIEW_TYPE_LIVE_ITEM:
                LiveItem item = (LiveItem) listViewData.object;
                TrackItemView trackItemView = (TrackItemView) holder.getView();
                trackItemView.bindLiveItem(item);
                if (runAnimation) {
                    // Delay when a top padding was inserted right below this item.
                    int startDelay = 0;
                    // Index 1 holds a top padding when the new item follows an ad. The item waits
                    // duration / 7 so the padding, expanding over duration / 6, starts first.
                    // Example: 3000 ms gives a 428 ms delay and a 500 ms padding expansion.
                    if (mDataSet.size() > 1
                            && mDataSet.get(1).viewType == VIEW_TYPE_TOP_PADDING) {
                        startDelay = mDuration / 7;
                    }
                    expand(trackItemView, startDelay, mDuration, mAnimationListener);
                }
                break;
            case VIEW_TYPE_TOP_PADDING:
                // A top padding is animated only at position 0 or 1, right after an insert.
                if ((position == 0 || position == 1)
                        && lastAddTime + 200 > System.currentTimeMillis()) {
                    runAnimation = true;
                } else {
                    runAnimation = false;
                }
                TransparentView topPadding = (TransparentView) holder.getView();
                if (runAnimation) {
                    topPadding.expand(AD_PADDING, mDuration / 6);
                } else {
                    topPadding.setHeight((int) AD_PADDING);
                }
                break;
            case VIEW_TYPE_BOTTOM_PADDING:
                TransparentView bottomPadding = (TransparentView) holder.getView();
                bottomPadding.setHeight((int) Screen.getPxFromDp(20));
                break;
            case VIEW_TYPE_AD:
                AdView adView = (AdView) holder.getView();
                FanNativeAd adWrapper = (FanNativeAd) listViewData.object;
                adView.bindView(adWrapper, false);
                if (runAnimation) {
                    // Example: with 3000 ms, the ad waits 428 ms and then expands over 2500 ms.
                    expand(adView, mDuration / 7, mDuration * 5 / 6, null);
                }
                break;
        }
    }

    private void expand(FrameLayout frameLayout, int startDelay, int duration,
                        AnimationListenerAdapter listener) {
        /*
            The child of the FrameLayout container is animated, not the FrameLayout itself.
            The RecyclerView reuses its views, and an animation started on a view keeps playing
            even after the view is scrolled out and back in. Since only the child is animated,
            the view held by the RecyclerView is never animated itself.
         */
        ViewUtils.expand(frameLayout.getChildAt(0), startDelay, duration,
                listener);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Releases every ad still in the list plus the pending one, and resets the list to the
        // bottom padding alone, so a reattached list starts empty.
        for (ListViewData listViewData : mDataSet) {
            if (listViewData.viewType == VIEW_TYPE_AD) {
                FanNativeAd adWrapper = (FanNativeAd) listViewData.object;
                adWrapper.release();
            }
        }
        // Recreate the bottom padding ListViewData.
        mDataSet.clear();
        mDataSet.add(new ListViewData(VIEW_TYPE_BOTTOM_PADDING, null));
        if (mNextAd != null) {
            mNextAd.release();
            // Nulled so the animation listener builds a new wrapper on its next run.
            mNextAd = null;
        }
    }
}
