/*
 * Adapts a list of tracks to rows showing each track's title, in Roboto Light, and its number,
 * inflated from the layout id given to the constructor.
 */
package com.sonyericsson.trackid.activity.album;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sonyericsson.trackid.R;
import com.velnenor.trackidcommon.font.Font;
import com.velnenor.trackidcommon.models.Track;

import java.util.List;

/**
 * Adapter for showing tracks
 */
public class AlbumTracksAdapter extends BaseAdapter {
    private Activity mActivity;
    private int mItemLayoutId;
    private List<Track> mTracks;
    private LayoutInflater mInflater;

    public AlbumTracksAdapter(final Activity activity, final int itemLayoutId,
            final List<Track> tracks) {
        mItemLayoutId = itemLayoutId;
        mActivity = activity;
        mTracks = tracks;
        mInflater = LayoutInflater.from(mActivity);
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return mTracks != null ? mTracks.size() : 0;
    }

    @Override
    public Object getItem(final int position) {
        // Out-of-range positions give null, which getView turns into a blank row.
        return mTracks != null && position < mTracks.size() && position >= 0 ? mTracks.get(position) : null;
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // A fresh row is inflated on each call; convertView is not reused.
        View view = mInflater.inflate(mItemLayoutId, parent, false);
        Track track = (Track)getItem(position);

        if (track != null) {
            TextView trackTitle = (TextView)view.findViewById(R.id.album_track_title);
            if (trackTitle != null) {
                trackTitle.setText(track.trackTitle);
                Font.setRobotoLightOn(trackTitle);
            }

            TextView trackNum = (TextView)view.findViewById(R.id.album_track_number);
            if (trackNum != null) {
                // String.valueOf turns the track number into text, e.g. 3 becomes "3".
                trackNum.setText(String.valueOf(track.trackNum));
            }
        }

        return view;
    }
}
