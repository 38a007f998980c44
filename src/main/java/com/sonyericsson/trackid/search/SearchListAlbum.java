/*
 * Album result row: a FrameLayout that inflates the two-line item layout into itself and serves as
 * the item view of its own ViewHolder. init checks the holder and data types, shows the album
 * title and artist, and sets a click handler. The handler ends the search session, logs the
 * selection, stores the current search string in the history and opens the details screen for the
 * album.
 */
package com.sonyericsson.trackid.search;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.activity.details.DetailsActivity;
import com.sonyericsson.trackid.model.Album;
import com.sonyericsson.trackid.util.AdapterUtils;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.when.When;

public class SearchListAlbum extends FrameLayout implements AdapterUtils.BindableView {
    public SearchListAlbum(Activity activity) {
        super(activity);
        // Kept because the click handler passes it to DetailsActivity.start.
        mActivity = activity;
        LayoutInflater.from(activity).inflate(R.layout.search_list_item_two_lines, this, true);
    }

    @Override
    public void init(RecyclerView.ViewHolder holder, Object data) {
        // A wrong data or holder type throws IllegalArgumentException instead of binding a
        // mismatched row.
        if (!(data instanceof Data)) {
            throw new IllegalArgumentException(
                    "Argument data must be of type " + SearchListAlbum.Data.class.getSimpleName()
            );
        }
        if (!(holder instanceof ViewHolder)) {
            throw new IllegalArgumentException(
                    "Argument holder must be of type " + SearchListAlbum.ViewHolder.class
                            .getSimpleName()
            );
        }

        ViewHolder viewHolder = (ViewHolder) holder;
        // Stored in a field so the click handler reads whichever album was bound most recently.
        mData = (Data) data;
        viewHolder.titleView.setText(mData.album.album);
        viewHolder.textView.setText(mData.album.artist);
        When.clicked(this, openAlbum());
    }

    private View.OnClickListener openAlbum() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchSessionTracker.end();
                // The string saved to history is the current search text from SearchString, read
                // at click time, not anything from the album.
                String searchString = SearchString.get();
                SearchAnalytics.trackAlbumOpened();
                SearchHistory.add(searchString);
                DetailsActivity.start(mActivity, mData.album);
            }
        };
    }

    private Activity mActivity;
    private Data mData;

    public static class Data {
        private Album album;

        public Data(Album album) {
            this.album = album;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView textView;

        public ViewHolder(View itemView) {
            super(itemView);
            titleView = Find.view(itemView, R.id.list_entry_title);
            textView = Find.view(itemView, R.id.list_entry_second_row_text);
        }
    }
}
