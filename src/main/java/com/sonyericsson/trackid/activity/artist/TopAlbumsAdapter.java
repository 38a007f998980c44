package com.sonyericsson.trackid.activity.artist;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.model.Album;
import com.sonyericsson.trackid.model.Albums;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.widget.ExpandableHeightGridView;
import com.sonyericsson.trackid.widget.TrackIdImageWithFigurativeArt;
import com.velnenor.trackidcommon.font.Font;
import com.velnenor.trackidcommon.models.Link;

/**
 * Adapter for showing top albums of an artist.
 */
public class TopAlbumsAdapter extends BaseAdapter {

    private boolean mCanExpand;
    private LayoutInflater mInflater;
    private ExpandableHeightGridView mExpandableHeightGridView = null;

    private Albums mAlbums;
    private boolean mIsExpanded;
    private int mInitialNumberOfRows;

    /**
     * Create a adapter for albums.
     * @param fragment The fragment the widget to be shown in.
     * @param albums The model with the top albums.
     * @param expandableHeightGridView The GridView to use when showing the albums.
     */
    public TopAlbumsAdapter(ArtistInfoFragment fragment, Albums albums,
            ExpandableHeightGridView expandableHeightGridView) {
        super();
        // With a null fragment or activity, mInflater stays null and mCanExpand stays false.
        if (fragment != null) {
            mAlbums = albums;
            mExpandableHeightGridView = expandableHeightGridView;
            Activity act = fragment.getActivity();
            if (act != null) {
                mInflater = LayoutInflater.from(act);
                // The grid's row count is saved here as the collapsed limit, because getCount
                // later changes it. With 2 rows and 3 columns, 6 albums fit, so 7 or more can
                // expand.
                mInitialNumberOfRows = mExpandableHeightGridView.getNbrOfRows();
                int maxItemsCollapsed = mInitialNumberOfRows
                        * mExpandableHeightGridView.getNumColumns();

                if (mAlbums != null && mAlbums.data != null) {
                    mCanExpand = mAlbums.data.size() > maxItemsCollapsed;
                }
            }
        }
    }

    @Override
    public int getCount() {
        int numberOfAlbums = 0;
        if (mAlbums != null && mAlbums.data != null) {
            numberOfAlbums = mAlbums.data.size();
        }
        // When expanded, the grid's row count is left unchanged.
        if (mIsExpanded) {
            // No need to change the height, just show all albums when expanded.
            return numberOfAlbums;
        } else {
            int numberOfColoumns = mExpandableHeightGridView.getNumColumns();
            int numberOfRows = mExpandableHeightGridView.getNbrOfRows();

            // Casting to double avoids integer division. With 4 albums in 3 columns, this gives
            // ceil(1.33) = 2 rows instead of 1.
            int rowsNeededForAllAlbums = (int)Math.ceil(numberOfAlbums / (double)numberOfColoumns);
            // Never more than the initial rows, so the collapsed grid shrinks for few albums but
            // never grows.
            int rowsNeededForCollapsedView = Math.min(rowsNeededForAllAlbums, mInitialNumberOfRows);

            // getCount resizes the grid as a side effect. The row count is only set when it
            // differs, so repeated calls leave the grid alone.
            if (rowsNeededForCollapsedView != numberOfRows) {
                mExpandableHeightGridView.setNbrOfRows(rowsNeededForCollapsedView);
            }

            int maxItemsCollapsed = rowsNeededForCollapsedView * numberOfColoumns;
            // With 10 albums, 3 columns and 2 initial rows, 6 albums are shown.
            return Math.min(numberOfAlbums, maxItemsCollapsed);
        }
    }

    @Override
    public Object getItem(int index) {
        return getAlbum(index);
    }

    /**
     * Return the Album for this position if any.
     * @param position Position of the album.
     * @return The album at provided position if any, otherwise null.
     */
    public Album getAlbum(int position) {
        Album album = null;
        // An out-of-range position returns null instead of throwing.
        if (mAlbums != null && mAlbums.data != null && position >= 0
                && position < mAlbums.data.size()) {
            album = mAlbums.data.get(position);
        }
        return album;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View reuseView, ViewGroup parent) {
        // Each call inflates a new item; reuseView is not used.
        View view = mInflater.inflate(R.layout.artist_grid_item, parent, false);

        AbsListView.LayoutParams lp = (AbsListView.LayoutParams)view.getLayoutParams();
        // Each item is sized to the grid's cell so the tiles line up with the columns.
        lp.height = mExpandableHeightGridView.getColumnHeight();
        lp.width = mExpandableHeightGridView.getColumnWidth();
        view.setLayoutParams(lp);

        Album albumItem = (Album)getItem(position);

        if (albumItem != null) {
            // For the ImageView
            TrackIdImageWithFigurativeArt imageWithFigurativeArt = (TrackIdImageWithFigurativeArt)Find
                    .view(view, R.id.artist_list_albumart);

            if (imageWithFigurativeArt != null) {
                Link imageLink = albumItem.getImageLink();
                Link figurativeArtImageLink = albumItem.getFigurativeArtImageLink();
                imageWithFigurativeArt.setImageLink(imageLink, figurativeArtImageLink, null);
            }
            // For the album title and release year TextViews
            TextView albumTitle = (TextView)view.findViewById(R.id.artist_list_line1);
            TextView albumRelasedYear = (TextView)view.findViewById(R.id.artist_list_line2);
            if (albumTitle != null) {
                // An empty title or year leaves whatever text the layout already holds.
                if (!TextUtils.isEmpty(albumItem.album)) {
                    albumTitle.setText(albumItem.album);
                }
            }
            if (albumRelasedYear != null) {
                if (!TextUtils.isEmpty(albumItem.releaseYear)) {
                    albumRelasedYear.setText(albumItem.releaseYear);
                    Font.setRobotoLightOn(albumRelasedYear);
                }
            }
        }
        return view;
    }

    /**
     * @return true if number of albums is higher than the number of shown albums in the collapsed
     * view, otherwise false
     */
    public boolean canExpand() {
        return mCanExpand;
    }

    /**
     * Set if this adapter should show all albums or just some in collapsed views.
     * @param expanded Set true to show all albums or false to show such as the grid is collapsed
     */
    public void setExpanded(boolean expanded) {
        mIsExpanded = expanded;
    }
}
