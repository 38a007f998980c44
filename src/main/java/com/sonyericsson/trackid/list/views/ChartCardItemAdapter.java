/*
 * Adapter for the small grid inside a chart card. The constructor sets a GridItemDecoration from
 * the card edge spacings and starts loading the chart through DiscoverCache. When a non-null chart
 * arrives, addTracks fills the inherited mDataSet with up to 3 tracks, those with album art first,
 * and notifies the view. Each cell is a ChartCardItem bound with its track, the whole chart list
 * and the chart's analytics title as playlist name.
 */
package com.sonyericsson.trackid.list.views;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.activity.chart.ChartInfo;
import com.sonyericsson.trackid.activity.discover.DiscoverCache;
import com.sonyericsson.trackid.list.GridItemDecoration;
import com.sonyericsson.trackid.list.ListViewAdapter;
import com.sonyericsson.trackid.list.ListViewData;
import com.sonyericsson.trackid.list.ListViewHolder;
import com.sonyericsson.trackid.model.Chart;
import com.sonyericsson.trackid.util.Res;
import com.velnenor.trackidcommon.models.Track;

import java.util.List;

/**
 * An adapter for the chart card items
 */
class ChartCardItemAdapter extends ListViewAdapter {

    /**
     * This is both the number of cells and the grid's column count, and it also caps the preview
     * playlist built in ChartCardItem.
     */
    static final int CHART_CARD_ITEM_SIZE = 3;

    private ChartInfo mChartInfo;
    /**
     * Stays null until a non-null chart is delivered, so bindCellView should only run once
     * addTracks has filled the data.
     */
    private List<Track> mChartTracks;

    /**
     * Creates an instance of this Adapter
     */
    ChartCardItemAdapter(Context context, ChartInfo chartInfo) {
        // The dimensions are cut to int before GridItemDecoration halves them. For example, 16.7
        // becomes 16, which gives 8 on each side.
        super(context, new GridItemDecoration(
                (int) Res.dimen(R.dimen.card_horizontal_edge_spacing),
                (int) Res.dimen(R.dimen.card_vertical_edge_spacing)));
        mChartInfo = chartInfo;
        // The load starts from the constructor, which is why mChartInfo is assigned just before
        // it.
        loadContent();
    }

    /**
     * Creates a layout manager appropriate for this adapter to layout the views.
     * @return the layout manager
     */
    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // With 3 spans and at most 3 items, all cells fit on a single row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, CHART_CARD_ITEM_SIZE);
        return gridLayoutManager;
    }

    @Override
    public void onBindViewHolder(ListViewHolder holder, int position) {
        int viewType = mDataSet.get(position).viewType;
        bindCellView(holder, position);
    }

    @Override
    public void onViewDetachedFromWindow(ListViewHolder holder) {
        // The animation is cleared and the click listener removed, so a detached cell keeps
        // neither.
        holder.root.clearAnimation(); // prevent animation for failed load
        holder.root.setOnClickListener(null); // prevent click when cancelled
        super.onViewDetachedFromWindow(holder);
    }

    private void bindCellView(ListViewHolder holder, int position) {
        // holder.root must be a ChartCardItem, or the cast throws.
        ChartCardItem chartCardItem = (ChartCardItem) holder.root;
        final Track track = (Track) mDataSet.get(position).object;
        // The full chart list is passed, and ChartCardItem selects its own preview playlist from
        // it.
        chartCardItem.bindData(track, mChartTracks, mChartInfo.analyticsTitle());
    }

    private void loadContent() {
        DiscoverCache.getChart(mChartInfo, new DiscoverCache.ChartListener() {
            @Override
            public void onChart(Chart chart) {
                // A null chart leaves the data set empty and sends no notification.
                if (chart != null) {
                    mChartTracks = chart.getChart();
                    addTracks();
                }
            }
        });
    }

    private void addTracks() {
        if (mChartTracks != null) {
            // The data set is cleared so that a repeated call replaces the cells rather than
            // adding to them.
            mDataSet.clear();
            // walk through once to pick the tracks with artwork first
            int i = 0;
            // Example: for A (no art), B (art), C (no art), D (art), this first pass adds B and D,
            // and the second pass then adds A to reach 3.
            while (mDataSet.size() < CHART_CARD_ITEM_SIZE && i < mChartTracks.size()) {
                Track track = mChartTracks.get(i);
                if (track.hasAlbumArt()) {
                    mDataSet.add(new ListViewData(ViewType.CHART_ITEM, track));
                }
                i++;
            }
            // walk through once to show items without artwork
            if (mDataSet.size() < CHART_CARD_ITEM_SIZE) {
                i = 0;
                while (mDataSet.size() < CHART_CARD_ITEM_SIZE && i < mChartTracks.size()) {
                    Track track = mChartTracks.get(i);
                    if (!track.hasAlbumArt()) {
                        mDataSet.add(new ListViewData(ViewType.CHART_ITEM, track));
                    }
                    i++;
                }
            }
            notifyDataSetChanged();
        }
    }
}
