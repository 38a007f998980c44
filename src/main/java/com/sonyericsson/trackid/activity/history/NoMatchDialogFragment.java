/*
 * Dialog shown when recognition found no match, offering a retry button and a list of suggested
 * tracks. Creating the view sets fonts, wires the tracking button, a background that dismisses on
 * tap and a ChartAdapter-backed list, then restarts a loader that fetches a NoMatchSuggestion.
 * When the load finishes, the list is filled and faded in, or the title and list are hidden, and
 * the screen view is reported under the suggestion's analytics title. Tapping a suggestion while
 * online opens track details and removes the dialog. Destruction pauses any preview and calls
 * Tracking.init.
 */
package com.sonyericsson.trackid.activity.history;

import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.Loader;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sonyericsson.trackid.LoaderId;
import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.activity.chart.ChartAdapter;
import com.sonyericsson.trackid.activity.chart.ChartInfo;
import com.sonyericsson.trackid.activity.chart.NoMatchSuggestion;
import com.sonyericsson.trackid.activity.chart.NoMatchSuggestionLoader;
import com.sonyericsson.trackid.activity.trackdetails.TrackDetailsActivity;
import com.sonyericsson.trackid.activity.trackdetails.TrackDetailsArgs;
import com.sonyericsson.trackid.activity.trackdetails.TrackDetailsFragment;
import com.sonyericsson.trackid.color.ColorPicker;
import com.sonyericsson.trackid.musicstream.MusicStreamPlayer;
import com.sonyericsson.trackid.tracking.Tracking;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.ViewUtils;
import com.sonyericsson.trackid.widget.AnimatedButton;
import com.velnenor.trackidcommon.analytics.GoogleAnalyticsTracker;
import com.velnenor.trackidcommon.font.Font;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.models.Track;
import com.velnenor.trackidcommon.util.ImageUtil;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.NetworkMonitor;

/**
 * Shows at dialog when there is no match from the matching engine. Also shows a list of
 * suggested tracks.
 */
public class NoMatchDialogFragment extends DialogFragment implements
        LoaderManager.LoaderCallbacks<NoMatchSuggestion> {
    public static final String TAG = NoMatchDialogFragment.class.getSimpleName();

    private TextView suggestedTracksTitle;
    private ListView listView;
    private ChartAdapter chartAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.history_no_match_fragment, container, false);
        TextView noMatchText = Find.view(view, R.id.no_match);
        Font.setRobotoRegularOn(noMatchText);
        suggestedTracksTitle = Find.view(view, R.id.suggested_tracks_title);
        Font.setRobotoLightOn(suggestedTracksTitle);
        setupTrackingButton(view);
        setupDismissableBackground(view);
        setupListView(view);

        // restartLoader drops any earlier loader with this id, so every view creation fetches new
        // suggestions; the id is the ordinal of LoaderId.CHART.
        getLoaderManager().restartLoader(LoaderId.CHART.ordinal(), null, this);
        return view;
    }

    @Override
    public Loader<NoMatchSuggestion> onCreateLoader(int id, Bundle args) {
        return new NoMatchSuggestionLoader();
    }

    @Override
    public void onLoadFinished(Loader<NoMatchSuggestion> loader, NoMatchSuggestion data) {
        // Results can arrive after the fragment is removed, in which case the views are not
        // touched and nothing is tracked.
        if (isAdded()) {
            if (!data.isEmpty()) {
                // The suggestion's chart track list fills the adapter, and the title text comes
                // from the loaded data rather than from ChartInfo.
                chartAdapter.setData(data.getChart().getChart());
                suggestedTracksTitle.setText(data.getTitle());
                View listParent = Find.view(getView(), R.id.no_match_list_parent);
                // The list container fades in from GONE with 400 passed as the duration.
                ViewUtils.fadeInFromGone(listParent, 400);
            } else {
                suggestedTracksTitle.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
            }
            // Runs for both the empty and non-empty outcomes.
            trackScreen(data.getAnalyticsTitle());
        }
    }

    @Override
    public void onLoaderReset(Loader<NoMatchSuggestion> loader) {
        // NOP
    }

    private void showTrack(Track chart, View selectedView) {
        // Only tracks with a link of rel "full" can open details; its href becomes the details
        // address.
        Link fullLink = chart.getLinkWithRel("full");
        if (fullLink != null) {
            // do not open track details if it is already opened to avoid showing it twice
            if (getFragmentManager().findFragmentByTag(TrackDetailsFragment.TAG) == null) {
                Bundle args = TrackDetailsArgs.make(fullLink.href,
                        chart.getImageLink(),
                        chart.trackTitle, chart.artist, chart.album,
                        getDominantColor(selectedView, chart.getImageLink()));
                TrackDetailsActivity.startActivity(getActivity(), args);
            }
        }
    }

    @NonNull
    private Integer getDominantColor(View selectedView, Link imageLink) {
        // Order of fallback: the color stored on the image link, then one computed from the bitmap
        // in the tapped row's album art view, then -1.
        final int defaultTextColorValue = -1; // 0xffffffff is white
        Integer dominantColor = imageLink.getDominantColor();
        if (dominantColor == null) {
            ImageView imageView = Find.view(selectedView, R.id.list_item_album_art);
            Bitmap bitmap = ImageUtil.getBitmapFromImageView(imageView);
            dominantColor = ColorPicker.getDominantColorRgbInt(bitmap);
            if (dominantColor == null) {
                dominantColor = defaultTextColorValue;
            }
        }
        return dominantColor;
    }

    private void setupTrackingButton(View view) {
        AnimatedButton trackingButton = Find.view(view, R.id.tracking_button);
        trackingButton.setButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d("Pause music if playing, and start tracking");
                // Any preview is paused before the dialog closes and a new tracking run starts.
                cancelAnySongPreview();

                dismiss();
                Tracking.start();
            }
        });
    }

    private void cancelAnySongPreview() {
        MusicStreamPlayer musicStreamPlayer = MusicStreamPlayer.getInstance();
        if (musicStreamPlayer.isPlaying()) {
            musicStreamPlayer.pause();
        }
    }

    private void setupDismissableBackground(View view) {
        RelativeLayout backgroundView = Find.view(view, R.id.no_match_background);
        backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The background fades in from GONE with 500 passed as the duration.
        ViewUtils.fadeInFromGone(backgroundView, 500);
    }

    private void setupListView(View view) {
        listView = Find.view(view, R.id.list_view);
        chartAdapter = new ChartAdapter(getActivity(), getChartInfo());
        listView.setAdapter(chartAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Taps are ignored unless the fragment is resumed, and positions outside the
                // adapter's range are ignored.
                if (isResumed() && chartAdapter != null) {
                    if (position >= 0 && position < chartAdapter.getCount()) {
                        Track chart = (Track) chartAdapter.getItem(position);
                        if (chart != null) {
                            if (NetworkMonitor.getInstance().isOnline()) {
                                showTrack(chart, view);
                                // The dialog is removed only when the track had a full link, even
                                // if showTrack skipped opening details because they were already
                                // open.
                                if (chart.getLinkWithRel("full") != null) {
                                    getFragmentManager().beginTransaction().remove(NoMatchDialogFragment.this).commit();
                                }
                            } else {
                                // When offline, a no_network toast is shown and the dialog stays
                                // open.
                                Toast.makeText(getActivity(), getActivity().getResources().getText(
                                        R.string.no_network), Toast.LENGTH_LONG)
                                        .show();
                            }
                        }
                    }
                }
            }
        });

    }

    private ChartInfo getChartInfo() {
        // Suggestions show previews but no rank, the mime type asks for trending tracks, and title
        // and analytics title are null here.
        return new ChartInfo() {
            @Override
            public boolean showRank() {
                return false;
            }

            @Override
            public boolean showPreview() {
                return true;
            }

            @Override
            @Nullable
            public String title() {
                return null;
            }

            @Override
            public String mimeType() {
                return "application/com.velnenor.acr.music.tracks.trending+json";
            }

            @Override
            @Nullable
            public String analyticsTitle() {
                return null;
            }
        };
    }

    private void trackScreen(String screenTitle) {
        GoogleAnalyticsTracker.getInstance().trackScreenView(screenTitle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Any playing preview is paused and tracking is reinitialised, whichever way the dialog
        // was closed.
        cancelAnySongPreview();
        Log.d("close dialog and reinitialize tracking");
        Tracking.init();
    }
}
