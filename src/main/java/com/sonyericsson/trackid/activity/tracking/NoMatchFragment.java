/*
 * Shows the no-match screen after tracking finds no match: a message, a button to track again, an
 * ad area and, when country features enable rich no-match results, a list of suggested tracks from
 * a loader. onCreateView builds the view and starts the loader. onLoadFinished fills the list with
 * a track view and a separator for each track, fades the list in and logs a screen view named by
 * the suggestion. When rich results are off, the list is hidden and the label is centred.
 * onDestroy reinitialises tracking if it is not running and releases the shared ad state.
 */
package com.sonyericsson.trackid.activity.tracking;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sonyericsson.trackid.CountryFeatureManager;
import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.list.views.trackItemView.TrackItemView;
import com.sonyericsson.trackid.model.Chart;
import com.sonyericsson.trackid.musicminiplayer.musicstream.MusicStreamPlayer;
import com.sonyericsson.trackid.tracking.Tracking;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.Res;
import com.sonyericsson.trackid.util.ViewUtils;
import com.sonyericsson.trackid.widget.AnimatedButton;
import com.velnenor.trackidcommon.analytics.GoogleAnalyticsTracker;
import com.velnenor.trackidcommon.font.Font;
import com.velnenor.trackidcommon.models.Track;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.Screen;

import java.util.List;

public class NoMatchFragment extends Fragment
        implements LoaderManager.LoaderCallbacks<NoMatchSuggestion> {

    public static final String TAG = NoMatchFragment.class.getSimpleName();
    private TextView mSuggestedTracksTitle;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.history_no_match_fragment, container, false);

        TextView noMatchText = Find.view(view, R.id.no_match);
        Font.setRobotoRegularOn(noMatchText);

        mSuggestedTracksTitle = Find.view(view, R.id.suggested_tracks_title);
        Font.setRobotoLightOn(mSuggestedTracksTitle);

        setupTrackingButton(view);
        setupBackground(view);

        // restartLoader discards any earlier result, so a new load runs each time the view is
        // created.
        if (CountryFeatureManager.getInstance().musicRichNoMatchResult()) {
            getLoaderManager().restartLoader(0, null, this);
        }

        // Hands the ad container to NoMatchAd, which adds an ad at once if one is already loaded.
        setupAdView(view);
        setupForNonRichNoMatchResult(view);

        return view;
    }

    private void setupForNonRichNoMatchResult(View rootView) {
        if (!CountryFeatureManager.getInstance().musicRichNoMatchResult()) {
            View noMatchListParent = Find.view(rootView, R.id.no_match_list_parent);
            noMatchListParent.setVisibility(View.GONE);
            View labelAndListParent = Find.view(rootView, R.id.no_match_label_and_list_container);
            ViewGroup.LayoutParams layoutParams = labelAndListParent.getLayoutParams();
            if (layoutParams instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams relativeLayoutParams =
                        (RelativeLayout.LayoutParams) layoutParams;
                // Passing 0 removes the top alignment, so the label block is centred instead of
                // pinned to the top.
                relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                labelAndListParent.setLayoutParams(relativeLayoutParams);
            }
        }
    }

    private void setupAdView(View rootView) {
        ViewGroup adRoot = Find.view(rootView, R.id.no_match_ad_root);
        // When the layout has no ad container, no ad is attached.
        if (adRoot != null) {
            NoMatchAd.setAdRootView(adRoot);
        }
    }

    @Override
    public void onLoaderReset(Loader<NoMatchSuggestion> loader) {
    }

    @Override
    public Loader<NoMatchSuggestion> onCreateLoader(int id, Bundle args) {
        CountryFeatureManager countryFeatureManager = CountryFeatureManager.getInstance();
        // Returns null when rich results are off; onCreateView starts the loader only when they
        // are on.
        return countryFeatureManager.musicRichNoMatchResult()
                ? new NoMatchSuggestionLoader()
                : null;
    }

    @Override
    public void onLoadFinished(Loader<NoMatchSuggestion> loader,
            NoMatchSuggestion noMatchSuggestion) {
        // A load can finish after the fragment is detached; the result and the screen view are
        // then dropped.
        if (isAdded()) {
            // isEmpty is true for a missing chart as well as an empty one, so only a non-empty
            // chart fills and reveals the list.
            if (!noMatchSuggestion.isEmpty()) {
                addTracks(noMatchSuggestion);
                mSuggestedTracksTitle.setText(noMatchSuggestion.getTitle());
                ViewUtils.fadeInFromGone(Find.view(getView(), R.id.no_match_list_parent), 400);
            } else {
                mSuggestedTracksTitle.setVisibility(View.GONE);
            }
            // Logged whether or not there are suggestions; the name is NO_MATCH_NO_RESULT unless
            // the loader set another one.
            trackScreen(noMatchSuggestion.getAnalyticsTitle());
        }
    }

    private void addTracks(NoMatchSuggestion noMatchSuggestion) {
        Chart chart = noMatchSuggestion.getChart();
        if (chart != null) {
            List<Track> data = chart.data;
            ViewGroup viewRoot = Find.view(getView(), R.id.list_items_root);
            if (viewRoot != null) {
                // Clearing first keeps a repeated delivery from duplicating the rows.
                viewRoot.removeAllViews();
                for (int i = 0; i < data.size(); i++) {
                    Track track = data.get(i);
                    addTrack(viewRoot, track);
                    // A separator follows every track, including the last, so n tracks give 2n
                    // child views.
                    addSeparatorLine(viewRoot);
                }
            }
        }
    }

    private void addSeparatorLine(ViewGroup viewRoot) {
        View view = new View(viewRoot.getContext());
        // 2 dp converted to pixels, for example 4 px at a density of 2.
        int separatorHeight = (int) Screen.getPxFromDp(2);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                separatorHeight));
        viewRoot.addView(view);
    }

    private void addTrack(ViewGroup viewRoot, Track track) {
        TrackItemView playPreviewTrackItemView = new TrackItemView(getActivity());
        playPreviewTrackItemView.bindNoMatchItem(track);
        viewRoot.addView(playPreviewTrackItemView);
    }

    private void setupTrackingButton(View view) {
        AnimatedButton trackingButton = Find.view(view, R.id.tracking_button);
        trackingButton.setButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Pause music if playing, and start tracking");
                // Taps are ignored while the fragment is not resumed.
                if (isResumed()) {
                    // A playing preview is paused, not stopped, before the tracking screen starts.
                    cancelAnySongPreview();
                    TrackingActivity.startTrackingFragment(getActivity());
                }
            }
        });
    }

    private void cancelAnySongPreview() {
        MusicStreamPlayer musicStreamPlayer = MusicStreamPlayer.getInstance();
        if (musicStreamPlayer.isPlaying()) {
            musicStreamPlayer.pause();
        }
    }

    private void setupBackground(View view) {
        ImageView blur = Find.view(view, R.id.blurred_background);
        // This screen uses a flat dark translucent color, not a blurred bitmap.
        blur.setBackgroundColor(Res.color(R.color.black_transparent_background_dark_color));
        ViewUtils.fadeInFromGone(blur, 300);
        ViewUtils.fadeInView(Find.view(view, R.id.background_transparency_overlay), 500);
    }

    private void trackScreen(String screenTitle) {
        GoogleAnalyticsTracker.getInstance().trackScreenView(screenTitle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("close dialog and reinitialize tracking");
            // Tracking is reinitialised only when no session is running, so an active one is left
            // alone.
            if (!Tracking.isTracking()) {
                Tracking.init();
            }
        // Clears NoMatchAd's static root view, so ads are no longer added to this fragment's view
        // after it is destroyed.
        NoMatchAd.release();
    }

}
