/*
 * Shows one album inside a parallax scroll view, with the album art, a title band, a tap-to-open
 * track list and a dominant colour applied to the title band. The view is built from the intent
 * extras first, since no album is loaded yet. It is filled in again in onLoadFinished once the
 * AlbumLoader started in onActivityCreated delivers the Album. The dominant colour is worked out
 * again whenever the art image finishes loading and when the album arrives. The fragment is also
 * the scroll view's ParallaxViewInformation observer, so it supplies the colour, the start and
 * saved scroll positions, the parallax type and the views the parallax effect moves.
 */
package com.sonyericsson.trackid.activity.album;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.sonyericsson.trackid.LoaderId;
import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.activity.BaseActivity;
import com.sonyericsson.trackid.activity.trackdetails.TrackDetailsActivity;
import com.sonyericsson.trackid.activity.trackdetails.TrackDetailsArgs;
import com.sonyericsson.trackid.color.ColorOffset;
import com.sonyericsson.trackid.model.Album;
import com.sonyericsson.trackid.musicminiplayer.MusicMiniPlayerView;
import com.sonyericsson.trackid.parallax.ParallaxType;
import com.sonyericsson.trackid.parallax.ParallaxViewInformation;
import com.sonyericsson.trackid.parallax.TrackIdParallaxScrollView;
import com.sonyericsson.trackid.titleband.TitleBandView;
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

import java.util.List;

/**
 * Shows the details of a single album.
 */
@SuppressWarnings("TooManyMethods")
public class AlbumFragment extends Fragment implements LoaderManager.LoaderCallbacks<Album>,
    TrackIdNetworkImageView.Listener, ParallaxViewInformation {
    /**
     * Set in onCreateView and returned by the overridden getView, so helpers can find views while
     * onCreateView is still running.
     */
    private View mRootView;
    private Album mAlbum;
    /**
     * Null until setDominantColor first runs; it always holds the darkened colour, and it is also
     * passed on to track details.
     */
    protected Integer mDominantColor;
    /**
     * Scroll Y saved in onPause; null means there is nothing to restore.
     */
    private Integer mLastScrollPosition;
    /**
     * Switched to START_IN_SCROLLED_POSITION in onImageLoaded once the figurative art is shown.
     */
    private ParallaxType mParallaxType = ParallaxType.START_IN_SCROLLED_AND_ZOOMED_POSITION;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        // Before the album loads, mAlbum is null, so the three setup calls below take the art link
        // and title from the intent extras.
        mRootView = inflater.inflate(R.layout.album_details_fragment, container, false);
        setupParallaxEffect();
        setAlbumArtImage();
        setupTitleBand();
        return mRootView;
    }

    /**
     * Fragment.getView would stay null until onCreateView returns, so returning mRootView lets the
     * setup calls in onCreateView use Find.view on the inflated tree.
     */
    @Override
    public View getView() {
        return mRootView;
    }

    /**
     * Id of this fragment's album loader; AlbumFragmentFactory sets it with the arguments.
     */
    private int mLoaderId = LoaderId.ALBUM.ordinal();

    /**
     * Sets the arguments and the id of the loader that loads the album.
     * @param args the fragment arguments (the album's intent extras).
     * @param loaderId the loader id.
     */
    public void setArguments(Bundle args, int loaderId) {
        setArguments(args);
        mLoaderId = loaderId;
    }

    private TrackIdImageWithFigurativeArt getAlbumArtImageView() {
        return Find.view(getView(), R.id.track_details_image);
    }

    /**
     * Gives an empty string when the activity has no intent, and null when the intent lacks
     * key_album, because getStringExtra returns null then.
     */
    private String getIntentAlbumTitle() {
        String albumTitle = "";
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            albumTitle = intent.getStringExtra("key_album");
        }
        return albumTitle;
    }

    /**
     * Set the dominant color based on album art, set the default color if not available.
     */
    @SuppressWarnings("all")
    protected void setDominantColor() {
        // Can be reached from onImageLoaded after the fragment is detached, so it returns early
        // without an activity.
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // The colour is taken from the first source that has one: the figurative art shown in the
        // image view, then the intent's key_dominant_color, then the dominant colour on the album
        // art link, then the default resource colour.
        TrackIdImageWithFigurativeArt imageView = getAlbumArtImageView();
        Integer dominantColor = imageView.getFigurativeArtDominantColor();
        if (dominantColor == null) {
            Intent intent = activity.getIntent();
            if (intent.hasExtra("key_dominant_color")) {
                dominantColor = intent.getIntExtra("key_dominant_color", Color.WHITE);
            } else {
                Link imageLink = getAlbumArtImageLink();
                if (imageLink != null && imageLink.getDominantColor() != null) {
                    dominantColor = imageLink.getDominantColor();
                } else {
                    dominantColor = Res.color(R.color.textview_background_default_color);
                }
            }
        }
        // Whichever source is used, the colour is darkened. The views are repainted only when the
        // result differs from the stored colour, so repeated calls from onImageLoaded and
        // onLoadFinished do no extra work.
        dominantColor = ColorOffset.darker(dominantColor);
        if (mDominantColor == null || !dominantColor.equals(mDominantColor)) {
            mDominantColor = dominantColor;
            setDominantColorOnViews();
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        // restartLoader drops any earlier loader under this id, so a recreated activity fetches
        // the album again. The savedInstanceState passed here is not read, because onCreateLoader
        // builds the loader from getArguments().
        getLoaderManager().restartLoader(mLoaderId, savedInstanceState, this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public Loader<Album> onCreateLoader(final int id, final Bundle args) {
        return new AlbumLoader(getArguments());
    }

    @Override
    public void onLoadFinished(final Loader<Album> loader, final Album data) {
        Activity activity = getActivity();
        // Results that arrive after the activity is gone or finishing are dropped.
        if (activity == null || activity.isFinishing() == true) {
            return;
        }
        mAlbum = data;

        // Null means the fetch failed or there was neither a URL nor a ixdavan id.
        if (null == mAlbum) {
            BaseActivity.launchNetworkFailureActivity(getActivity());
        } else {
            // The album's own art link and figurative art now take precedence over the intent
            // values used in onCreateView.
            setAlbumArtImage();
            setupTitleBand();
            setAlbumTracks(mAlbum.tracks);
            // This runs before updateParallaxViewDominantColor so that getDominantColor, which the
            // parallax view reads through this observer, already returns the new colour.
            setDominantColor();
            fadeInView(R.id.album_fragment_content);
            updateParallaxViewDominantColor();
            dismissLoadingView();
        }
    }

    @Override
    public void onLoaderReset(final Loader<Album> loader) {
        // We don't need to do anything here.
    }

    private void setAlbumArtImage() {
        TrackIdImageWithFigurativeArt imageView = getAlbumArtImageView();
        Link ixdavanArt = getFigurativeArtImageLink();
        Link imageLink = getAlbumArtImageLink();
        imageView.setImageLink(imageLink, ixdavanArt, this);
    }

    private void updateParallaxViewDominantColor() {
        // Only with INSERT_TOP_VIEW is the scroll view told about the colour change.
        if (getParallaxType() == ParallaxType.INSERT_TOP_VIEW) {
            final TrackIdParallaxScrollView parallaxView = getTrackIdParallaxScrollView(getView());
            if (parallaxView != null) {
                parallaxView.dominantColorHasChanged();
            }
        }
    }

    protected void setDominantColorOnViews() {
        if (mDominantColor != null) {
            View view = getView();
            // The only view painted with the dominant colour is the title band root.
            ViewUtils.setViewBackgroundColor(mDominantColor, view, R.id.title_band_root);
        }
    }

    private void dismissLoadingView() {
        View view = getView();
        if (view == null) {
            return;
        }
        final View loadingView = view.findViewById(R.id.loading_view);
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    private void fadeInView(final int viewId) {
        final View inView = Find.view(getView(), viewId);
        if (inView == null) {
            Log.e("view null in crossFadeViews");
            return;
        }
        final int mediumAnimTime =
                getResources().getInteger(android.R.integer.config_mediumAnimTime);
        // Animates the content view to full opacity over the platform's medium animation time.
        inView.animate()
                .alpha(1f)
                .setDuration(mediumAnimTime);
    }

    private void setupTitleBand() {
        final TitleBandView titleBandView = Find.view(getView(), R.id.title_band_view);
        if (titleBandView != null) {
            titleBandView.configureAlbum(mAlbum);
        }
    }

    private void setAlbumTracks(final List<Track> tracks) {
        if (tracks != null && !tracks.isEmpty()) {
            // The list is found through the activity rather than the fragment's root view.
            ListView listView = (ListView)getActivity().findViewById(R.id.album_track_list);
            // Returning true for ACTION_MOVE consumes drags, so the list does not scroll itself,
            // while down and up events still reach it and item clicks keep working.
            listView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View v, final MotionEvent event) {
                    return event != null && event.getAction() == MotionEvent.ACTION_MOVE;
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> adapterView, final View view,
                        final int position, final long id) {
                    // Positions outside the adapter are ignored; a null item is also skipped.
                    if (adapterView != null && position >= 0 && position < adapterView.getCount()) {
                        Track track = (Track)adapterView.getItemAtPosition(position);
                        if (track != null) {
                            showTrack(track);
                        }
                    }
                }
            });
            // With a null or empty track list, neither the listeners nor the adapter are set.
            AlbumTracksAdapter adapter = new AlbumTracksAdapter(getActivity(), R.layout.album_track_row, tracks);
            listView.setAdapter(adapter);
        }
    }

    private void showTrack(final Track track) {
        // Only tracks with a "full" link open track details, which receive the album art link and
        // the current dominant colour.
        Link fullLink = track.getLinkWithRel("full");
        if (fullLink != null) {
            Bundle args = TrackDetailsArgs.make(fullLink.href, getAlbumArtImageLink(), track.trackTitle,
                    track.artist, track.album, mDominantColor);
            BaseActivity.start(getActivity(), args, TrackDetailsActivity.class, 1);
        }
    }

    /**
     * The loaded album's image link comes first; the intent's url-album-art-key extra is used when
     * there is no album or it has no link.
     */
    private Link getAlbumArtImageLink() {
        Link link = null;
        if (mAlbum != null) {
            link = mAlbum.getImageLink();
        }
        if (link == null) {
            Intent intent = getActivity().getIntent();
            if (intent != null) {
                link = intent.getParcelableExtra("url-album-art-key");
            }
        }
        return link;
    }

    private Link getFigurativeArtImageLink() {
        // Without a loaded album, the figurative art link is derived from the intent's album
        // title.
        return mAlbum != null ? mAlbum.getFigurativeArtImageLink() :
                Album.getFigurativeArtImageLink(getIntentAlbumTitle());
    }

    @Override
    public void onImageLoaded(final TrackIdNetworkImageView trackIdNetworkImageView) {
        if (trackIdNetworkImageView == null) {
            Log.d("ImageView is null in onImageLoaded, stepping out of method");
            return;
        }
        // Once figurative art is shown, the parallax starts scrolled but not zoomed; the colour is
        // then recomputed, because the image view may now report a figurative art colour.
        if (FigurativeArtCreator.isFigurativeArtLink(trackIdNetworkImageView.getImageLink())) {
            mParallaxType = ParallaxType.START_IN_SCROLLED_POSITION;
        }
        setDominantColor();
    }

    @Override
    public void onPause() {
        super.onPause();
        TrackIdParallaxScrollView trackIdParallaxScrollView = getTrackIdParallaxScrollView(getView());
        if (trackIdParallaxScrollView != null) {
            // The scroll offset kept here is handed back through getSavedPosition until
            // clearSavedPosition resets it.
            mLastScrollPosition = trackIdParallaxScrollView.getScrollY();
        }
    }

    private void setupParallaxEffect() {
        View view = getView();
        TrackIdParallaxScrollView parallaxScrollView = getTrackIdParallaxScrollView(view);
        if (parallaxScrollView != null) {
            // Registers this fragment as the source of colour, positions and views for the
            // parallax effect.
            parallaxScrollView.setParallaxObserver(this);
        }

    }

    @Override
    public Integer getDominantColor() {
        return mDominantColor;
    }

    @Override
    public Integer getStartPosition() {
        // Integer division of the screen width, e.g. 1080 / 5 = 216.
        return Screen.getWidth() / 5;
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
        TrackIdImageWithFigurativeArt trackIdImageWithFigurativeArt = getAlbumArtImageView();
        return trackIdImageWithFigurativeArt != null ?
                trackIdImageWithFigurativeArt.getCurrentImageView() : null;
    }

    @Override
    public View getContentView() {
        return Find.view(getView(), (R.id.album_fragment_content));
    }

    @Override
    public View getFooterView() {
        final View footer = Find.view(getView(), R.id.track_details_fragment_footer);

        MusicMiniPlayerView musicMiniPlayerView = Find.view(getView(), R.id.mini_music_player);

        // The bottom padding is reset on every call: the mini player's height while it is visible,
        // for example 0, 0, 0, 150 for a 150-pixel player, and otherwise zero, so the footer is
        // not covered.
        if (footer != null) {
            if (musicMiniPlayerView.isVisible()) {
                footer.setPadding(0, 0, 0, musicMiniPlayerView.getHeight());
            } else {
                footer.setPadding(0, 0, 0, 0);
            }
        }
        return footer;
    }

    @Override
    public ParallaxType getParallaxType() {
        return mParallaxType;
    }

    private TrackIdParallaxScrollView getTrackIdParallaxScrollView(final View trackDetailView) {
        // The root view of album_details_fragment is the parallax scroll view.
        return Find.view(trackDetailView, R.id.album_details_root_view);
    }

}
