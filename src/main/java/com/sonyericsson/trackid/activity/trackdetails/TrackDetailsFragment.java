package com.sonyericsson.trackid.activity.trackdetails;

import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sonyericsson.trackid.ApplicationInitializer;
import com.sonyericsson.trackid.LoaderId;
import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.actionband.ActionBandView;
import com.sonyericsson.trackid.activity.BaseActivity;
import com.sonyericsson.trackid.activity.setup.SenHasBeenRemovedDialogs;
import com.sonyericsson.trackid.color.ColorOffset;
import com.sonyericsson.trackid.helpbubbles.HelpBubble;
import com.sonyericsson.trackid.history.HistoryHolder;
import com.sonyericsson.trackid.insights.InsightsViewPager;
import com.sonyericsson.trackid.location.LocationMonitor;
import com.sonyericsson.trackid.musicminiplayer.MusicMiniPlayerView;
import com.sonyericsson.trackid.musicprovider.MusicProvider;
import com.sonyericsson.trackid.parallax.ParallaxType;
import com.sonyericsson.trackid.parallax.ParallaxViewInformation;
import com.sonyericsson.trackid.parallax.TrackIdParallaxScrollView;
import com.sonyericsson.trackid.permissions.Permission;
import com.sonyericsson.trackid.permissions.Permissions;
import com.sonyericsson.trackid.titleband.TitleBandView;
import com.sonyericsson.trackid.util.DoubleClickPreventer;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.Res;
import com.sonyericsson.trackid.util.ViewUtils;
import com.sonyericsson.trackid.widget.TrackIdImageWithFigurativeArt;
import com.sonyericsson.trackid.widget.TrackIdNetworkImageView;
import com.velnenor.trackidcommon.figurativeart.FigurativeArtCreator;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.models.Track;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.Screen;
import com.velnenor.trackidcommon.util.Settings;
import com.velnenor.trackidcommon.util.ThreadUtils;

/**
 * A fragment showing the track details.
 */
public class TrackDetailsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Track>,
        TrackIdNetworkImageView.Listener, ParallaxViewInformation {

    /* Tag used for logging */
    public static final String TAG = TrackDetailsFragment.class.getSimpleName();

    /* Argument key of the loader id given to setArguments(Bundle, int) */
    private static final String KEY_LOADER_ID = "key_track_details_loader_id";

    /* The track */
    protected Track mTrack = new Track();

    /**
     * Null until setDominantColor first runs; it always holds the darkened color.
     */
    protected Integer mDominantColor = null;

    /**
     * Null means there is no saved scroll position.
     */
    private Integer mLastScrollPosition = null;

    /**
     * True only after the loader delivered a non-null track. It gates the help bubbles and is
     * passed to the title band.
     */
    private boolean mIsTrackLoaded = false;

    /*
     * Boolean indicating if the track object is preloaded
     */
    private boolean mIsTrackPreloaded = false;

    /**
     * Boolean that indicates if the fragment was initialized with the loaded track.
     */
    private boolean mInitializedWithPreloadedTrack = false;

    private MusicMiniPlayerView.Listener mMusicMiniPlayerListener;

    /**
     * Switched to START_IN_SCROLLED_POSITION when a figurative art image is loaded.
     */
    private ParallaxType mParallaxType = ParallaxType.START_IN_SCROLLED_AND_ZOOMED_POSITION;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.track_details_fragment, container, false);

        // Otherwise the loading view stays until onLoadFinished hides it.
        if (ApplicationInitializer.isAppInitiated()) {
            ViewUtils.setVisibility(rootView, R.id.loading_view, View.GONE);
        }

        // Cleared until the loaded track provides a preview href.
        MusicMiniPlayerView miniPlayer = Find.view(rootView, R.id.mini_music_player);
        miniPlayer.setDoNotOpenTrackDetails("");

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // onCreateLoader ignores the bundle passed here and builds the loader from the fragment
        // arguments.
        getLoaderManager().restartLoader(getLoaderId(), savedInstanceState, this);
        if (getActivity() != null) {
            setupParallaxEffect();
            // Intent data is shown at once while the loader runs; onLoadFinished replaces it with
            // the loaded track.
            Track track = createTrackObjectWithPreloadedData();
            populateViewWithTrackDetails(track);
            // Volume keys control the music stream while this activity is shown.
            getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        askUserForLocationPermission();
    }

    /**
     * If this fragment was started from a match and location is used,
     * asks the user for location permission.
     */
    private void askUserForLocationPermission() {
        // Permission is requested only when started from a match, location use is on, Play
        // services are available and permission is not yet granted. Listening starts only after a
        // grant.
        if (startedFromMatch() && LocationMonitor.getInstance().useLocation()) {
            if (LocationMonitor.isRequiredPlayServiceAvailable()) {
                if (!Permissions.check(Permission.LOCATION)) {
                    Permissions.request(getActivity(), Permission.LOCATION, new Permissions.Listener() {
                        @Override
                        public void onResult(boolean success) {
                            Log.d("Permission request result " + success);
                            if (success) {
                                LocationMonitor.getInstance().startListening();
                            }
                        }

                    });
                }
            } else {
                Log.d("Google play services not available");
            }
        } else {
            Log.d("Location not enabled in device");
        }
    }

    private boolean startedFromMatch() {
        boolean isMatch = false;
        Intent intent = getIntent();
        if (intent != null) {
            // Only an explicit true "MATCH" extra counts as started from a match.
            isMatch = intent.getBooleanExtra("MATCH", false);
        }
        return isMatch;
    }

    /**
     * Attempts to get the album art image and set it to
     * image view. The image is taken from the intent or from the track.
     */
    private void setTrackArtImage() {
        TrackIdImageWithFigurativeArt imageView =
                (TrackIdImageWithFigurativeArt)Find.view(getView(), R.id.track_details_image);
        Link imageLink;
        // The first pass uses the image link from the intent. Later passes use the loaded track's
        // own image link.
        if (mInitializedWithPreloadedTrack) {
            imageLink = mTrack.getImageLink();
        } else {
            imageLink = getIntentImageLink();
        }

        // Keeps the image from the first pass when the loaded track's album URL equals the
        // intent's. If either URL is empty, they never count as equal, so the image is set again.
        if (!isLoadedAlbumUrlSameAsIntentAlbumUrl() && imageView != null) {
            imageView.setActivityTransitionAware();
            Link figurativeArtLink = mTrack.getFigurativeArtImageLink();
            imageView.setImageLink(imageLink, figurativeArtLink, this);
        }
    }

    @Override
    public void onImageLoaded(TrackIdNetworkImageView image) {
        Activity activity = getActivity();
        if (image != null && activity != null && !activity.isFinishing()) {
            // A figurative art placeholder starts scrolled but not zoomed; a real album image
            // starts scrolled and zoomed.
            if (FigurativeArtCreator.isFigurativeArtLink(image.getImageLink())) {
                mParallaxType = ParallaxType.START_IN_SCROLLED_POSITION;
            } else {
                mParallaxType = ParallaxType.START_IN_SCROLLED_AND_ZOOMED_POSITION;
            }
            // The dominant color and title band are recomputed because the loaded image may now
            // provide a figurative art color.
            setDominantColor();
            setupTitleBand();
        }
    }

    /**
     * Changes text color in labels to a much lighter dominant color.
     * Also, sets background color in following views:
     * - title view
     * - action band
     */
    protected void setDominantColorOnViews() {

        animateColorOnViews();

        // This is the same lightened color used for the action band background.
        int lighter = getDominantColorMuchLighter();

        ViewUtils.setTextColorOnTextView(lighter, getView(),
                R.id.track_details_album_label,
                R.id.track_details_released_label,
                R.id.track_details_label_label,
                R.id.track_details_genre_label,
                R.id.track_details_found_label);
    }

    /**
     * Animates the background colors of the title view and the action band to the dominant color,
     * or sets them directly if the current colors are unknown.
     */
    private void animateColorOnViews() {
        View titleView = Find.view(getView(), R.id.title_band_root);
        View actionBandView = Find.view(getView(), R.id.track_details_action_band_view);

        Integer oldTitleBackgroundColor = ViewUtils.getViewBackgroundColor(titleView);
        Integer oldActionBandBackgroundColor = ViewUtils.getViewBackgroundColor(actionBandView);

        int newActionBandBackgroundColor = getDominantColorMuchLighter();

        // If either current background color is unknown, both views are set directly without
        // animation.
        if (oldTitleBackgroundColor == null || oldActionBandBackgroundColor == null) {
            if (titleView != null) {
                titleView.setBackgroundColor(mDominantColor);
            }

            if (actionBandView != null) {
                actionBandView.setBackgroundColor(newActionBandBackgroundColor);
            }

        } else if (!oldTitleBackgroundColor.equals(mDominantColor) ||
                !oldActionBandBackgroundColor.equals(newActionBandBackgroundColor)) {
            // Animates only when at least one color differs. Both views animate together over 1200
            // ms.
            ObjectAnimator titleViewAnimator = ObjectAnimator.ofObject(titleView, "backgroundColor",
                    new ArgbEvaluator(), oldTitleBackgroundColor, mDominantColor);
            ObjectAnimator actionBandAnimator = ObjectAnimator.ofObject(actionBandView, "backgroundColor",
                    new ArgbEvaluator(), oldActionBandBackgroundColor, newActionBandBackgroundColor);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(titleViewAnimator, actionBandAnimator);
            animatorSet.setDuration(1200);
            animatorSet.start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("onResume()");
        DoubleClickPreventer.onResume();
        SenHasBeenRemovedDialogs.tellUserSenHasBeenRemoved(this);
        addMusicMiniPlayerListener();
    }

    /**
     * Loads the track into the insights view pager when started from a match.
     */
    private void setupInsightsLayout() {
        // Insights are loaded only for a match, and again on each call with the current mTrack.
        if (startedFromMatch()) {
            InsightsViewPager viewPager = Find.view(getView(),
                    R.id.insights_view_pager);
            if (viewPager != null) {
                viewPager.load(mTrack);
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        TrackIdParallaxScrollView scrollView = getTrackIdParallaxScrollView();
        // This offset is returned by getSavedPosition until clearSavedPosition resets it.
        mLastScrollPosition = scrollView.getScrollY();
        removeMusicMiniPlayerListener();
    }

    /**
     * Extracts track data from intent and
     * adds it to track object.
     *
     * @return preloaded track object
     */
    private Track createTrackObjectWithPreloadedData() {
        Track track = new Track();
        Intent intent = getIntent();
        track.trackTitle = intent.getStringExtra("key_title");
        track.artist = intent.getStringExtra("key_artist");
        track.album = intent.getStringExtra("key_album");
        track.releaseYear = intent.getStringExtra("key_album_year");
        track.genre = intent.getStringExtra("key_genre");

        // Album and label are given a single space instead of staying empty. setTrackPreloaded
        // ignores both fields, so these placeholders never make the track count as preloaded.
        if (TextUtils.isEmpty(track.album)) {
            track.album = " ";
        }

        track.label = " ";

        setTrackPreloaded(track);

        return track;
    }

    /**
     * Sets {@code mIsTrackPreloaded} if the track object has any of the following information:
     * - track name
     * - artist name
     * - album release year
     * - genre
     *
     * @param track Track object to check
     */
    private void setTrackPreloaded(Track track) {
        // Any one of these four fields is enough for the loader's null result to keep the
        // preloaded data instead of opening the network failure screen.
        mIsTrackPreloaded = (!TextUtils.isEmpty(track.trackTitle)
                || !TextUtils.isEmpty(track.artist)
                || !TextUtils.isEmpty(track.releaseYear)
                || !TextUtils.isEmpty(track.genre));
    }

    /**
     * Sets the fragment arguments and the id of the loader that loads the track.
     *
     * @param args the arguments (the track keys); may be null
     * @param loaderId id of the track loader, kept among the arguments so it outlives recreation
     */
    public void setArguments(Bundle args, int loaderId) {
        Bundle arguments = (args != null) ? args : new Bundle();
        arguments.putInt(KEY_LOADER_ID, loaderId);
        setArguments(arguments);
    }

    /**
     * Subclasses can override this to use a separate loader. The id given to
     * setArguments(Bundle, int) is used when there is one.
     */
    protected int getLoaderId() {
        Bundle args = getArguments();
        return (args != null)
                ? args.getInt(KEY_LOADER_ID, LoaderId.TRACK_DETAILS.ordinal())
                : LoaderId.TRACK_DETAILS.ordinal();
    }

    @Override
    public Loader<Track> onCreateLoader(int id, Bundle args) {
        return new TrackDetailsLoader(getArguments());
    }

    @Override
    public void onLoadFinished(Loader<Track> loader, Track trackArg) {
        View loadingView = Find.view(getView(), R.id.loading_view);
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

        // A null result opens the failure screen only when nothing from the intent is shown.
        // Otherwise the preloaded data stays as it is.
        if (trackArg == null) {
            if (!mIsTrackPreloaded) {
                Log.d("track == null and no preloaded track object, Network Failure page will be shown");
                BaseActivity.launchNetworkFailureActivity(getActivity());
            }
        } else {
            mIsTrackLoaded = true;
            populateViewWithTrackDetails(trackArg);
            setupActionBandView();
            // The return value is treated as "already saved", and the bookmark bubble is skipped
            // in that case.
            boolean trackAlreadySaved = HistoryHolder.getHistory().updateHistoryItems(
                    trackArg.ixdavanId, trackArg);
            showHelpBubble(trackAlreadySaved);
        }

        // This runs for null results too; mTrack is then still the preloaded track from the
        // intent.
        setupMiniMusicPlayer();
    }

    /**
     * Sets up music mini player at the bottom of the screen.
     */
    private void setupMiniMusicPlayer() {
        MusicMiniPlayerView mMusicMiniPlayerView =
                Find.view(getView(), R.id.mini_music_player);
        if (mMusicMiniPlayerView != null) {
            String previewProviderName = MusicProvider.getPreviewProvider(mTrack);
            if (!TextUtils.isEmpty(previewProviderName)) {
                mMusicMiniPlayerView.setDoNotOpenTrackDetails(
                        mTrack.getMusicPreviewHref(previewProviderName));
            }
            // The ad is hidden while the mini player is visible; the listener's onHidden shows it
            // again.
            if (mMusicMiniPlayerView.isVisible()) {
                ViewUtils.setVisibility(getView(), R.id.adview, View.GONE);
            }
        }
    }

    private void addMusicMiniPlayerListener() {
        MusicMiniPlayerView miniPlayer = Find.view(getView(), R.id.mini_music_player);
        // The listener is created once and the same instance is reused on every resume.
        if (mMusicMiniPlayerListener == null) {
            mMusicMiniPlayerListener = new MusicMiniPlayerView.Listener() {
                @Override
                public void onShown() {
                }

                @Override
                public void onHidden() {
                    ViewUtils.setVisibility(getView(), R.id.adview, View.VISIBLE);
                }

                @Override
                public boolean canBeShown() {
                    return true;
                }
            };
        }

        if (miniPlayer != null) {
            miniPlayer.addListener(mMusicMiniPlayerListener);
        }
    }

    private void removeMusicMiniPlayerListener() {
        MusicMiniPlayerView miniPlayer = Find.view(getView(), R.id.mini_music_player);
        if (miniPlayer != null) {
            miniPlayer.removeListener(mMusicMiniPlayerListener);
        }
    }

    private void showHelpBubble(final boolean trackAlreadySaved) {
        // The check happens when the posted runnable runs, because the fragment may have been
        // paused by then.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mIsTrackLoaded && canShowBubble()) {
                    Activity activity = getActivity();
                    HelpBubble.show(activity, Settings.Feature.BUBBLE_ACTION_BAND);
                    if (!trackAlreadySaved) {
                        HelpBubble.show(activity, Settings.Feature.BUBBLE_BOOKMARK);
                    }
                }
            }
        });
    }

    /**
     * @return whether a bubble can be shown by this fragment instance, i.e. whether it is resumed
     */
    private boolean canShowBubble() {
        return isResumed();
    }

    @Override
    public void onLoaderReset(Loader<Track> loader) {
        // There's no cleanup needed so this method is empty
    }

    /**
     * When the track result is received the track art will be set, the background
     * colors and text colors will be modified according to the track art and the matched metadata
     * will be displayed as well.
     *
     * @param track The track object that has been matched.
     */
    protected void populateViewWithTrackDetails(Track track) {
        Activity activity = getActivity();
        // This can be reached from onLoadFinished after the activity started finishing; in that
        // case nothing is updated.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // The helpers below all read mTrack, so it must be replaced before they are called.
        mTrack = track;

        setTrackArtImage();
        setDominantColor();
        setupTitleBand();

        setupLabelsView();
        setupInsightsLayout();

        // Set only after setupLabelsView and setTrackArtImage have run, so the first pass (intent
        // data from onActivityCreated) sees false and uses the intent image, while every later
        // pass sees true.
        mInitializedWithPreloadedTrack = true;
    }

    private void setupLabelsView() {
        TrackDetailsFragmentLabelsView labelsView =
                Find.view(getView(), R.id.track_details_labels_view);
        if (labelsView != null) {
            labelsView.configureLabels(mTrack, mDominantColor, mInitializedWithPreloadedTrack);
        }
    }

    private void setupTitleBand() {
        TitleBandView titleBandView =
                Find.view(getView(), R.id.title_band_view);
        if (titleBandView != null) {
            titleBandView.configureTrack(mTrack, mDominantColor, mIsTrackLoaded);
        }
    }

    /**
     * Call this to correctly setup action band.
     */
    protected void setupActionBandView() {
        ActionBandView actionBandView =
                Find.view(getView(), R.id.track_details_action_band_view);
        if (actionBandView != null) {
            actionBandView.configureActionBand(mTrack);
        }
    }

    /**
     * Decides the dominant color from the figurative art, the intent or the track image link,
     * and applies it to the views if it changed.
     */
    protected void setDominantColor() {
        TrackIdImageWithFigurativeArt imageWithFigurativeArt =
                (TrackIdImageWithFigurativeArt)Find.view(getView(), R.id.track_details_image);

        // Order of preference: figurative art color, then the intent extra, then the track image
        // link's color, then the default resource color.
        Integer color = null;
        if (imageWithFigurativeArt != null) {
            color = imageWithFigurativeArt.getFigurativeArtDominantColor();
        }

        if (color == null) {
            if (getIntent().hasExtra("key_dominant_color")) {
                 color = getIntent().getIntExtra("key_dominant_color", -1);
            } else {
                Link imageLink = mTrack.getImageLink();
                if (imageLink != null && imageLink.getDominantColor() != null) {
                        color = imageLink.getDominantColor();
                } else {
                    color = Res.color(R.color.textview_background_default_color);
                }
            }
        }

        // Darkening applies to every source, the default color included, so mDominantColor always
        // holds the darkened value.
        color = ColorOffset.darker(color);


        // Views are recolored only on the first call or when the color really changes, so repeated
        // calls do not restart the animation.
        if (mDominantColor == null || !color.equals(mDominantColor)) {
            mDominantColor = color;
            setDominantColorOnViews();
        }
    }

    /**
     * Gets much lighter version of dominant color.
     * @return much lighter version of dominant color.
     */
    private int getDominantColorMuchLighter() {
        // The lightened color is used for label text and the action band background.
        return ColorOffset.lighter(mDominantColor, 0.2);
    }

    /**
     * Checks if loaded album url is same as intent album url.
     *
     * @return true if urls are same, false otherwise
     */
    private boolean isLoadedAlbumUrlSameAsIntentAlbumUrl() {
        if (mInitializedWithPreloadedTrack) {
            Link imageLink = mTrack.getImageLink();
            String loadedAlbumUrl = imageLink != null ? imageLink.href : null;

            Link intentLink = getIntentImageLink();

            String intentAlbumUrl = intentLink != null ? intentLink.href : null;

            if (!TextUtils.isEmpty(loadedAlbumUrl) &&
                    !TextUtils.isEmpty(intentAlbumUrl) &&
                    intentAlbumUrl.equals(loadedAlbumUrl)) {
                return true;
            }
        }
        return false;
    }

    private Link getIntentImageLink() {
        return (Link)getIntent().getParcelableExtra("url-album-art-key");
    }


    private void setupParallaxEffect() {
        TrackIdParallaxScrollView scrollView = getTrackIdParallaxScrollView();
        if (scrollView != null) {
            scrollView.setParallaxObserver(this);
        }
    }

    private TrackIdParallaxScrollView getTrackIdParallaxScrollView() {
        return (TrackIdParallaxScrollView)Find.view(
                getView(), R.id.track_details_fragment_parallax_root);
    }

    public Intent getIntent() {
        // This never returns null. Without an activity, an empty Intent is returned, so every
        // extra reads as absent.
        return (getActivity() != null) ? getActivity().getIntent() : new Intent();
    }

    @Override
    public Integer getDominantColor() {
        return mDominantColor;
    }

    /**
     * The start position where the content should be scrolled.
     * Start position is basically a distance from the top.
     * It is the image's height minus the screen width, plus a fifth
     * of the screen width.
     *
     * @return The position
     */
    @Override
    public Integer getStartPosition() {
        ImageView imageView = getAlbumArtView();
        // For example, with a screen width of 1080 the extra is 216: an image 1080 high gives 216,
        // an image 1440 high gives 576, and no image view gives 216.
        int extra = Screen.getWidth() / 5;
        return (imageView != null)
                ? imageView.getHeight() - Screen.getWidth() + extra
                : extra;
    }

    @Override
    public Integer getSavedPosition() {
        return mLastScrollPosition;
    }

    @Override
    public void clearSavedPosition() {
        mLastScrollPosition = null;
    }

    @Override
    public View getAlbumArtsContainerView() {
        return Find.view(getView(), R.id.track_details_cover_container);
    }

    @Override
    public ImageView getAlbumArtView() {
        TrackIdImageWithFigurativeArt imageView =
                (TrackIdImageWithFigurativeArt)Find.view(getView(), R.id.track_details_image);
        return (imageView != null) ? imageView.getCurrentImageView() : null;
    }

    @Override
    public View getContentView() {
        return Find.view(getView(), R.id.track_details_content_root);
    }

    @Override
    public View getFooterView() {
        View view = Find.view(getView(), R.id.track_details_fragment_footer);

        View adView = Find.view(getView(), R.id.adview);
        MusicMiniPlayerView miniPlayer = Find.view(getView(), R.id.mini_music_player);

        // Bottom padding matches the visible ad, otherwise the visible mini player, otherwise
        // zero; the ad is checked first.
        if (view != null) {
            if (adView.getVisibility() == View.VISIBLE) {
                view.setPadding(0, 0, 0, adView.getHeight());
            } else if (miniPlayer.isVisible()) {
                view.setPadding(0, 0, 0, miniPlayer.getHeight());
            } else {
                view.setPadding(0, 0, 0, 0);
            }
        }

        return view;
    }

    @Override
    public ParallaxType getParallaxType() {
        return mParallaxType;
    }
}
