/*
 * List adapter for one provider's playlists page. setProvider appends a playlists card, a provider
 * footer and a bottom fill row. onBindViewHolder binds each row by its view type, giving the card
 * the provider name and a 50-item limit. The bottom padding shrinks from 20dp to 5dp when the
 * footer is added.
 */
package com.sonyericsson.trackid.playlist;

import android.content.Context;
import android.text.TextUtils;

import com.sonyericsson.trackid.list.ListViewAdapter;
import com.sonyericsson.trackid.list.ListViewData;
import com.sonyericsson.trackid.list.ListViewHolder;
import com.sonyericsson.trackid.list.views.PlaylistsCard;
import com.sonyericsson.trackid.list.views.ProviderFooterView;
import com.sonyericsson.trackid.list.views.TransparentView;
import com.sonyericsson.trackid.list.views.ViewType;
import com.velnenor.trackidcommon.util.Screen;

public class PlaylistsAdapter extends ListViewAdapter {

    /**
     * Maximum number of playlists the card is asked to show.
     */
    private static final int CARD_LIMIT = 50;
    private int mBottomPadding = (int) Screen.getPxFromDp(20);
    private String mProvider;

    /**
     * Constructor
     * @param context the Context this view is playing in
     */
    public PlaylistsAdapter(Context context) {
        super(context, null);
    }

    public void setProvider(String provider) {
        mProvider = provider;
        // Rows are only appended, never cleared, so calling setProvider twice adds a second card,
        // footer and fill row.
        loadContent();
    }

    @Override
    public void onBindViewHolder(ListViewHolder holder, int position) {
        ListViewData listViewData = mDataSet.get(position);
        switch (mDataSet.get(position).viewType) {
            case ViewType.TRANSPARENT_BOTTOM_LIST_FILL: // bottom padding
                TransparentView transparentPadding = (TransparentView) holder.getView();
                transparentPadding.setHeight(mBottomPadding);
                break;

            case ViewType.PLAYLISTS: // playlists card
                PlaylistsCard playlistsCard = (PlaylistsCard) holder.getView();
                // The card reads the provider name stored in this row's data.
                playlistsCard.bindData(listViewData, false, CARD_LIMIT);
                break;

            case ViewType.PROVIDER_FOOTER: // provider footer
                ProviderFooterView footerView = (ProviderFooterView) holder.getView();
                footerView.bind(listViewData);
                break;

            default:
                // Do nothing
        }
    }

    private void loadContent() {
        // A null or empty provider adds no rows at all, not even the bottom fill.
        if (!TextUtils.isEmpty(mProvider)) {
            ListViewData playlistsCard = new ListViewData(ViewType.PLAYLISTS, mProvider);
            mDataSet.add(playlistsCard);
            notifyItemInserted(mDataSet.size() - 1);


            mDataSet.add(new ListViewData(ViewType.PROVIDER_FOOTER, mProvider));
            notifyItemInserted(mDataSet.size() - 1);

            // Set before the fill row is added, so the fill row binds at 5dp rather than the
            // initial 20dp.
            mBottomPadding = (int) Screen.getPxFromDp(5);

            // Extra bottom padding.
            mDataSet.add(new ListViewData(ViewType.TRANSPARENT_BOTTOM_LIST_FILL, null));
            notifyItemInserted(mDataSet.size() - 1);
        }
    }
}
