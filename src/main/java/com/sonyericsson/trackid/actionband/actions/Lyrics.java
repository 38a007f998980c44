/*
 * Opens a lyrics search for the track, and is enabled only when the track has both an artist and a
 * title.
 */
package com.sonyericsson.trackid.actionband.actions;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.fluximpl.actions.LyricsSearch;
import com.sonyericsson.trackid.util.DoubleClickPreventer;
import com.sonyericsson.trackid.util.ViewUtils;
import com.velnenor.trackidcommon.analytics.GoogleAnalyticsTracker;
import com.velnenor.trackidcommon.analytics.SamplingProbabilities;
import com.velnenor.trackidcommon.models.Track;

/**
 * Action controller for lyrics.
 * When executed it will launch the lyrics search for the current track.
 */

public class Lyrics extends IconActionBase {

    public Lyrics(Context context, Track track) {
        super(context, track);
    }

    @Override
    public boolean isEnabled() {
        // Example: a track with an artist but an empty title is disabled, so a click shows
        // Action's default disabled toast instead of searching.
        return !TextUtils.isEmpty(track.artist) && !TextUtils.isEmpty(track.trackTitle);
    }

    @Override
    public Drawable icon(boolean isOverflow) {
        return isOverflow ? ContextCompat.getDrawable(context, R.drawable.lyrics_dark_30dp)
                : ContextCompat.getDrawable(context, R.drawable.lyrics_white_30dp);
    }

    @Override
    public String label() {
        return context.getResources().getString(R.string.actionband_option_title_lyrics);
    }

    @Override
    public void executeImpl() {
        LyricsSearch.launch(track);
        // Runs after LyricsSearch.launch; Action.execute has already filtered this click through
        // DoubleClickPreventer.isClickOk.
        DoubleClickPreventer.preventActivitySwitchButtonsUntilResume();
    }

    @Override
    protected void executeLongClickImpl() {
        // A long click shows only the title as a short toast.
        ViewUtils.showShortToast(context, R.string.actionband_option_title_lyrics);
    }

    @Override
    protected void trackAnalytics() {
        // Two hits are recorded per enabled click, an event and a screen view, before the
        // double-click check in Action.execute.
        GoogleAnalyticsTracker.getInstance().trackEvent(
                "TRACK ACTIONS",
                "LYRICS",
                "GOOGLE SEARCH",
                SamplingProbabilities.SAMPLE_100_PERCENT);
        GoogleAnalyticsTracker.getInstance().trackScreenView(
                "LYRICS");
    }
}
