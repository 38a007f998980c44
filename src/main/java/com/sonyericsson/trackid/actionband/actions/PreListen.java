/*
 * Drives the in-place preview player for a track. The constructor looks up a preview provider and
 * stores the track's preview href for it, and that href decides both whether the action is enabled
 * and which stream MusicStreamPlayer toggles. Unlike the icon actions, it supplies its own layout
 * and has no label or icon. Its PreviewButton is bound when that view is inflated. inflatedView
 * must run before executeImpl, because only it builds the one-track playlist used to start new
 * playback.
 */
package com.sonyericsson.trackid.actionband.actions;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.musicminiplayer.musicstream.MusicStreamPlayer;
import com.sonyericsson.trackid.musicminiplayer.musicstream.PreviewButton;
import com.sonyericsson.trackid.musicminiplayer.musicstream.StreamingTrackDataPlaylist;
import com.sonyericsson.trackid.musicprovider.MusicProvider;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.ViewUtils;
import com.velnenor.trackidcommon.analytics.GoogleAnalyticsTracker;
import com.velnenor.trackidcommon.analytics.SamplingProbabilities;
import com.velnenor.trackidcommon.models.Track;
import com.velnenor.trackidcommon.util.Log;

import java.util.ArrayList;

/**
 * Action for opening the pre listen view.
 */
public class PreListen extends Action {

    /**
     * Stays null when no provider is found, which keeps isEnabled false.
     */
    private String previewHref;
    /**
     * Null until inflatedView runs.
     */
    private ArrayList<Track> playList;

    /**
     * @param context the context.
     * @param track   the track.
     */
    public PreListen(Context context, Track track) {
        super(context, track);
        // Set preview href if a provider is available
        String preview = MusicProvider.getPreviewProvider(this.track);
        // A null or empty provider name leaves previewHref unset, so the track is never asked for
        // an href under an empty key.
        if (!TextUtils.isEmpty(preview)) {
            previewHref = this.track.getMusicPreviewHref(preview);
        }
    }

    @Override
    public void inflatedView(View view) {
        Log.d("inflatedView()");
        super.inflatedView(view);
        PreviewButton previewButton = (PreviewButton) Find.view(getInflatedView(), R.id.preview_button);
        // A one-element list holding just this track. The same list goes to the button and to any
        // new StreamingTrackDataPlaylist built in executeImpl.
        playList = new ArrayList<Track>(1);
        playList.add(track);
        previewButton.bindView(track, playList, "TrackDetails");
        previewButton.setTrackDetailsButton();

    }

    @Override
    public boolean isEnabled() {
        return !TextUtils.isEmpty(previewHref);
    }

    @Override
    public ViewType type() {
        return ViewType.CUSTOM_VIEW;
    }

    @Override
    public String label() {
        return null;
    }

    @Override
    public int layout() {
        return R.layout.preview_layout;
    }

    @Override
    public Drawable icon(boolean overflow) {
        return null;
    }

    @Override
    public void executeImpl() {
        MusicStreamPlayer musicStreamPlayer = MusicStreamPlayer.getInstance();
        // Three cases: this href already playing is paused; this href loaded but not playing
        // resumes with play(); any other source is replaced by a new playlist that starts at this
        // track.
        if (musicStreamPlayer.isPlaying(previewHref)) {
            musicStreamPlayer.pause(previewHref);
        } else {
            if (musicStreamPlayer.isCurrentDataSource(previewHref)) {
                musicStreamPlayer.play();
            } else {
                musicStreamPlayer.play(new StreamingTrackDataPlaylist("TrackDetails",
                        playList, track));
            }
        }

    }

    @Override
    public String getDisabledToastMessage() {
        return context.getResources().getString(R.string.no_preview_available, "Spotify");
    }

    @Override
    protected void executeLongClickImpl() {
        ViewUtils.showShortToast(context, R.string.actionband_option_title_preview);
    }

    @Override
    protected void trackAnalytics() {
        String mProvider = MusicProvider.getPreviewProvider(track);
        // Only null is skipped here, whereas the constructor also treats an empty provider as
        // none.
        if (mProvider != null) {
            GoogleAnalyticsTracker.getInstance().trackEvent("TRACK ACTIONS",
                    "PRE LISTEN",
                    mProvider,
                    SamplingProbabilities.SAMPLE_100_PERCENT);
        }
    }
}
