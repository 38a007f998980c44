/*
 * Shares a track as plain text through the system chooser, with the app name as subject. It is
 * enabled only when the track has a non-empty title and artist and a share URI, and all three are
 * formatted into the message body. The share icon is dark inside the overflow popup and white
 * otherwise. A long click toasts the action title.
 */
package com.sonyericsson.trackid.actionband.actions;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.util.DoubleClickPreventer;
import com.sonyericsson.trackid.util.ViewUtils;
import com.velnenor.trackidcommon.analytics.GoogleAnalyticsTracker;
import com.velnenor.trackidcommon.analytics.SamplingProbabilities;
import com.velnenor.trackidcommon.models.Track;

/**
 * Action for sharing the track.
 */
public class Share extends IconActionBase {

    /**
     * @param context the context.
     * @param track   the track, must not be null
     */
    public Share(Context context, Track track) {
        super(context, track);
    }

    @Override
    public boolean isEnabled() {
        // All three values are required because executeImpl passes each of them into text_to_send.
        // A missing one would leave a gap in the shared text.
        return !TextUtils.isEmpty(track.trackTitle) &&
                !TextUtils.isEmpty(track.artist) &&
                track.getShareUri() != null;
    }

    @Override
    public Drawable icon(boolean overflow) {
        Drawable icon;
        if (overflow) {
            icon = ContextCompat.getDrawable(context, R.drawable.ic_share_dark_30dp);
        } else {
            icon = ContextCompat.getDrawable(context, R.drawable.ic_share_white_30dp);
        }
        return icon;
    }

    @Override
    public String label() {
        return context.getResources().getString(R.string.actionband_option_title_share);
    }

    @Override
    protected void executeImpl() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // NEW_TASK is added because the activity is started from a plain Context, which need not
        // be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String subject = context.getResources().getString(R.string.application_name);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        String textToSend = context.getResources().getString(
                R.string.text_to_send, track.trackTitle, track.artist, track.getShareUri());
        intent.putExtra(Intent.EXTRA_TEXT, textToSend);
        // Wrapping the intent in a chooser makes the user pick a target app each time. The chooser
        // title reuses the share label.
        context.startActivity(Intent.createChooser(intent,
                context.getResources().getString(R.string.actionband_option_title_share)));
        DoubleClickPreventer.preventActivitySwitchButtonsUntilResume();
    }

    @Override
    protected void executeLongClickImpl() {
        ViewUtils.showShortToast(context, R.string.actionband_option_title_share);
    }

    @Override
    protected void trackAnalytics() {
        // Logged with an action name but no label, unlike the play and video actions, which name
        // their provider.
        GoogleAnalyticsTracker.getInstance().trackEvent(
                "TRACK ACTIONS",
                "share",
                SamplingProbabilities.SAMPLE_100_PERCENT);
    }
}
