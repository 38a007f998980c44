/*
 * Turns a Playlist model into list rows and binds each row by its view type. setData rebuilds
 * mDataSet with one track row per track, then spacing and a provider footer for a filtr playlist,
 * then a bottom fill row, and it notifies the view of each insertion. onBindViewHolder then binds
 * each row. Track rows get the whole track list and an analytics tag built from the provider. The
 * bottom padding height is state shared by both: setData sets it and binding reads it.
 */
package com.sonyericsson.trackid.playlist;

import android.content.Context;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.list.ListViewAdapter;
import com.sonyericsson.trackid.list.ListViewData;
import com.sonyericsson.trackid.list.ListViewHolder;
import com.sonyericsson.trackid.list.views.ProviderFooterView;
import com.sonyericsson.trackid.list.views.TransparentView;
import com.sonyericsson.trackid.list.views.ViewType;
import com.sonyericsson.trackid.list.views.trackItemView.TrackItemView;
import com.sonyericsson.trackid.model.Playlist;
import com.sonyericsson.trackid.util.Res;
import com.velnenor.trackidcommon.models.Track;
import com.velnenor.trackidcommon.util.Screen;

import java.util.ArrayList;
import java.util.List;

public class PlaylistAdapter extends ListViewAdapter {

    private static final String ANALYTICS_BASE = "playlist-";
    /**
     * Height in pixels of the trailing fill row. It starts at 20dp, and setData lowers it to 5dp
     * for a filtr playlist; once lowered it stays that way for later setData calls.
     */
    private int mBottomPadding = (int) Screen.getPxFromDp(20);
    /**
     * Full track list of the current playlist, handed to every track row along with its own track.
     * setData replaces it, and it can become null when the playlist has no data.
     */
    private List<Track> mPlaylist = new ArrayList<>();
    private String mProvider;

    /**
     * Constructor
     * @param context the Context this view is playing in
     */
    public PlaylistAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(ListViewHolder holder, int position) {
        // The row kind comes from the ListViewData at this position; each cast below relies on the
        // holder's view having been created for that same type.
        switch (mDataSet.get(position).viewType) {
            case ViewType.TRACK: // track item
                TrackItemView trackItemView = (TrackItemView) holder.getView();
                trackItemView.bindChartItem(
                        (Track) mDataSet.get(position).object, mPlaylist, ANALYTICS_BASE + mProvider);
                break;

            case ViewType.TRANSPARENT: // transparent spacing
                TransparentView transparent = (TransparentView) holder.getView();
                // Twice the card edge spacing separates the last track from the provider footer
                // that follows it.
                int doubleCardSpacing = (int) Res.dimen(R.dimen.card_vertical_edge_spacing) * 2;
                transparent.setHeight(doubleCardSpacing);
                break;

            case ViewType.TRANSPARENT_BOTTOM_LIST_FILL: // bottom padding
                TransparentView transparentPadding = (TransparentView) holder.getView();
                transparentPadding.setHeight(mBottomPadding);
                break;

            case ViewType.PROVIDER_FOOTER: // provider footer
                ProviderFooterView footerView = (ProviderFooterView) holder.getView();
                footerView.bind(mDataSet.get(position));
                break;

            default:
                // Do nothing
        }
    }

    /**
     * Clears the current entries and adds all the tracks of the given playlist
     * to the internal list.
     * @param playlist the playlist to show
     */
    public void setData(Playlist playlist) {
        // A full notifyDataSetChanged after clearing stops stale rows from being shown before the
        // per-item inserts below are reported.
        if (mDataSet.size() > 0) {
            // Remove all the cached data
            mDataSet.clear();
            notifyDataSetChanged();
        }
        // Populate the list
        mProvider = playlist.head.provider;
        // playlist.head must be non-null, since it is read here and again for the filtr check.
        mPlaylist = playlist.data;
        // With null data no tracks, spacing or footer are added, so the list holds only the bottom
        // fill row.
        if (mPlaylist != null) {
            for (Track track : mPlaylist) {
                mDataSet.add(new ListViewData(ViewType.TRACK, track));
                notifyItemInserted(mDataSet.size() - 1);
            }
            // A "filtr" playlist gets extra spacing and a provider footer, other providers don't
            if (PlaylistUtils.PROVIDER_FILTR.equalsIgnoreCase(playlist.head.provider)) {
                mDataSet.add(new ListViewData(ViewType.TRANSPARENT, null));
                notifyItemInserted(mDataSet.size() - 1);
                mDataSet.add(new ListViewData(ViewType.PROVIDER_FOOTER, playlist.head.provider));
                notifyItemInserted(mDataSet.size() - 1);
                mBottomPadding = (int) Screen.getPxFromDp(5);
            }
        }
        // Extra bottom padding.
        mDataSet.add(new ListViewData(ViewType.TRANSPARENT_BOTTOM_LIST_FILL, null));
        notifyItemInserted(mDataSet.size() - 1);
    }

    public boolean isPopulated() {
        // True only when there is some row besides the bottom fill, e.g. a playlist with null data
        // gives size 1 and false, and a single track gives size 2 and true.
        return mDataSet.size() > 1;
    }
}
