/*
 * Flattens a search response into one RecyclerView list with up to three sections: tracks, artists
 * and albums. Each section is a header row followed by at most three result rows. setData stores
 * the response, and updateRowIndices rebuilds the per-category counts, header positions and row
 * offsets. getItemViewType, getItem and getItemCount read only those arrays. onBindViewHolder
 * passes each row's data object to the view's init. A category with no results gets neither a
 * header nor rows.
 */
package com.sonyericsson.trackid.search;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.search.json.SearchResponse;
import com.sonyericsson.trackid.util.AdapterUtils;
import com.sonyericsson.trackid.util.ArrayUtils;
import com.velnenor.trackidcommon.models.Link;

import java.util.Arrays;

public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Category ids double as indices into the per-category arrays below, so they must stay within
     * 0 to CATEGORY_COUNT - 1.
     */
    public static final int CATEGORY_TRACK = 0;
    public static final int CATEGORY_ARTIST = 1;
    public static final int CATEGORY_ALBUM = 2;
    public static final int CATEGORY_COUNT = 3;

    /**
     * Cap on result rows per category; a category that reaches it gets a see-all button in its
     * header.
     */
    private static final int SEARCH_SHORT_LIST_ITEM_COUNT = 3;

    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_TRACK = 1;
    public static final int VIEW_TYPE_ARTIST = 2;
    public static final int VIEW_TYPE_ALBUM = 3;

    private SearchResponse mData;
    private Activity mActivity;

    /**
     * Filled by updateRowIndices: count is the number of rows shown (0 to 3), offset is the
     * position of the first result row, and headerIndex is the header position; offset and
     * headerIndex are -1 for an empty category.
     */
    private final String[] headerLabels = new String[SearchAdapter.CATEGORY_COUNT];
    private int[] count = new int[SearchAdapter.CATEGORY_COUNT];
    private int[] offset = new int[SearchAdapter.CATEGORY_COUNT];
    private int[] headerIndex = new int[SearchAdapter.CATEGORY_COUNT];
    private int[] moreIndex = new int[SearchAdapter.CATEGORY_COUNT];

    private int mTotalCount = 0;

    public SearchAdapter(Activity activity) {
        mActivity = activity;
        headerLabels[SearchAdapter.CATEGORY_TRACK] = activity.getString(R.string.search_tracks);
        headerLabels[SearchAdapter.CATEGORY_ARTIST] = activity.getString(R.string.search_artists);
        headerLabels[SearchAdapter.CATEGORY_ALBUM] = activity.getString(R.string.search_albums);
    }

    @Override
    public int getItemViewType(int i) {
        int viewType = 0;
        // Headers are checked first; a header sits just before its category's offset, so it never
        // falls inside an interval.
        if (ArrayUtils.contains(headerIndex, i)) {
            viewType = VIEW_TYPE_HEADER;
        } else {
            if (isInInterval(i, SearchAdapter.CATEGORY_TRACK)) {
                viewType = VIEW_TYPE_TRACK;
            } else if (isInInterval(i, SearchAdapter.CATEGORY_ARTIST)) {
                viewType = VIEW_TYPE_ARTIST;
            } else if (isInInterval(i, SearchAdapter.CATEGORY_ALBUM)) {
                viewType = VIEW_TYPE_ALBUM;
            } else {
                // Reached only for a position not covered by any section, such as a negative one
                // or one at or beyond getItemCount.
                throw new IllegalArgumentException("Unknown view type");
            }
        }
        return viewType;
    }

    /**
     * Half-open range [offset, offset + count); for an empty category offset is -1 and count is 0,
     * so no position matches.
     */
    private boolean isInInterval(int i, int type) {
        return (i >= offset[type]) && (i < offset[type] + count[type]);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case (SearchAdapter.VIEW_TYPE_HEADER):
                viewHolder = new SearchListHeader.ViewHolder(new SearchListHeader(mActivity));
                break;
            case (SearchAdapter.VIEW_TYPE_TRACK):
                viewHolder = new SearchListTrack.ViewHolder(new SearchListTrack(mActivity));
                break;
            case (SearchAdapter.VIEW_TYPE_ARTIST):
                viewHolder = new SearchListArtist.ViewHolder(new SearchListArtist(mActivity));
                break;
            case (SearchAdapter.VIEW_TYPE_ALBUM):
                viewHolder = new SearchListAlbum.ViewHolder(new SearchListAlbum(mActivity));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every view made in onCreateViewHolder implements BindableView, so this cast holds; init
        // then checks the holder and data types.
        AdapterUtils.BindableView bindableView = (AdapterUtils.BindableView) holder.itemView;
        bindableView.init(holder, getItem(position));
    }


    public void setData(SearchResponse data) {
        mData = data;
        notifyDataSetChanged();
        updateRowIndices();
    }

    public SearchResponse getData() {
        return mData;
    }

    /**
     * Maps a flat position back to header data, or to an entry of tracks, artists or albums by
     * subtracting that category's offset; returns null for a position no section covers.
     */
    private Object getItem(int position) {
        Object returnValue = null;

        int headerIndex = ArrayUtils.indexOf(this.headerIndex, position);
        if (headerIndex != -1) {
            String moreHref = getMoreHref(headerIndex);
            // The see-all flag is true only when the category hit the three-row cap, that is, when
            // the response held at least three entries for it.
            returnValue = new SearchListHeader.Data(headerLabels[headerIndex], headerIndex,
                    count[headerIndex] == SEARCH_SHORT_LIST_ITEM_COUNT, moreHref);
        } else if (isInInterval(position, CATEGORY_TRACK)) {
            int trackIdx = position - offset[CATEGORY_TRACK];
            returnValue = new SearchListTrack.Data(mData.tracks.get(trackIdx));
        } else if (isInInterval(position, CATEGORY_ARTIST)) {
            int artistIndex = position - offset[CATEGORY_ARTIST];
            returnValue = new SearchListArtist.Data(mData.artists.get(artistIndex));
        } else if (isInInterval(position, CATEGORY_ALBUM)) {
            int albumIndex = position - offset[CATEGORY_ALBUM];
            returnValue = new SearchListAlbum.Data(mData.albums.get(albumIndex));
        }
        return returnValue;
    }

    /**
     * Uses the albums relation for any id other than track or artist; returns null when there is
     * no data or no such link.
     */
    private String getMoreHref(int headerIndex) {
        String moreHref = null;
        if (mData != null) {
            String rel = "search.albums";
            switch (headerIndex) {
                case SearchAdapter.CATEGORY_TRACK:
                    rel = "search.tracks";
                    break;
                case SearchAdapter.CATEGORY_ARTIST:
                    rel = "search.artists";
                    break;
            }
            Link link = mData.getLinkWithRel(rel);
            if (link != null) {
                moreHref = link.href;
            }
        }
        return moreHref;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return mTotalCount;
    }

    /**
     * Lays out sections in category order, with each header one slot before its rows. Example: 5
     * tracks, 0 artists and 2 albums give counts 3, 0 and 2; the track header is at 0 with rows 1
     * to 3, artists are skipped, and the album header is at 4 with rows 5 and 6, for a total of 7.
     */
    private void updateRowIndices() {
        // Resets first so a category that is now empty does not keep its old positions; null data
        // leaves the total at 0.
        Arrays.fill(count, 0);
        Arrays.fill(offset, -1);
        Arrays.fill(headerIndex, -1);
        Arrays.fill(moreIndex, -1);

        int totalCount = 0;

        if (mData != null) {
            count[CATEGORY_TRACK] = Math.min(mData.tracks.size(), SEARCH_SHORT_LIST_ITEM_COUNT);
            count[CATEGORY_ARTIST] = Math.min(mData.artists.size(), SEARCH_SHORT_LIST_ITEM_COUNT);
            count[CATEGORY_ALBUM] = Math.min(mData.albums.size(), SEARCH_SHORT_LIST_ITEM_COUNT);

            for (int i = 0; i < SearchAdapter.CATEGORY_COUNT; ++i) {
                if (count[i] > 0) {
                    headerIndex[i] = totalCount++;
                    offset[i] = totalCount;
                    totalCount += count[i];
                }
            }
        }
        mTotalCount = totalCount;
    }
}
