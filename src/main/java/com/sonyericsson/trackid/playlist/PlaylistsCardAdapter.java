/*
 * Shows a limited grid of popular playlist cards for one provider, optionally followed by a
 * provider footer and a transparent bottom spacer. Attaching to a RecyclerView calls loadContent,
 * which asks DiscoverCache for the provider's playlists. The listener's result goes to addContent,
 * which rebuilds mDataSet and calls notifyDataSetChanged. onBindViewHolder then fills each row
 * according to its view type. The setters only store values that loadContent and addContent read
 * later, so a change made after content has arrived does not rebuild the list by itself.
 */
package com.sonyericsson.trackid.playlist;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.activity.discover.DiscoverCache;
import com.sonyericsson.trackid.list.GridItemDecoration;
import com.sonyericsson.trackid.list.ListViewAdapter;
import com.sonyericsson.trackid.list.ListViewData;
import com.sonyericsson.trackid.list.ListViewHolder;
import com.sonyericsson.trackid.list.views.PlaylistsCardItem;
import com.sonyericsson.trackid.list.views.ProviderFooterView;
import com.sonyericsson.trackid.list.views.TransparentView;
import com.sonyericsson.trackid.list.views.ViewType;
import com.sonyericsson.trackid.model.PlaylistHead;
import com.sonyericsson.trackid.model.Playlists;
import com.sonyericsson.trackid.util.Res;
import com.velnenor.trackidcommon.util.Screen;

import java.util.List;

/**
* Adapter for playlist card items.
*/
public class PlaylistsCardAdapter extends ListViewAdapter {

    /**
     * Serves both as the default for limit and as the grid's span count in createLayoutManager, so
     * cards are laid out two per row.
     */
    private static final int CARD_LIMIT = 2;
    /**
     * Multiplies the vertical edge spacing when the constructor is asked for additional vertical
     * padding; STANDARD_PADDING_FACTOR leaves it unchanged.
     */
    private static final float ADDITIONAL_PADDING_FACTOR = 2f;
    private static final float STANDARD_PADDING_FACTOR = 1f;

    private int limit = CARD_LIMIT;
    private String mProvider;
    private boolean mIncludeBottomPadding = false;
    /**
     * Height in pixels of the transparent spacer row, converted from 20dp; addContent lowers it to
     * 5dp when the provider footer is added and never raises it again.
     */
    private int mBottomPadding = (int) Screen.getPxFromDp(20);

    /**
     * Constructor
     *
     * @param context the Context.
     * @param additionalVerticalPadding additional padding to be added.
     */
    public PlaylistsCardAdapter(Context context, boolean additionalVerticalPadding) {
        // Horizontal spacing is used as is, while vertical spacing is multiplied before truncation
        // to int: a vertical spacing of 8.5px becomes 17px with additional padding, or 8px
        // without.
        super(context, new GridItemDecoration(
                (int) Res.dimen(R.dimen.card_horizontal_edge_spacing),
                (int) (Res.dimen(R.dimen.card_vertical_edge_spacing)
                        * (additionalVerticalPadding ? ADDITIONAL_PADDING_FACTOR
                        : STANDARD_PADDING_FACTOR))));
    }

    /**
     * Sets the Provider
     *
     * @param provider the Provider.
     */
    public void setProvider(String provider) {
        mProvider = provider;
    }

    /**
     * Sets the item limit to be shown on screen
     *
     * @param limit the item limit
     */
    public void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * Sets wether this adapter should include bottom padding in its {@link RecyclerView}
     *
     * @param includeBottomPadding boolean value
     */
    public void setUseBottomPadding(boolean includeBottomPadding) {
        mIncludeBottomPadding = includeBottomPadding;
    }
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Each attachment starts a fresh load using whatever provider is set at that moment.
        loadContent();
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // The span count comes from the constant, not from limit, so setLimit changes how many
        // cards are shown but not how many columns there are.
        final GridLayoutManager layoutManager = new GridLayoutManager(mContext, CARD_LIMIT);
        layoutManager.setRecycleChildrenOnDetach(true);
        return layoutManager;
    }

    @Override
    public void onBindViewHolder(ListViewHolder holder, int position) {
        switch (mDataSet.get(position).viewType) {
            case ViewType.PLAYLISTS_ITEM:
                PlaylistsCardItem playlistsCardItem = (PlaylistsCardItem) holder.getView();
                playlistsCardItem.bindData((PlaylistHead) mDataSet.get(position).object);
                break;
            case ViewType.TRANSPARENT_BOTTOM_LIST_FILL:
                TransparentView transparentPadding = (TransparentView) holder.getView();
                // Uses 20dp by default, or 5dp if addContent added a provider footer.
                transparentPadding.setHeight(mBottomPadding);
                break;
            case ViewType.PROVIDER_FOOTER:
                ProviderFooterView footerView = (ProviderFooterView) holder.getView();
                footerView.bind(mDataSet.get(position));
                break;
            default:
                break;
        }
    }

    /**
     * select the provider and load content based on that provider name
     */
    private void loadContent() {
        // A null or empty provider sends no request, so the data set stays as it was.
        if (!TextUtils.isEmpty(mProvider)) {
            DiscoverCache.getPopularPlaylists(mProvider, new DiscoverCache.PlaylistListener() {

                @Override
                public void onPlaylists(Playlists playlists) {
                    // A null result is ignored and the previous rows remain.
                    if (playlists != null) {
                        addContent(playlists.data);
                    }
                }
            });
        }
    }

    /**
     * update the dataset for the view
     */
    private void addContent(List<PlaylistHead> playlistHeads) {
        // Clearing first makes each load replace the rows instead of appending to them.
        mDataSet.clear();
        if (playlistHeads != null) {
            for (PlaylistHead playlistHead : playlistHeads) {
                // The check runs before each add, so at most limit cards are kept: with limit 2
                // and five heads, two are added. A limit of 0 adds none, and a negative limit
                // never matches, so every head is added.
                if (mDataSet.size() == limit) {
                    break;
                }
                mDataSet.add(new ListViewData(ViewType.PLAYLISTS_ITEM, playlistHead));
            }
        }
        if (mIncludeBottomPadding) {
            if (playlistHeads != null && playlistHeads.size() > 0) {
                PlaylistHead head = playlistHeads.get(0);
                // Only the first head's provider is compared, case-insensitively, against a fixed
                // name. On a match, the footer row carries that provider string as its object.
                if (head != null && "filtr".equalsIgnoreCase(head.provider)) {
                    mDataSet.add(new ListViewData(ViewType.PROVIDER_FOOTER,
                            playlistHeads.get(0).provider));
                    mBottomPadding = (int) Screen.getPxFromDp(5);
                }
            }
            // The spacer is added last whenever bottom padding is on, even when there are no
            // playlists.
            mDataSet.add(new ListViewData(ViewType.TRANSPARENT_BOTTOM_LIST_FILL, null));
        }
        notifyDataSetChanged();
    }

}
