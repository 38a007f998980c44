/*
 * Track result row: a FrameLayout that inflates the two-line item layout into itself and is the
 * item view of its own ViewHolder. init checks the types and shows the track title above the
 * artist. A click ends the search session, logs the selection, saves the current search string to
 * history and opens the details screen for the track.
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
import com.sonyericsson.trackid.util.AdapterUtils;
import com.sonyericsson.trackid.util.Find;
import com.velnenor.trackidcommon.models.Track;

public class SearchListTrack extends FrameLayout implements AdapterUtils.BindableView {
    public SearchListTrack(Activity activity) {
        super(activity);
        mActivity = activity;
        // Same layout as the album row; only the text placed in the two lines differs.
        LayoutInflater.from(activity).inflate(R.layout.search_list_item_two_lines, this, true);
    }

    @Override
    public void init(RecyclerView.ViewHolder holder, Object data) {
        // A wrong data or holder type throws IllegalArgumentException.
        if (!(data instanceof Data)) {
            throw new IllegalArgumentException(
                    "Argument data must be of type "  + SearchListTrack.Data.class.getSimpleName()
            );
        }
        if (!(holder instanceof ViewHolder)) {
            throw new IllegalArgumentException(
                    "Argument holder must be of type "
                            + SearchListTrack.ViewHolder.class.getName()
            );
        }

        // Stored so the click listener opens the track bound most recently.
        mData = (Data) data;
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.titleView.setText(mData.track.trackTitle);
        viewHolder.textView.setText(mData.track.artist);
        // Sets the listener directly instead of through When.clicked; each bind replaces the
        // previous one.
        setOnClickListener(openTrack());
    }

    private View.OnClickListener openTrack() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same sequence as the album and artist rows: end the session, log, save the
                // search string, then open details.
                SearchSessionTracker.end();
                String searchString = SearchString.get();
                SearchAnalytics.trackTrackOpened();
                SearchHistory.add(searchString);
                DetailsActivity.start(mActivity, mData.track);
            }
        };
    }

    private Activity mActivity;
    private Data mData;

    public static class Data {
        private Track track;

        public Data(Track track) {
            this.track = track;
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
