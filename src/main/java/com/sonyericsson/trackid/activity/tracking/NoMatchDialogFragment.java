/*
 * Shows the screen that appears when a detection finds no match: a background that closes the
 * activity when tapped, a button that starts a new detection, and a list of suggested chart tracks
 * that is filled in asynchronously. onCreateView builds the view, creates the list adapter and
 * then starts a loader. onLoadFinished later fills that adapter and the title, or hides both when
 * the suggestion is empty. The listView, chartAdapter and suggestedTracksTitle fields are set
 * during view creation and read by the loader callback. On destroy it pauses any preview on the
 * shared MusicStreamPlayer and reinitialises tracking when no detection is running.
 */
package com.sonyericsson.trackid.activity.tracking;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.activity.chart.ChartAdapter;
import com.sonyericsson.trackid.activity.chart.ChartInfo;
import com.sonyericsson.trackid.musicstream.MusicStreamPlayer;
import com.sonyericsson.trackid.tracking.Tracking;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.ViewUtils;
import com.sonyericsson.trackid.widget.AnimatedButton;
import com.velnenor.trackidcommon.analytics.GoogleAnalyticsTracker;
import com.velnenor.trackidcommon.font.Font;
import com.velnenor.trackidcommon.util.Log;

/**
 * Fragment for displaying a list of chart items when a no match is returned from detections.
 */
public class NoMatchDialogFragment extends Fragment
        implements LoaderManager.LoaderCallbacks<NoMatchSuggestion> {

    public static final String TAG = NoMatchDialogFragment.class.getSimpleName();

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.history_no_match_fragment, container, false);

        TextView noMatchText = Find.view(view, R.id.no_match);
        Font.setRobotoRegularOn(noMatchText);

        suggestedTracksTitle = Find.view(view, R.id.suggested_tracks_title);
        Font.setRobotoLightOn(suggestedTracksTitle);

        setupTrackingButton(view);
        setupDismissableBackground(view);

        // The adapter and list must exist before the loader is started, because onLoadFinished
        // writes straight into chartAdapter and listView.
        setupListView(view);
        // restartLoader discards any earlier loader with id 0, so each newly created view fetches
        // fresh suggestions rather than reusing a previous result.
        getLoaderManager().restartLoader(0, null, this);

        return view;
    }

    @Override
    public void onLoaderReset(final Loader<NoMatchSuggestion> loader) {
        // nothing to do
    }

    @Override
    public Loader<NoMatchSuggestion> onCreateLoader(final int i, final Bundle bundle) {
        return new NoMatchSuggestionLoader();
    }

    @Override
    public void onLoadFinished(final Loader<NoMatchSuggestion> noMatchSuggestionLoader,
            final NoMatchSuggestion noMatchSuggestion) {

        // Results can arrive after the fragment has been detached, when getView and getActivity no
        // longer give usable values; such results are dropped, and no screen view is tracked for
        // them.
        if (isAdded()) {
            if (!noMatchSuggestion.isEmpty()) {
                chartAdapter.setData(noMatchSuggestion.getChart().getChart());
                suggestedTracksTitle.setText(noMatchSuggestion.getTitle());

                // The list parent is faded in over 400 ms only after the adapter has data.
                ViewUtils.fadeInFromGone(Find.view(getView(), R.id.no_match_list_parent), 400);

            } else {
                suggestedTracksTitle.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
            }
            // Runs in both branches, so the screen view is recorded whether or not suggestions
            // were found.
            trackScreen(noMatchSuggestion.getAnalyticsTitle());
        }
    }

    private void setupTrackingButton(final View view) {
        AnimatedButton trackingButton = Find.view(view, R.id.tracking_button);
        trackingButton.setButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Log.d("Pause music if playing, and start tracking");
                // Any preview started from the suggestion list is paused before tracking begins.
                NoMatchDialogFragment.this.cancelAnySongPreview();
                Tracking.start();
                TrackingActivity.startTrackingFragment(getActivity());
            }
        });
    }

    private void cancelAnySongPreview() {
        MusicStreamPlayer musicStreamPlayer = MusicStreamPlayer.getInstance();

        if (musicStreamPlayer.isPlaying()) {
            musicStreamPlayer.pause();
        }
    }

    private void setupDismissableBackground(final View view) {
        RelativeLayout backgroundView = Find.view(view, R.id.no_match_background);
        backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Tapping the background closes the whole host activity, not only this fragment.
                getActivity().finish();
            }
        });
        ViewUtils.fadeInFromGone(backgroundView, 500);
    }

    private RecyclerView listView;
    private ChartAdapter chartAdapter;
    private TextView suggestedTracksTitle;

    private void setupListView(final View view) {
        listView = Find.view(view, R.id.list_view);
        chartAdapter = new ChartAdapter(getActivity(), getChartInfo());
        listView.setAdapter(chartAdapter);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    /**
     * Configuration handed to ChartAdapter for this list: no country selector, no rank numbers,
     * previews enabled, and no title or analytics title of its own.
     */
    private ChartInfo getChartInfo() {
        return new ChartInfo() {
            @Override public boolean showCountrySelector() {
                return false;
            }

            @Override
            public String title() {
                return null;
            }

            @Override
            public boolean showRank() {
                return false;
            }

            @Override
            public boolean showPreview() {
                return true;
            }

            @Override
            public String analyticsTitle() {
                return null;
            }

            @Override public String mimeType() {
                return "application/com.velnenor.acr.music.tracks.trending+json";
            }
        };
    }

    private void trackScreen(final String screenTitle) {
        GoogleAnalyticsTracker.getInstance().trackScreenView(screenTitle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // MusicStreamPlayer is a shared instance, so a preview started from the list is paused
        // here as well.
        cancelAnySongPreview();

        Log.d("close dialog and reinitialize tracking");
        // Tracking is reinitialised only when no detection is in progress, e.g. after a background
        // tap; when the button started tracking, the running session is left alone.
        if (!Tracking.isTracking()) {
            Tracking.init(); //re-init the tracking library
        }
    }
}
