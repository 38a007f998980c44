/*
 * Artist result row: a FrameLayout that inflates the single-line item layout into itself and is
 * the item view of its own ViewHolder. init checks the types and shows the artist name. A click
 * ends the search session, logs the selection, saves the current search string to history and
 * opens the details screen for the artist.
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
import com.sonyericsson.trackid.model.Artist;
import com.sonyericsson.trackid.util.AdapterUtils;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.when.When;

public class SearchListArtist extends FrameLayout implements AdapterUtils.BindableView {
    public SearchListArtist(Activity activity) {
        super(activity);
        mActivity = activity;
        // Single-line layout, so the ViewHolder finds only the title view.
        LayoutInflater.from(activity).inflate(R.layout.search_list_item_single_line, this, true);
    }

    @Override
    public void init(RecyclerView.ViewHolder holder, Object data) {
        // A wrong data or holder type throws IllegalArgumentException.
        if (!(data instanceof Data)) {
            throw new IllegalArgumentException(
                    "Argument data must be of type "  + SearchListArtist.Data.class.getSimpleName()
            );
        }
        if (!(holder instanceof ViewHolder)) {
            throw new IllegalArgumentException(
                    "Argument holder must be of type "
                            + SearchListArtist.ViewHolder.class.getSimpleName()
            );
        }

        ViewHolder viewHolder = (ViewHolder) holder;
        // Kept in a field so the click listener opens the artist bound most recently.
        mData = (Data) data;
        viewHolder.text.setText(mData.artist.artist);
        When.clicked(this, openArtist());
    }

    private View.OnClickListener openArtist() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same sequence as the album and track rows: end the session, log, save the search
                // string, then open details.
                SearchSessionTracker.end();
                String searchString = SearchString.get();
                SearchAnalytics.trackArtistOpened();
                SearchHistory.add(searchString);
                DetailsActivity.start(mActivity, mData.artist);
            }
        };
    }

    private Activity mActivity;
    private Data mData;

    public static class Data {
        private Artist artist;

        public Data(Artist artist) {
            this.artist = artist;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView text;

        public ViewHolder(View itemView) {
            super(itemView);
            text = Find.view(itemView, R.id.list_entry_title);
        }
    }
}
