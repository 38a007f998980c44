/*
 * Builds the live-feature row shown inside the history feed. It inflates history_list_live_item
 * and sends touches through a FeedItemTouchHandler: a click opens LiveActivity, and the trash bin
 * dismisses the row for good by storing a flag, shrinking the row and refreshing the owning
 * adapter. On attach, top margin and divider views are sized by whether history is empty, and a
 * history listener animates them to new heights when history changes. Detaching unregisters that
 * listener.
 */
package com.sonyericsson.trackid.activity.history;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.activity.live.LiveActivity;
import com.sonyericsson.trackid.activity.live.LiveAnalytics;
import com.sonyericsson.trackid.history.History;
import com.sonyericsson.trackid.history.HistoryHolder;
import com.sonyericsson.trackid.list.views.trackItemView.FeedItemTouchHandler;
import com.sonyericsson.trackid.util.AnimationUtils;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.SystemBarsUtil;
import com.sonyericsson.trackid.util.ViewUtils;
import com.velnenor.trackidcommon.util.Screen;
import com.velnenor.trackidcommon.util.Settings;

public class LiveFeedView extends LinearLayout {

    private BaseAdapter baseAdapter;
    private History.Listener historyListener;

    /**
     * Static cache of the stored dismissed flag; null until includeInFeed first reads it, and hide
     * sets it to true.
     */
    private static Boolean isDismissedByUser;

    LiveFeedView(Context context, BaseAdapter baseAdapter) {
        super(context);
        this.baseAdapter = baseAdapter;
        init();
    }

    /**
     * @return true if the live feed should be included in the
     * normal history feed flow
     */
    public static boolean includeInFeed() {
        // The setting is read lazily, at most once per process unless hide sets the cache first.
        if (isDismissedByUser == null) {
            isDismissedByUser = Settings.getBool("live-feed-item-dismissed");
        }
        return !isDismissedByUser;
    }

    private void init() {
        inflate(getContext(), R.layout.history_list_live_item, this);
        setOrientation(LinearLayout.VERTICAL);
        setupTouchHandler();
    }

    /**
     * With empty history the two margin views get the top bar height and the divider 3dp; with any
     * items all three get 0 height.
     */
    private void initTopMarginHeight() {
        int topMarginHeight = getTopMarginHeight();
        View view = Find.view(this, R.id.live_feed_item_top_margin_view);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topMarginHeight));

        View viewAboveTrashCan = Find.view(this,
            R.id.live_feed_item_top_margin_view_above_trash_can);
        viewAboveTrashCan.setLayoutParams(
            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topMarginHeight));

        View divider = Find.view(this, R.id.live_feed_item_top_margin_divider);
        int dividerHeight = getDividerHeight();
        divider.setLayoutParams(
            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight));
    }

    private int getDividerHeight() {
        int retVal = 0;
        History history = HistoryHolder.getHistory();
        if (history.size() == 0) {
            // The 3dp divider height is converted to pixels for layout params.
            retVal = (int) Screen.getPxFromDp(3);
        }
        return retVal;
    }

    private int getTopMarginHeight() {
        int retVal = 0;
        History history = HistoryHolder.getHistory();
        if (history.size() == 0) {
            retVal = SystemBarsUtil.getTopBarHeight();
        }
        return retVal;
    }

    private void animateTopMarginItemHeight() {
        int topMarginHeight = getTopMarginHeight();
        View view = Find.view(this, R.id.live_feed_item_top_margin_view);
        // Animates from the current height to the recomputed one, so recording the first item
        // collapses the margins, with 1500 passed as the duration.
        ViewUtils.animateHeight(view, topMarginHeight, 1500);
        View viewAboveTrashCan = Find.view(this,
            R.id.live_feed_item_top_margin_view_above_trash_can);
        ViewUtils.animateHeight(viewAboveTrashCan, topMarginHeight, 1500);

        int dividerHeight = getDividerHeight();
        View divider = Find.view(this, R.id.live_feed_item_top_margin_divider);
        ViewUtils.animateHeight(divider, dividerHeight, 1500);
    }

    private void setupHistoryInitiatedListener() {
        // Guarded so the listener is registered once per attach; detach clears the field so the
        // next attach registers again.
        if (historyListener == null) {
            historyListener = new History.Listener() {
                @Override
                public void onHistoryChanged() {
                    animateTopMarginItemHeight();
                }

                @Override
                public void onHistoryItemCreated() {
                    // NOP
                }
            };
            HistoryHolder.getHistory().addListener(historyListener);
        }
    }

    private void hide() {
        final View animationView = findViewById(R.id.live_remove_animation_view);
        // The static cache is updated before the setting is written, so includeInFeed returns
        // false right away.
        isDismissedByUser = true;
        Settings.setBool("live-feed-item-dismissed", true);
        AnimationUtils.shrinkListItem(animationView, new AnimationUtils.ListItemAnimationListener() {

            @Override
            public void onAnimationCompleted() {
                // The shrunk view is set to GONE and the adapter notified so it can re-query its
                // rows.
                animationView.setVisibility(View.GONE);
                baseAdapter.notifyDataSetChanged();
            }
        });
        LiveAnalytics.viewHidden();
    }

    private void setupTouchHandler() {

        View trashBin = findViewById(R.id.feed_item_trash_bin);
        View innerView = findViewById(R.id.live_inner_layout);
        View liveView = findViewById(R.id.live_view);

        // liveView is passed for two separate handler arguments.
        OnTouchListener touchHandler = new FeedItemTouchHandler(getContext(), innerView, liveView, liveView,
            trashBin, new FeedItemTouchHandler.Listener() {

            @Override
            public void onViewClicked(View clickableView) {
                LiveActivity.startLiveActivity();
            }

            @Override
            public void onTrashBinClicked() {
                hide();
            }
        });
        setOnTouchListener(touchHandler);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        initTopMarginHeight();
        setupHistoryInitiatedListener();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        HistoryHolder.getHistory().removeListener(historyListener);
        // Reset so a later onAttachedToWindow registers a new listener.
        historyListener = null;
    }
}
