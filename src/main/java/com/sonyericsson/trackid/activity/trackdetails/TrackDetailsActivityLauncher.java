/*
 * Builds argument bundles for TrackDetailsActivity and starts it. The Activity-based starts copy a
 * caller bundle into the intent and animate the launch, with a fade or, on Lollipop and later, a
 * shared-element scene transition. The id-based and Track-based starts run from the application
 * context as a new task, without an animation. Each makeArgs variant writes the id, title, artist
 * and album keys from TrackDetailsConstants, plus URL_KEY when an href can be built. The
 * HistoryItem variant also adds a timestamp and cover-link data, with a fallback dominant colour.
 */
package com.sonyericsson.trackid.activity.trackdetails;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import com.sonyericsson.trackid.TrackIdApplication;
import com.sonyericsson.trackid.history.HistoryItem;
import com.sonyericsson.trackid.util.VersionHelper;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.models.Track;
import com.velnenor.trackidcommon.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class for ease of launching TrackDetailsActivity
 */
public class TrackDetailsActivityLauncher {

    private static final String TAG = TrackDetailsActivityLauncher.class.getSimpleName();

    /**
     * Starts TrackDetailsActivity
     *
     * @param activity activity
     * @param args     details tracks
     */
    public static void startActivity(Activity activity, Bundle args) {
        if (activity == null) {
            Log.e(TAG, "activity is null");
            return;
        }
        Intent intent = new Intent(activity, TrackDetailsActivity.class);
        if (args != null) {
            intent.putExtras(args);
        }
        activity.startActivity(intent);
        // Called right after startActivity so that the platform fade replaces the default window
        // animation for this launch only.
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @TargetApi(VERSION_CODES.LOLLIPOP)
    public static void startActivityWithSharedElements(Activity activity, Bundle args, View... sharedViews) {
        if (activity == null) {
            Log.e(TAG, "activity is null");
            return;
        }
        if (VersionHelper.isKitkatOrLower()) { // api 19 and below -- goes ahead and performs a normal activity transition
            startActivity(activity, args);
            return;
        }
        // api 21 and above -- performs a shared element transition
        Intent intent = new Intent(activity, TrackDetailsActivity.class);
        if (args != null) {
            intent.putExtras(args);
        }

        List<Pair<View, String>> pairs = new ArrayList<>();
        // Each view is paired with its own transition name, so the target activity must give the
        // matching views the same names for the scene transition to link them; an empty varargs
        // gives an empty array.
        for (View sharedView : sharedViews) {
            String transitionName = sharedView.getTransitionName();
            Pair<View, String> pair = Pair.create(sharedView, transitionName);
            pairs.add(pair);
        }
        // makeSceneTransitionAnimation takes an array, so the list is converted; a raw Pair array
        // is used because Java cannot create a generic array.
        Pair<View, String>[] sharedPairs = pairs.toArray(new Pair[pairs.size()]);

        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity, sharedPairs);
        activity.startActivity(intent, options.toBundle());
    }

    /**
     * Starts TrackDetailsActivity
     *
     * @param ixdavanId ixdavan id of the track to view
     * @param title       title of the track initially shown before track details is fetched from server
     * @param artist      artist of the track initially shown before track details is fetched from server
     * @param album       album of the track initially shown before track details is fetch from server
     */
    public static void startActivity(String ixdavanId, String title, String artist, String album) {
        // This overload and the Track one need no Activity, so they can be called from anywhere
        // once the application context exists; without it they only log and return.
        Context context = TrackIdApplication.getAppContext();
        if (context == null) {
            Log.e(TAG, "application context is null");
            return;
        }
        Bundle args = makeArgs(ixdavanId, title, artist, album);
        Intent intent = new Intent(context, TrackDetailsActivity.class);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK;
        // CLEAR_TOP closes activities above an existing TrackDetailsActivity in that task instead
        // of stacking another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(args);
        context.startActivity(intent);
    }

    /**
     * Starts TrackDetailsActivity
     *
     * @param track the track that should be shown in TrackDetailsActivity
     */
    public static void startActivity(Track track) {
        Context context = TrackIdApplication.getAppContext();
        if (context == null) {
            Log.e(TAG, "application context is null");
            return;
        }
        Bundle args = makeArgs(track);
        Intent intent = new Intent(context, TrackDetailsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(args);
        context.startActivity(intent);
    }

    public static Bundle makeArgs(String ixdavanId, String songTitle, String artistName, String albumName) {
        Bundle args = new Bundle();
        // URL_KEY is written only when Track.getHref returns non-null for the id, while the four
        // string keys are always written, even when their values are null.
        String href = Track.getHref(ixdavanId);
        if (href != null) {
            args.putString("URL_KEY", href);
        }
        args.putString(TrackDetailsConstants.KEY_IXDAVAN_ID, ixdavanId);
        args.putString(TrackDetailsConstants.KEY_TITLE, songTitle);
        args.putString(TrackDetailsConstants.KEY_ARTIST, artistName);
        args.putString(TrackDetailsConstants.KEY_ALBUM, albumName);
        return args;
    }

    public static Bundle makeArgs(Track track) {
        Bundle args = new Bundle();
        // track must be non-null, since its fields are read directly without a check.
        String href = Track.getHref(track.ixdavanId);
        if (href != null) {
            args.putString("URL_KEY", href);
        }
        args.putString(TrackDetailsConstants.KEY_IXDAVAN_ID, track.ixdavanId);
        args.putString(TrackDetailsConstants.KEY_TITLE, track.trackTitle);
        args.putString(TrackDetailsConstants.KEY_ARTIST, track.artist);
        args.putString(TrackDetailsConstants.KEY_ALBUM, track.album);
        return args;
    }

    /**
     * Passes a null default, so a dominant colour is added only when the history item's cover link
     * supplies one.
     */
    public static Bundle getTrackDetailsLaunchBundleWithDefaultDominantColor(HistoryItem historyItem) {
        return makeArgs(historyItem, null);
    }

    public static Bundle makeArgs(HistoryItem historyItem, Integer defaultDominantColor) {
        // A null historyItem yields a null bundle rather than an empty one, so callers must handle
        // null before using or attaching it.
        Bundle args = null;
        if(historyItem != null) {
            args = new Bundle();
            String href = Track.getHref(historyItem.getIxdavanId());
            if (href != null) {
                args.putString("URL_KEY", href);
            }
            appendImageLinkInfo(args, historyItem, defaultDominantColor);
            args.putString(TrackDetailsConstants.KEY_IXDAVAN_ID, historyItem.getIxdavanId());
            args.putString(TrackDetailsConstants.KEY_TITLE, historyItem.getTrackName());
            args.putString(TrackDetailsConstants.KEY_ARTIST, historyItem.getArtistName());
            args.putString(TrackDetailsConstants.KEY_ALBUM, historyItem.getAlbumName());
            args.putLong(TrackDetailsConstants.KEY_TIMESTAMP, historyItem.getTimeStampMs());
        }
        return args;
    }

    private static void appendImageLinkInfo(Bundle args, HistoryItem historyItem, Integer defaultDominantColor) {
        Link coverLink = historyItem.getImageLink();
        if (coverLink != null) {
            args.putParcelable("url-album-art-key", coverLink);
            // The link's own colour wins; if it is null the default is used. For example, a null
            // link colour and a default of 5 store 5, and if both are null KEY_DOMINANT_COLOR is
            // left out.
            Integer dominantColor = coverLink.getDominantColor();
            if (dominantColor == null) {
                dominantColor = defaultDominantColor;
            }
            if (dominantColor != null) {
                args.putInt(TrackDetailsConstants.KEY_DOMINANT_COLOR, dominantColor);
            }
        }
    }

    /**
     * Same as the HistoryItem variant but with no fallback colour; a null link adds nothing to the
     * bundle.
     */
    private static void appendImageLinkInfo(Bundle args, Link searchCoverLink) {
        if (searchCoverLink != null) {
            args.putParcelable("url-album-art-key", searchCoverLink);
            Integer dominantColor = searchCoverLink.getDominantColor();
            if (dominantColor != null) {
                args.putInt(TrackDetailsConstants.KEY_DOMINANT_COLOR, dominantColor);
            }
        }
    }
}
