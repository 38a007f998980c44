package com.sonyericsson.trackid.debug;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.actionband.ActionBandView;
import com.sonyericsson.trackid.activity.trackdetails.TrackDetailsFragment;
import com.sonyericsson.trackid.util.Find;

import java.util.HashSet;
import java.util.Locale;

/**
 * The fragment for displaying tracks.
 */
public class DebugTrackDetailsFragment extends TrackDetailsFragment {

    /**
     * A list of languages that will have disabled spotify.
     */
    private static final HashSet<String> LANGUAGE_LIST = new HashSet<String>();
    static {
            // Each code is matched against the default locale's language in isSpotifyBanned().
            LANGUAGE_LIST.add("ja"); // Japanese
            LANGUAGE_LIST.add("he"); // Hebrew
            LANGUAGE_LIST.add("hi"); // Hindi
            LANGUAGE_LIST.add("ko"); // Korean
            LANGUAGE_LIST.add("ru"); // Russian
    }

    /** {@inheritDoc} */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Uses a fixed dominant color.
     * {@inheritDoc}
     */
    @Override
    protected void setDominantColor() {
        // The color is boxed so it can be compared with the nullable mDominantColor. The views are
        // only recolored when the value changes.
        Integer colorToCheck = Color.rgb(215, 145, 0);
        if (mDominantColor == null || !colorToCheck.equals(mDominantColor)) {
            mDominantColor = colorToCheck;
            setDominantColorOnViews();
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void setupActionBandView() {
        ActionBandView actionBand = (ActionBandView) Find.view(getView(), R.id.track_details_action_band_view);
        actionBand.configureActionBand(mTrack);
    }
    /**
     * This returns true if the lowercased default language contains any listed code. It uses a
     * substring test, not equality. The lowercasing uses the default locale's rules.
     */
    private static boolean isSpotifyBanned() {
        boolean isSpotifyBanned = false;
        for (String s : LANGUAGE_LIST) {
            String language = Locale.getDefault().getLanguage();
            if (language.toLowerCase().contains(s)) {
                isSpotifyBanned = true;
                break;
            }
        }
        return isSpotifyBanned;
    }
}
