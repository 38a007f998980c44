/*
 * Builds the list of cards for the Discover screen and binds each card's data to its view. The
 * content depends on whether CountryFeatureManager has loaded. Until then the list holds a single
 * full-screen loading spinner, and the adapter registers a listener that rebuilds the list when
 * loading finishes. Once loaded, the list holds a trending chart, an optional playlists card, a
 * new-tracks chart and a transparent bottom filler. The listener is removed either when loading
 * completes or when the adapter is detached from its RecyclerView, whichever comes first.
 */
package com.sonyericsson.trackid.activity.discover;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.sonyericsson.trackid.CountryFeatureManager;
import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.activity.chart.ChartConfiguration;
import com.sonyericsson.trackid.list.ListViewAdapter;
import com.sonyericsson.trackid.list.ListViewData;
import com.sonyericsson.trackid.list.ListViewHolder;
import com.sonyericsson.trackid.list.VerticalSpaceDecoration;
import com.sonyericsson.trackid.list.views.ChartCard;
import com.sonyericsson.trackid.list.views.PlaylistsCard;
import com.sonyericsson.trackid.list.views.TransparentView;
import com.sonyericsson.trackid.list.views.ViewType;
import com.sonyericsson.trackid.util.Res;
import com.velnenor.trackidcommon.util.Screen;

/**
 * Adapter for the Discover screen.
 */
class DiscoverAdapter extends ListViewAdapter {

    /**
     * Passed to PlaylistsCard.bindData as the size argument when binding the playlists card.
     */
    private static final int PLAYLIST_CARD_SIZE = 2;
    /**
     * Non-null only while waiting for country features to load; it is set back to null on removal,
     * so calling stopListeningForCountryFeatures a second time does nothing.
     */
    private CountryFeatureManager.Listener mCountryFeaturesListener;

    /**
     * Create a Discover list adapter.
     * @param activity for the adapter.
     */
    DiscoverAdapter(Activity activity) {
        super(activity, new VerticalSpaceDecoration(
                Res.dimen(R.dimen.vertical_edge_spacing)));

        init();
    }

    private void init() {
        // The listener is registered only when features are not yet loaded, because in that case
        // setContent can only show the spinner.
        if (!CountryFeatureManager.getInstance().isLoaded()) {
            listenForCountryFeatureManager();
        }
        setContent();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Drops any pending listener, so a later features load cannot rebuild an adapter that has
        // been detached.
        stopListeningForCountryFeatures();
    }

    private void listenForCountryFeatureManager() {
        mCountryFeaturesListener = new CountryFeatureManager.Listener() {

            @Override
            public void onLoaded() {
                // Replaces the spinner with the loaded cards, then unregisters and clears the
                // field so this listener does not stay attached.
                setContent();
                stopListeningForCountryFeatures();
            }
        };
        CountryFeatureManager.getInstance().addListener(mCountryFeaturesListener);
    }

    private void stopListeningForCountryFeatures() {
        if (mCountryFeaturesListener != null) {
            CountryFeatureManager.getInstance().removeListener(mCountryFeaturesListener);
            mCountryFeaturesListener = null;
        }
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the item id, so a given slot keeps the same id across rebuilds
        // even when its card changes.
        return position;
    }

    @Override
    public void onBindViewHolder(ListViewHolder holder, int position) {
        ListViewData listViewData = mDataSet.get(position);
        // Each cast relies on the holder having been created for this same view type.
        // LOADING_SPINNER_FULL_SCREEN falls through to the default case and is not bound.
        switch (listViewData.viewType) {
            case ViewType.CHART:
                ChartCard chartCard = (ChartCard) holder.getView();
                chartCard.bindData(listViewData);
                break;
            case ViewType.PLAYLISTS:
                PlaylistsCard playlistsCard = (PlaylistsCard) holder.getView();
                playlistsCard.bindData(listViewData, true, PLAYLIST_CARD_SIZE);
                break;
            case ViewType.TRANSPARENT_BOTTOM_LIST_FILL:
                TransparentView transparentPadding = (TransparentView) holder.getView();
                // The bottom filler is 20 dp converted to pixels for the screen's density.
                transparentPadding.setHeight((int) Screen.getPxFromDp(20));
                break;
            default:
                // Nothing to do.
                break;
        }
    }

    private void setContent() {
        buildItemList();
        // A full refresh is needed because the whole data set is replaced, for example going from
        // one spinner item to three or four cards.
        super.notifyDataSetChanged();
    }

    private void buildItemList() {
        // Clearing first makes each rebuild replace the list rather than append to it, so repeated
        // calls never duplicate cards.
        mDataSet.clear();

        if (CountryFeatureManager.getInstance().isLoaded()) {
            ListViewData topChartItem = new ListViewData(
                    ViewType.CHART,
                    ChartConfiguration.get("application/com.velnenor.acr.music.tracks.trending+json"));
            mDataSet.add(topChartItem);

            // The playlists card is added only where the feature is available, making the loaded
            // list four items instead of three.
            if (CountryFeatureManager.getInstance().isFiltrPlaylistsAvailable()) {
                ListViewData filtrCard = new ListViewData(
                        ViewType.PLAYLISTS,
                        "filtr");
                mDataSet.add(filtrCard);
            }

            ListViewData trendingItem = new ListViewData(
                    ViewType.CHART,
                    ChartConfiguration.get("application/com.velnenor.acr.music.tracks.new+json"));
            mDataSet.add(trendingItem);

            mDataSet.add(new ListViewData(ViewType.TRANSPARENT_BOTTOM_LIST_FILL, null));

        } else {
            ListViewData loadingSpinner = new ListViewData(ViewType.LOADING_SPINNER_FULL_SCREEN, null);
            mDataSet.add(loadingSpinner);
        }
    }
}
