/*
 * Searches for the track's video, on Youku when the current country is China and on YouTube
 * elsewhere. The country decides the icons and the analytics name once, in the constructor. The
 * label, the click and the long-click toast check it again on each call. The action is enabled
 * only when artist and title are both non-empty, and the chosen search class receives the whole
 * track.
 */
package com.sonyericsson.trackid.actionband.actions;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.util.DoubleClickPreventer;
import com.sonyericsson.trackid.util.ViewUtils;
import com.sonyericsson.trackid.video.YoukuSearch;
import com.sonyericsson.trackid.video.YoutubeSearch;
import com.velnenor.trackidcommon.ConfigManager;
import com.velnenor.trackidcommon.analytics.GoogleAnalyticsTracker;
import com.velnenor.trackidcommon.analytics.SamplingProbabilities;
import com.velnenor.trackidcommon.models.Track;

/**
 * Action for searching for the track on YouTube.
 */
public class YouTubeSearch extends IconActionBase {

    /**
     * Loaded once per instance: the white icon is for the action band and the dark one for the
     * overflow popup.
     */
    private Drawable icon;
    private Drawable iconOverflow;
    /**
     * Either YOUKU or YOUTUBE. It is used both as the event label and as the screen view name.
     */
    private String analyticsName;

    /**
     * @param context the context.
     * @param track   the track.
     */
    public YouTubeSearch(Context context, Track track) {
        super(context, track);
        // Branching here fixes the drawables and analytics name for this instance's lifetime, even
        // if the country setting changes later.
        if (inChina()) {
            icon = ContextCompat.getDrawable(this.context, R.drawable.video_white_30dp);
            iconOverflow = ContextCompat.getDrawable(this.context, R.drawable.video_dark_30dp);
            analyticsName = "YOUKU";
        } else {
            icon = ContextCompat.getDrawable(this.context, R.drawable.youtube_white_30dp);
            iconOverflow = ContextCompat.getDrawable(this.context, R.drawable.youtube_dark_30dp);
            analyticsName = "YOUTUBE";
        }
    }

    @Override
    public boolean isEnabled() {
        // Disabled if either artist or title is null or empty, because both are needed to search.
        return !(TextUtils.isEmpty(track.artist) ||
                TextUtils.isEmpty(track.trackTitle));
    }

    @Override
    public Drawable icon(boolean overflow) {
        return overflow ? iconOverflow : icon;
    }

    @Override
    public String label() {
        String label;
        // Calls ConfigManager directly rather than inChina, which gives the same result.
        if (ConfigManager.isCurrentCountryChina()) {
            label = context.getResources().getString(R.string.yoku_button);
        } else {
            label = context.getResources().getString(R.string.actionband_option_title_youtube);
        }
        return label;
    }

    @Override
    public void executeImpl() {
        // Here the guard is set before launching, the reverse of the order in the Deezer and
        // Spotify actions.
        DoubleClickPreventer.preventActivitySwitchButtonsUntilResume();
        if (inChina()) {
            YoukuSearch.launch(track);
        } else {
            YoutubeSearch.launch(track);
        }
    }

    @Override
    protected void executeLongClickImpl() {
        // The toast text follows the same country check as the label.
        if (inChina()) {
            ViewUtils.showShortToast(context, R.string.yoku_button);
        } else {
            ViewUtils.showShortToast(context, R.string.actionband_option_title_youtube);
        }
    }

    @Override
    protected void trackAnalytics() {
        GoogleAnalyticsTracker.getInstance().trackEvent("TRACK ACTIONS",
                "VIDEO",
                analyticsName,
                SamplingProbabilities.SAMPLE_100_PERCENT);

        // The screen view name matches the event label, so both reports use the same provider
        // name.
        GoogleAnalyticsTracker.getInstance().trackScreenView(analyticsName);
    }

    /**
     * Returns whether the current country is China, where Youku is used instead of YouTube.
     *
     * @return <code>true</code> if the current country is China.
     */
    private static boolean inChina() {
        return ConfigManager.isCurrentCountryChina();
    }

}
