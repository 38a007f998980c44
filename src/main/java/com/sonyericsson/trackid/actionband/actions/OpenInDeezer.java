/*
 * Offers the track's Deezer entry as an icon action. It is enabled only when the track carries a
 * Deezer id, and a click hands that id to PlayInDeezer. A long click shows the action title as a
 * short toast. Each use is logged to Google Analytics as a PLAY event labelled DEEZER, plus a
 * DEEZER screen view.
 */
package com.sonyericsson.trackid.actionband.actions;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.musicprovider.deezer.PlayInDeezer;
import com.sonyericsson.trackid.util.DoubleClickPreventer;
import com.sonyericsson.trackid.util.ViewUtils;
import com.velnenor.trackidcommon.analytics.GoogleAnalyticsTracker;
import com.velnenor.trackidcommon.analytics.SamplingProbabilities;
import com.velnenor.trackidcommon.models.Track;

/**
 * Action for open in Deezer.
 */
public class OpenInDeezer extends IconActionBase {

    /**
     * @param context the context.
     * @param track   the track, must not be null.
     */
    public OpenInDeezer(Context context, Track track) {
        super(context, track);
    }

    @Override
    public boolean isEnabled() {
        // Only null disables the action, so an empty id would still count as enabled.
        return track.getDeezerId() != null;
    }

    @Override
    public Drawable icon(boolean overflow) {
        Drawable icon;
        // Overflow passes true when it adds this action to its popup menu, and that case gets the
        // dark logo. False gives the white logo used elsewhere.
        if (overflow) {
            icon = ContextCompat.getDrawable(context, R.drawable.deezer_logo_dark_30dp);
        } else {
            icon = ContextCompat.getDrawable(context, R.drawable.deezer_logo_white_30dp);
        }
        return icon;
    }

    @Override
    public String label() {
        return context.getResources().getString(R.string.actionband_option_title_deezer);
    }

    @Override
    public void executeImpl() {
        launchDeezer();
        // This runs after the launch call, so the guard against further activity-switching taps is
        // only set once Deezer has been asked to open.
        DoubleClickPreventer.preventActivitySwitchButtonsUntilResume();
    }

    @Override
    protected void executeLongClickImpl() {
        ViewUtils.showShortToast(context, R.string.actionband_option_title_deezer);
    }

    @Override
    public String getDisabledToastMessage() {
        // The provider name fills a format argument, so this message resource is shared with
        // OpenInSpotify, which passes "Spotify".
        return context.getResources().getString(R.string.can_not_find_song_in_music_app, "Deezer");
    }

    @Override
    protected void trackAnalytics() {
        // The event uses category, action and label, and is sampled at 100 percent, so every use
        // is sent.
        GoogleAnalyticsTracker.getInstance().trackEvent("TRACK ACTIONS",
                "PLAY",
                "DEEZER",
                SamplingProbabilities.SAMPLE_100_PERCENT);

        GoogleAnalyticsTracker.getInstance().trackScreenView("DEEZER");
    }

    /**
     * Method for opening Deezer.
     */
    private void launchDeezer() {
        PlayInDeezer.launch(track.getDeezerId());
    }

}
