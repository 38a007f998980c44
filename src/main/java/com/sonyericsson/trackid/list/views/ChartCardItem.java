/*
 * Shows one chart track as a card: album art, title and artist, a tap that opens track details,
 * and a preview button. bindData builds a preview playlist from the chart's first tracks that have
 * album art, capped at ChartCardItemAdapter.CHART_CARD_ITEM_SIZE. It hands that list and the
 * playlist name to the button. On each tap the shared MusicStreamPlayer decides, from track,
 * playlist and name, whether to pause or resume the current source or to start a new playlist from
 * this track.
 */
package com.sonyericsson.trackid.list.views;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.activity.BaseActivity;
import com.sonyericsson.trackid.activity.discover.DiscoverAnalytics;
import com.sonyericsson.trackid.activity.trackdetails.TrackDetailsActivity;
import com.sonyericsson.trackid.activity.trackdetails.TrackDetailsArgs;
import com.sonyericsson.trackid.musicminiplayer.musicstream.MusicStreamPlayer;
import com.sonyericsson.trackid.musicminiplayer.musicstream.PreviewButton;
import com.sonyericsson.trackid.musicminiplayer.musicstream.StreamingTrackDataPlaylist;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.Res;
import com.sonyericsson.trackid.widget.TrackIdSquareImageView;
import com.velnenor.trackidcommon.font.Font;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.models.Track;

import java.util.ArrayList;
import java.util.List;

/**
 * A CardItem displaying the information about a track in a Card
 */
public class ChartCardItem extends CardView {

    /**
     * This label is sent to DiscoverAnalytics.itemClicked when a card is tapped.
     */
    private static final String GA_CHART_CARD = "ChartCardItem";

    /**
     * Creates an instance of this CardView
     * @param context the context
     */
    public ChartCardItem(Context context) {
        super(context);
        inflate(context, R.layout.grid_card_item, this);
        setRadius(Res.dimen(R.dimen.card_corner_radius));
    }

    protected Activity getActivity() {
        // The cast requires the card to be built with an Activity context, otherwise it throws
        // ClassCastException.
        return (Activity) getContext();
    }

    /**
     * Sets the data for this element
     */
    public void bindData(final Track track, final List<Track> chartTracks, final String playlistName) {
        final TrackIdSquareImageView albumArt = Find.view(this, R.id.list_item_album_art);
        final Link imageLink = track.getImageLink();
        albumArt.setImageLink(imageLink, null);

        /* Show track details when clicked */
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click is logged before TrackDetailsActivity is started.
                DiscoverAnalytics.itemClicked(GA_CHART_CARD);
                Bundle trackDetailsArgs = TrackDetailsArgs.make(track, null, null);
                BaseActivity.start(getActivity(), trackDetailsArgs, TrackDetailsActivity.class, 1);
            }
        });

        /* Track title */
        TextView trackTitleTextView = Find.view(this, R.id.track_title);
        trackTitleTextView.setText(track.trackTitle);

        /* Artist title */
        TextView artistTitleTextView = Find.view(this, R.id.artist);
        artistTitleTextView.setText(track.artist);

        Font.setRobotoRegularOn(trackTitleTextView);
        Font.setRobotoLightOn(artistTitleTextView);
        // The playlist takes chart tracks with album art in chart order, up to 3. For example,
        // with art flags yes, no, yes, yes, yes it takes indices 0, 2 and 3. This matches the
        // first pass of ChartCardItemAdapter.addTracks. A track without art can be shown by the
        // grid, but it is never in this list.
        List<Track> tracks = new ArrayList<>();
        for (int i = 0; i < chartTracks.size(); i++) {
            Track chartTrack = chartTracks.get(i);
            if (chartTrack.hasAlbumArt()) {
                tracks.add(chartTrack);
                if (tracks.size() == ChartCardItemAdapter.CHART_CARD_ITEM_SIZE) {
                    // The loop stops as soon as 3 tracks are collected instead of scanning the
                    // rest of the chart.
                    break;
                }
            }
        }
        setupPreviewButton(track, tracks, playlistName);
    }

    private void setupPreviewButton(final Track track, final List<Track> playlist, final String playlistName) {
        View previewButtonContainer = Find.view(this, R.id.list_item_preview_button_container);
        final PreviewButton previewButton = Find.view(this, R.id.preview_button);
        previewButton.setDrawables(Res.drawable(R.drawable.play_item), Res.drawable(R.drawable.pause_item));
        // A preview is offered only when the track has a non-empty "spotify" preview href.
        // Otherwise the button container is hidden.
        String href = track.getMusicPreviewHref("spotify");
        if (!TextUtils.isEmpty(href)) {
            previewButtonContainer.setVisibility(View.VISIBLE);
            previewButton.bindView(track, playlist, playlistName);
            previewButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final MusicStreamPlayer musicStreamPlayer = MusicStreamPlayer.getInstance();
                    // If the player's current source is this same track, playlist and name, the
                    // tap toggles: it pauses when active and resumes otherwise.
                    if (musicStreamPlayer.isCurrentDataSource(track, playlist, playlistName)) {
                        if (musicStreamPlayer.isPlayerActive()) {
                            musicStreamPlayer.pause();
                        } else {
                            musicStreamPlayer.play();
                        }
                    } else {
                        // Any other source starts a new StreamingTrackDataPlaylist led by this
                        // track.
                        musicStreamPlayer.play(new StreamingTrackDataPlaylist(
                                playlistName, playlist, track));
                    }
                }
            });
        } else {
            // GONE drops the container from layout, so a card without a preview reserves no space
            // for it.
            previewButtonContainer.setVisibility(View.GONE);
        }
    }
}
