/*
 * Backs a list of an artist's top tracks, inflating one row per track with artwork, title, album
 * and a preview button. The visible count is capped at the integer resource
 * artist_toptracks_nro_lines until setExpanded(true) lifts the cap. canExpand compares the track
 * count against that same cap. Each row's preview button toggles the shared MusicStreamPlayer when
 * this track and list are already its source; otherwise it starts a new playlist at that track.
 */
package com.sonyericsson.trackid.activity.artist;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.model.Tracks;
import com.sonyericsson.trackid.musicminiplayer.musicstream.MusicStreamPlayer;
import com.sonyericsson.trackid.musicminiplayer.musicstream.PreviewButton;
import com.sonyericsson.trackid.musicminiplayer.musicstream.StreamingTrackDataPlaylist;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.Res;
import com.sonyericsson.trackid.widget.TrackIdImageWithFigurativeArt;
import com.velnenor.trackidcommon.font.Font;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.models.Track;
import com.velnenor.trackidcommon.util.Log;

import java.util.List;

/**
 * Adapter for showing top tracks of an artist.
 */
public class TopTracksAdapter extends BaseAdapter {

    private int mItemLayoutId;
    private LayoutInflater mInflater;
    /**
     * mMaxItems is the collapsed cap and mMax is the cap in force. Both stay 0 when no activity is
     * given, so getCount then returns 0.
     */
    private int mMaxItems = 0;
    private int mMax = mMaxItems;
    private Tracks mTracks;

    /**
     * Create a new adapter for tracks.
     * @param activity The activity where the widget should be shown
     * @param itemLayoutId id for item
     * @param topTracks Top tracks for the artist
     */
    public TopTracksAdapter(Activity activity, int itemLayoutId, Tracks topTracks) {
        mItemLayoutId = itemLayoutId;
        mTracks = topTracks;
        if (activity != null) {
            mInflater = LayoutInflater.from(activity);
            mMaxItems = activity.getResources().getInteger(R.dimen.artist_toptracks_nro_lines);
            mMax = mMaxItems;
        }
    }

    @Override
    public int getCount() {
        int realcout = 0;
        if (mTracks != null && mTracks.data != null) {
            realcout = mTracks.data.size();
            // With 12 tracks and a cap of 5 this returns 5. After setExpanded(true) the cap is
            // Integer.MAX_VALUE, so all 12 are returned.
            if (realcout > mMax) {
                realcout = mMax;
            }
        }
        return realcout;
    }

    @Override
    public Object getItem(int index) {
        Object item = null;
        // The bounds check makes out-of-range positions yield null, which getView treats as a row
        // left without content.
        if (mTracks != null && mTracks.data != null && !mTracks.data.isEmpty() && index >= 0
                && index < mTracks.data.size()) {
            item = mTracks.data.get(index);
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View reuseView, ViewGroup parent) {
        // A fresh row is inflated on every call and reuseView is ignored, so bindings from earlier
        // rows never carry over.
        View view = mInflater.inflate(mItemLayoutId, parent, false);

        final Track track = (Track)getItem(position);
        if (track != null) {

            // For the ImageView
            TrackIdImageWithFigurativeArt imageWithFigurativeArt = (TrackIdImageWithFigurativeArt)Find
                    .view(view, R.id.artist_list_albumart);

            if (imageWithFigurativeArt != null) {
                Link imageLink = track.getImageLink();
                Link figurativeArtImageLink = track.getFigurativeArtImageLink();
                imageWithFigurativeArt.setImageLink(imageLink, figurativeArtImageLink, null);
            }
            // For the track title and album TextViews
            TextView trackTitle = (TextView)view.findViewById(R.id.artist_list_line1);
            TextView album = (TextView)view.findViewById(R.id.artist_list_line2);
            if (trackTitle != null) {
                trackTitle.setText(track.trackTitle);
                Font.setRobotoLightOn(trackTitle);
            }
            if (album != null) {
                album.setText(track.album);
                Font.setRobotoLightOn(album);
            }

            // The whole track list, not only the rows shown, is handed to the preview button and
            // player as the playlist.
            final List<Track> topTracks = mTracks.getTracks();
            final String playListName = "ArtistDetails";
            setupPreviewButton(view, track, topTracks, playListName);
        }
        return view;
    }

    /**
     * @return true if number of tracks is higher than the number of shown tracks in the collapsed
     * view, otherwise false
     */
    public boolean canExpand() {
        // Compares against the fixed collapsed cap, not mMax, so the answer stays the same after
        // expanding.
        return mTracks != null && mTracks.data != null && mTracks.data.size() > mMaxItems;
    }

    /**
     * Set if this adapter should show all tracks or just some in collapsed views.
     * @param expanded Set true to show all records or false to show a section
     */
    public void setExpanded(boolean expanded) {
        // Only the cap changes here; this method does not notify any data-set change.
        if (expanded) {
            mMax = Integer.MAX_VALUE;
        } else {
            mMax = mMaxItems;
        }
    }

    private void setupPreviewButton(View parent, final Track track, final List<Track> topTracks,
            final String playlist) {
        final View preBtnContainer = Find.view(parent, R.id.list_item_preview_button_container);
        // Find.view results are used unchecked, so the item layout must contain both the container
        // id and the preview_button id.
        final PreviewButton preBtn = Find.view(parent, R.id.preview_button);

        preBtn.setDrawables(Res.drawable(R.drawable.play_item),
                Res.drawable(R.drawable.pause_item));
        // Only tracks with a preview href for the spotify provider get a visible button; all other
        // tracks hide the whole container.
        final String musicProviderHref = track.getMusicPreviewHref("spotify");
        if (!TextUtils.isEmpty(musicProviderHref)) {
            preBtnContainer.setVisibility(View.VISIBLE);
            preBtn.bindView(track, topTracks, playlist);
            preBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MusicStreamPlayer player = MusicStreamPlayer.getInstance();
                    // If the player's current source has the same track, list and playlist name,
                    // this row is already loaded, so the click toggles pause and play. Otherwise a
                    // new playlist starting at this track replaces the current one.
                    if (player.isCurrentDataSource(track, topTracks, playlist)) {
                        if (player.isPlaying()) {
                            player.pause();
                        } else {
                            player.play();
                        }
                    } else {
                        Log.d("start playing");
                        player.play(new StreamingTrackDataPlaylist(playlist, topTracks, track));
                    }
                }
            });
        } else {
            preBtnContainer.setVisibility(View.GONE);
        }
    }
}
