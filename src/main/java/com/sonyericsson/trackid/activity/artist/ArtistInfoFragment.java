/*
 * Loads one Artist through a LoaderManager loader and fills a parallax layout with its biography,
 * picture, title band and two trending sections, tracks and albums, each fetched asynchronously.
 * onCreateView inflates the layout, hides the data-dependent views and applies a first dominant
 * color. onActivityCreated starts the loader. onLoadFinished stores the artist and calls
 * startLoaders, whose Volley callbacks fill the track list and album grid. The dominant color,
 * pressed colors and adapters are shared by the touch listeners, and the saved scroll and start
 * positions are handed to the parallax scroll view through the ParallaxViewInformation getters.
 */
package com.sonyericsson.trackid.activity.artist;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sonyericsson.trackid.LoaderId;
import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.activity.BaseActivity;
import com.sonyericsson.trackid.activity.album.AlbumActivity;
import com.sonyericsson.trackid.activity.album.AlbumArgs;
import com.sonyericsson.trackid.activity.trackdetails.TrackDetailsActivity;
import com.sonyericsson.trackid.activity.trackdetails.TrackDetailsArgs;
import com.sonyericsson.trackid.color.ColorOffset;
import com.sonyericsson.trackid.color.ColorPicker;
import com.sonyericsson.trackid.color.ColorUtils;
import com.sonyericsson.trackid.model.Album;
import com.sonyericsson.trackid.model.Albums;
import com.sonyericsson.trackid.model.Artist;
import com.sonyericsson.trackid.model.Tracks;
import com.sonyericsson.trackid.musicminiplayer.MusicMiniPlayerView;
import com.sonyericsson.trackid.parallax.ParallaxType;
import com.sonyericsson.trackid.parallax.ParallaxViewInformation;
import com.sonyericsson.trackid.parallax.TrackIdParallaxScrollView;
import com.sonyericsson.trackid.titleband.TitleBandView;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.Res;
import com.sonyericsson.trackid.util.ViewUtils;
import com.sonyericsson.trackid.widget.ExpandableHeightGridView;
import com.velnenor.trackidcommon.widget.ExpandableTextView;
import com.sonyericsson.trackid.widget.ExpandedListView;
import com.sonyericsson.trackid.widget.TrackIdImageWithFigurativeArt;
import com.sonyericsson.trackid.widget.TrackIdNetworkImageView;
import com.velnenor.trackidcommon.figurativeart.FigurativeArtCreator;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.models.Track;
import com.velnenor.trackidcommon.util.ImageUtil;
import com.velnenor.trackidcommon.util.Screen;
import com.velnenor.trackidcommon.util.UrlBuilder;
import com.velnenor.trackidcommon.volley.VolleyDownloader;

/**
 * Fragment that displays information about an artist: image, biography,
 * top tracks and top albums.
 */
public class ArtistInfoFragment extends Fragment implements LoaderManager.LoaderCallbacks<Artist>,
        ParallaxViewInformation {
    /**
     * Stays null until onLoadFinished receives non-null data. Before that, setDominantColor skips
     * the artist image link and setupTitleBand passes null.
     */
    private Artist mArtist = null;


    /**
     * Scroll offset saved in onPause and returned by getSavedPosition. Null means nothing is
     * saved, which is also the state after clearSavedPosition.
     */
    private Integer mLastScrollPosition;
    /**
     * Switched to START_IN_SCROLLED_POSITION by the image size listener once a resize leaves the
     * scroll offset above zero.
     */
    private ParallaxType mParallaxType = ParallaxType.DEFAULT;

    /**
     * Scroll offset recorded together with the parallax type change. It is 0 until the artist
     * image first changes size.
     */
    private int mParallaxStartPosition;
    /**
     * Pressed-state colors for the more/less buttons. onCreateView gives them light-color
     * defaults, and setDominantColorOnViews replaces them whenever the dominant color changes.
     */
    private int mPressedImageColor;
    private int mPressedTextColor;
    /**
     * Null until setDominantColor first runs from onCreateView. The touch listeners restore text
     * and icon to this color on release or cancel.
     */
    protected Integer mDominantColor;

    /**
     * Inflated layout, returned by the getView override so lookups work while onCreateView is
     * still running.
     */
    private View mRootView;

    /**
     * Replaced on each setAlbums or setTracks call. The touch listeners read these fields rather
     * than captured copies, so they always act on the current adapter.
     */
    private TopAlbumsAdapter mTopAlbumsAdapter;
    private TopTracksAdapter mTopTracksAdapter;


    /**
     * Fires two independent downloads, trending tracks and trending albums, each only when the
     * artist carries a non-empty link for it. Nothing happens while mArtist is null.
     */
    private void startLoaders() {
        if (mArtist != null) {
            Link tracksTrendingLink = mArtist.getLinkWithRel("tracks.trending");
            // isAdded is checked before the request and again in the callback, because the
            // response can arrive after the fragment has been detached.
            if (isAdded() && tracksTrendingLink != null && !TextUtils.isEmpty(tracksTrendingLink.href)) {
                VolleyDownloader.getObjectAsync(tracksTrendingLink.href, Tracks.class, new VolleyDownloader.DataListener() {
                    @Override
                    public void onDataReceived(Object resp) {
                        Tracks tracks = (Tracks) resp;
                        if (tracks != null && isAdded()) {
                            setTracks(tracks);
                        }
                    }
                });
            }

            Link albumTrendingLink = mArtist.getLinkWithRel("albums.trending");
            if (isAdded() && albumTrendingLink != null && !TextUtils.isEmpty(albumTrendingLink.href)) {
                // Adds an image=medium query parameter and writes the rebuilt URL back into the
                // artist's own Link object before requesting it.
                UrlBuilder url = new UrlBuilder(albumTrendingLink.href);
                url.queryParameter("image", "medium");
                albumTrendingLink.href = url.toString();
                VolleyDownloader.getObjectAsync(albumTrendingLink.href, Albums.class, new VolleyDownloader.DataListener() {
                    @Override
                    public void onDataReceived(Object resp) {
                        Albums albums = (Albums) resp;
                        if (albums != null && isAdded()) {
                            setAlbums(albums);
                        }
                    }
                });
            }
        }
    }

    /**
     * The tracks section is made visible only at the end of this method. A missing layout, a
     * finishing activity or an empty or null track list leaves it as it was.
     */
    private void setTracks(Tracks tracks) {
        final View topTracksLayoutView = getTopTracksView();
        if (topTracksLayoutView != null && tracks != null && tracks.data != null && !tracks.data.isEmpty()) {
            ExpandedListView topTracksListView =
                    (ExpandedListView) Find.view(topTracksLayoutView, R.id.artist_toptracks_list);

            topTracksListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                    // Bounds check on the position, because the list also holds a footer row that
                    // is not a Track.
                    if (adapter != null && position >= 0 && position < adapter.getCount()) {
                        Track track = (Track) adapter.getItemAtPosition(position);
                        if (track != null) {
                            showTrack(track);
                        }
                    }
                }
            });
            // Checking for an existing footer keeps repeated calls from stacking one footer per
            // call.
            if (topTracksListView.getFooterViewsCount() == 0) {
                // Transparent footer row below the track list
                ImageView itemWithHeightOfParent = new ImageView(getActivity());
                itemWithHeightOfParent.setImageResource(R.drawable.transparent_pixel);
                topTracksListView.addFooterView(itemWithHeightOfParent);
            }
            // A new adapter is created on every call, so the current list always shows the latest
            // tracks.
            mTopTracksAdapter =
                    new TopTracksAdapter(getActivity(), R.layout.artist_list_item, tracks);
            topTracksListView.setAdapter(mTopTracksAdapter);
            // The more/less button is set up only when the adapter reports more tracks than it
            // shows collapsed. Otherwise it keeps the GONE state set in onCreateView.
            if (mTopTracksAdapter.canExpand()) {
                final LinearLayout moreView = (LinearLayout)
                        getActivity().findViewById(R.id.artist_toptracks_more_layout);
                if (moreView != null) {
                    final TextView artistTopTracksMoreTextView =
                            (TextView) moreView.findViewById(R.id.artist_toptracks_more_tracks_text);
                    final ImageView artistTopTracksMoreImageView =
                            (ImageView) moreView.findViewById(R.id.artist_toptracks_more_image);

                    // The button's activated flag holds the expanded state across calls. A fresh
                    // adapter is put back into whatever state the user last chose.
                    if (moreView.isActivated()) {
                        mTopTracksAdapter.setExpanded(true);
                        artistTopTracksMoreTextView.setText(R.string.artist_less_tracks);
                        artistTopTracksMoreImageView.setImageResource(R.drawable.arrow_up);
                    } else {
                        mTopTracksAdapter.setExpanded(false);
                        artistTopTracksMoreTextView.setText(R.string.artist_more_tracks);
                        artistTopTracksMoreImageView.setImageResource(R.drawable.arrow_down);
                    }
                    moreView.setVisibility(View.VISIBLE);
                    moreView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent event) {
                            // Only the pressed colors are applied on DOWN, and false is returned.
                            // UP and CANCEL fall through to the final return true.
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                artistTopTracksMoreTextView.setTextColor(mPressedTextColor);
                                artistTopTracksMoreImageView.setColorFilter(mPressedImageColor);
                                return false;
                            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                                artistTopTracksMoreTextView.setTextColor(mDominantColor);
                                artistTopTracksMoreImageView.setColorFilter(mDominantColor);
                                // On release the expanded state, label, arrow and activated flag
                                // are flipped together, so they stay in step for the next
                                // setTracks call.
                                if (mTopTracksAdapter != null && view instanceof LinearLayout) {
                                    if (moreView.isActivated()) {
                                        artistTopTracksMoreTextView.setText(R.string.artist_more_tracks);
                                        mTopTracksAdapter.setExpanded(false);
                                        artistTopTracksMoreImageView.setImageResource(R.drawable.arrow_down);
                                        moreView.setActivated(false);
                                    } else {
                                        artistTopTracksMoreTextView.setText(R.string.artist_less_tracks);
                                        artistTopTracksMoreImageView.setImageResource(R.drawable.arrow_up);
                                        mTopTracksAdapter.setExpanded(true);
                                        moreView.setActivated(true);
                                    }
                                    // Tells the list that its row count changed after setExpanded,
                                    // so it redraws with the new number of rows.
                                    mTopTracksAdapter.notifyDataSetChanged();
                                }
                            }
                            // A cancelled gesture only restores the normal colors and leaves the
                            // expanded state as it was.
                            if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                                artistTopTracksMoreTextView.setTextColor(mDominantColor);
                                artistTopTracksMoreImageView.setColorFilter(mDominantColor);
                            }

                            return true;
                        }
                    });
                }
            }
            topTracksLayoutView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the album grid and shows the album section. As with tracks, a missing grid, a
     * finishing activity or an empty album list leaves the section untouched.
     */
    private void setAlbums(final Albums albums) {
        ExpandableHeightGridView topAlbumsGrid = getTopAlbumsGrid();
        if (topAlbumsGrid != null && albums != null && albums.data != null && !albums.data.isEmpty()) {
            topAlbumsGrid.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Consuming only ACTION_MOVE keeps the grid from handling drags itself, while
                    // taps still reach its item click handling.
                    return event != null && event.getAction() == MotionEvent.ACTION_MOVE;
                }
            });

            topAlbumsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                    if (adapter != null && position >= 0 && position < adapter.getCount()) {
                        Album album = (Album) adapter.getItemAtPosition(position);
                        if (album != null) {
                            Link albumLink = album.getLinkWithRelSetImageSize("medium", "full");
                            if (albumLink != null) {
                                // The tapped cell view is passed along so that showAlbum can read
                                // a figurative-art color from that cell's bitmap.
                                showAlbum(albumLink, album.getImageLink(), album.album, album.artist, view);
                            }
                        }
                    }
                }
            });

            mTopAlbumsAdapter = new TopAlbumsAdapter(this, albums, topAlbumsGrid);
            topAlbumsGrid.setAdapter(mTopAlbumsAdapter);

            // Decide on the more/less button once the grid has been laid out
            ViewUtils.addOnGlobalLayoutListener(topAlbumsGrid, new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    handleMoreLessButtons(albums);
                }
            });

            // This runs before the layout listener fires. That listener later re-applies the state
            // stored in the button's activated flag.
            mTopAlbumsAdapter.setExpanded(false);
            ViewUtils.setVisibility(getView(), R.id.artist_info_album_section, View.VISIBLE);
        }
    }

    /**
     * Shows the more/less button only when the adapter can expand and the album list is longer
     * than the adapter's current count, and hides it otherwise. For example, 10 albums with 4
     * shown collapsed gives 10 > 4, so the button appears. It runs from a global layout listener,
     * so it can run several times.
     */
    public void handleMoreLessButtons(final Albums albums) {
        final LinearLayout moreView = (LinearLayout)getActivity().findViewById(R.id.artist_topalbums_more_layout);
        if(mTopAlbumsAdapter != null && mTopAlbumsAdapter.canExpand() && albums.data.size() > mTopAlbumsAdapter.getCount()) {
            if (moreView != null) {
                final TextView artistTopAlbumMoreTextView = (TextView)moreView.findViewById(R.id.artist_topalbums_more_tracks_text);
                final ImageView artistTopAlbumsMoreImageView = (ImageView) moreView.findViewById(R.id.artist_topalbums_more_image);

                if (moreView.isActivated()) {
                    mTopAlbumsAdapter.setExpanded(true);
                    artistTopAlbumMoreTextView.setText(R.string.artist_less_albums);
                    artistTopAlbumsMoreImageView.setImageResource(R.drawable.arrow_up);
                } else {
                    mTopAlbumsAdapter.setExpanded(false);
                    artistTopAlbumMoreTextView.setText(R.string.artist_more_albums);
                    artistTopAlbumsMoreImageView.setImageResource(R.drawable.arrow_down);
                }
                moreView.setVisibility(View.VISIBLE);
                moreView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            artistTopAlbumMoreTextView.setTextColor(mPressedTextColor);
                            artistTopAlbumsMoreImageView.setColorFilter(mPressedImageColor);
                            // As in the tracks button, DOWN only applies the pressed colors and
                            // returns false. The click work happens on UP.
                            return false;
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            artistTopAlbumMoreTextView.setTextColor(mDominantColor);
                            artistTopAlbumsMoreImageView.setColorFilter(mDominantColor);
                            // The grid is looked up in the activity, and its expanded flag is
                            // toggled together with the adapter's so that the grid's height
                            // follows the number of cells.
                            final ExpandableHeightGridView gridView = (ExpandableHeightGridView) getActivity().findViewById(R.id.album_grid);
                            if (mTopAlbumsAdapter != null && view instanceof LinearLayout) {
                                if (moreView.isActivated()) {
                                    artistTopAlbumMoreTextView.setText(R.string.artist_more_albums);
                                    artistTopAlbumsMoreImageView.setImageResource(R.drawable.arrow_down);
                                    mTopAlbumsAdapter.setExpanded(false);
                                    gridView.setExpanded(false);
                                    moreView.setActivated(false);
                                } else {
                                    artistTopAlbumMoreTextView.setText(R.string.artist_less_albums);
                                    artistTopAlbumsMoreImageView.setImageResource(R.drawable.arrow_up);
                                    mTopAlbumsAdapter.setExpanded(true);
                                    gridView.setExpanded(true);
                                    moreView.setActivated(true);
                                }
                                // Tells the grid that its cell count changed after setExpanded.
                                mTopAlbumsAdapter.notifyDataSetChanged();
                            }
                        }
                        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                            artistTopAlbumMoreTextView.setTextColor(mDominantColor);
                            artistTopAlbumsMoreImageView.setColorFilter(mDominantColor);
                        }
                        return true;
                    }
                });
            }
        } else {
            if (moreView != null) {
                moreView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads the artist picture. Once the image has arrived, the dominant color is recomputed,
     * because a figurative-art color may only exist after loading.
     */
    private void setArtistImage() {
        ArtistImageView artistPicture = (ArtistImageView) Find.view(getView(), R.id.artist_picture);

        if (artistPicture != null) {
            artistPicture.setImageLink(mArtist.getImageLink(), new TrackIdNetworkImageView.Listener() {
                @Override
                public void onImageLoaded(TrackIdNetworkImageView image) {
                    setDominantColor();
                }
            });
        }
    }

    /**
     * Applies mDominantColor: full strength on the title band, a faint tint on the tracks
     * background, and as text and icon color on the section titles and more/less buttons. It also
     * chooses pressed colors that contrast with it.
     */
    protected void setDominantColorOnViews() {
        setBackgroundColor(mRootView.findViewById(R.id.title_band_view));
        setBackgroundColor(mRootView, R.id.artist_toptracks_top_level_layout);

        setTextViewTextColor(mRootView, R.id.artist_topalbums_title);
        setTextViewTextColor(mRootView, R.id.artist_topalbums_more_tracks_text);
        setTextViewTextColor(mRootView, R.id.artist_toptracks_more_tracks_text);

        setTextViewTextColor(mRootView, R.id.artist_toptracks_title);

        // For a dark dominant color, pressed text and icon switch to light gray. For a light
        // color they return to the defaults.
        if (ColorUtils.isDarkColor(mDominantColor)) {
            mPressedTextColor =  Res.color(R.color.light_gray_text);
            mPressedImageColor = Res.color(R.color.light_gray_text);
        } else {
            mPressedTextColor = Res.color(R.color.background_semi_transparent_color);
            mPressedImageColor = Color.BLACK;
        }

        setColorFilterOnView(mRootView, R.id.artist_topalbums_more_image);
        setColorFilterOnView(mRootView, R.id.artist_toptracks_more_image);
    }

    private void setColorFilterOnView(View rootView, int viewResource) {
        if (rootView != null) {
            ImageView artistMoreImage = (ImageView) Find.view(rootView, viewResource);
            if (artistMoreImage != null) {
                artistMoreImage.setColorFilter(mDominantColor);
            }
        }
    }

    /**
     * Alpha 20 of 255 gives roughly an 8% tint. For example, dominant 0xFF336699 becomes
     * 0x14336699.
     */
    private void setBackgroundColor(View view, int resource) {
        if (view != null) {
            View backgroundImageView = view.findViewById(resource);
            if (backgroundImageView != null) {
                backgroundImageView.setBackgroundColor(Color.argb(
                        20,
                        Color.red(mDominantColor),
                        Color.green(mDominantColor),
                        Color.blue(mDominantColor)));
            }
        }
    }

    private void setBackgroundColor(View view) {
        if (view != null) {
            view.setBackgroundColor(mDominantColor);
        }
    }

    private void setTextViewTextColor(View view, int resource) {
        if (view != null) {
            TextView textView = (TextView) Find.view(view, resource);
            if (textView != null) {
                textView.setTextColor(mDominantColor);
            }
        }
    }

    /**
     * Fragment's own getView returns a view only after onCreateView has returned. Helpers such as
     * setupContentMinimumHeight and setDominantColor run inside onCreateView and need the root
     * already.
     */
    @Override
    public View getView() {
        return mRootView;
    }

    /**
     * Id of this fragment's artist loader; ArtistInfoFragmentFactory sets it with the arguments.
     */
    private int mLoaderId = LoaderId.ARTIST_INFO.ordinal();

    /**
     * Sets the arguments and the id of the loader that loads the artist.
     * @param args the fragment arguments (the artist's intent extras, see ArtistInfoArgs).
     * @param loaderId the loader id.
     */
    public void setArguments(Bundle args, int loaderId) {
        // The loader id must be set before onActivityCreated, because that is where the loader is
        // restarted with it.
        setArguments(args);
        mLoaderId = loaderId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The steps below depend on mRootView and on the views that each one looks up.
        mRootView = inflater.inflate(R.layout.artist_fragment, container, false);
        hideViewsWhichWaitsForData();
        mPressedTextColor = Res.color(R.color.background_semi_transparent_color);
        mPressedImageColor = Color.BLACK;
        // At this point mArtist is still null. setDominantColor can therefore only use a
        // figurative-art color, the intent extra or the default, and the title band is configured
        // again in onLoadFinished.
        setupParallaxEffect();
        setupArtistImageView();
        setDominantColor();
        setupContentMinimumHeight();
        setupTitleBand();
        return mRootView;
    }

    private void hideViewsWhichWaitsForData() {
        mRootView.findViewById(R.id.artist_toptracks_more_layout).setVisibility(View.GONE);
        mRootView.findViewById(R.id.artist_topalbums_more_layout).setVisibility(View.GONE);
        mRootView.findViewById(R.id.artist_bio).setVisibility(View.GONE);
    }

    private void setupContentMinimumHeight() {
        View content = getView().findViewById(R.id.artist_parallax_content);
        int width = Screen.getWidth();
        int height = Screen.getHeight();
        // Width plus height keeps the content well taller than the screen, so the parallax view
        // can always scroll. A 1080 by 1920 screen gives a minimum height of 3000 px.
        content.setMinimumHeight(width + height);
    }

    private void setupArtistImageView() {
        ArtistImageView imageView = (ArtistImageView) Find.view(getView(), R.id.artist_picture);
        setupArtistImageListener(imageView);
        // Starts the picture with no link. The real link arrives in setArtistImage after the
        // artist has loaded.
        imageView.setImageLink(null, null);
    }

    private void setupArtistImageListener(ArtistImageView artistImageView) {
        artistImageView.setListener(new ArtistImageViewListener() {
            @Override
            public void onImageSizeChanged(int oldWidth, int oldHeight, int newWidth, int newHeight) {
                TrackIdParallaxScrollView trackIdParallaxScrollView = getTrackIdParallaxScrollView();
                int scrollY = trackIdParallaxScrollView.getScrollY();
                int deltaY = newHeight - oldHeight;
                trackIdParallaxScrollView.requestLayout();
                trackIdParallaxScrollView.scrollTo(0, scrollY + deltaY);
                if (scrollY + deltaY > 0) {
                    mParallaxType = ParallaxType.START_IN_SCROLLED_POSITION;
                    mParallaxStartPosition = scrollY + deltaY;
                }
            }
        });
    }

    /**
     * Chooses the color in this order: the picture's figurative-art color, then a
     * key_dominant_color intent extra, then the color on the artist's image link, then a default
     * resource. The result is always darkened with ColorOffset.darker.
     */
    protected void setDominantColor() {
        Integer dominantColor = null;
        ArtistImageView artistPicture = (ArtistImageView) Find.view(getView(), R.id.artist_picture);
        dominantColor = artistPicture.getFigurativeArtDominantColor();

        if (dominantColor == null) {
            Intent intent = getActivity().getIntent();
            // hasExtra is checked first, so the -1 fallback of getIntExtra is never used here.
            if (intent.hasExtra("key_dominant_color")) {
                dominantColor = intent.getIntExtra("key_dominant_color", -1);
            } else if (mArtist != null) {
                Link link = mArtist.getImageLink();
                if (link != null && link.getDominantColor() != null) {
                    dominantColor = link.getDominantColor();
                }
            }
        }

        if (dominantColor == null) {
            dominantColor = Res.color(R.color.textview_background_default_color);
        }

        dominantColor = ColorOffset.darker(dominantColor);

        // Views are repainted only when the darkened color differs from the current one. Because
        // mDominantColor starts null, the first call always paints.
        if (!dominantColor.equals(mDominantColor)) {
            mDominantColor = dominantColor;
            setDominantColorOnViews();
        }
    }

    private void dismissLoadingView() {
        View rootView = getView();
        if (rootView != null) {
            View loadingView = rootView.findViewById(R.id.loading_view);
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The savedInstanceState bundle given as loader args is ignored, because onCreateLoader
        // builds the loader from getArguments instead.
        getLoaderManager().restartLoader(mLoaderId, savedInstanceState, this);

        super.onActivityCreated(savedInstanceState);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Loader<Artist> onCreateLoader(int id, Bundle args) {
        return new ArtistInfoLoader(getArguments());
    }

    @Override
    public void onLoaderReset(Loader<Artist> loader) {
    }

    @Override
    public void onLoadFinished(Loader<Artist> loader, Artist data) {
        Activity activity = getActivity();
        // A finishing or missing activity drops the result without touching any view.
        if (activity != null && !activity.isFinishing()) {
            dismissLoadingView();

            if (data == null) {
                // A null artist is treated as a network failure, and the views are not filled.
                BaseActivity.launchNetworkFailureActivity(getActivity());
            } else {
                mArtist = data;
                ViewUtils.setVisibility(getView(), R.id.artist_info_fragment_root, View.VISIBLE);
                // Must follow the mArtist assignment, because startLoaders reads the trending
                // links from it.
                startLoaders();
                ExpandableTextView biographyView = (ExpandableTextView) Find.view(getView(), R.id.artist_bio);
                if (biographyView != null && !TextUtils.isEmpty(mArtist.biography)) {
                    biographyView.setText(mArtist.biography);
                    biographyView.setVisibility(View.VISIBLE);
                }
                setArtistImage();
                setupTitleBand();
            }

        }
    }

    private void setupTitleBand() {
        TitleBandView titleBandView = (TitleBandView) Find.view(getView(), R.id.title_band_view);
        titleBandView.configureArtist(mArtist);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        View view = getView();
        if (view != null) {
            View imageViewToClean = Find.view(view, R.id.artist_picture);
            // Unbinds the picture's drawables when the fragment detaches.
            ImageUtil.unbindDrawables(imageViewToClean);
        }
    }

    /**
     * Opens the album screen with request code 1, passing the album image's dominant color. That
     * color stays null when the album has no image link.
     */
    private void showAlbum(Link albumLink, Link imageLink, String album, String artist, View view) {
        if (albumLink != null) {
            Integer dominantColor = null;
            if (imageLink != null) {
                dominantColor = getDominantColor(imageLink, view);
            }
            Bundle bundle = AlbumArgs.make(album, artist, albumLink.href, imageLink, dominantColor);
            BaseActivity.start(getActivity(), bundle, AlbumActivity.class, 1);
        }
    }

    private void showTrack(Track track) {
        Link trackLink = track.getLinkWithRel("full");
        if (trackLink != null) {
            // The track screen receives this fragment's current dominant color rather than a color
            // taken from the track.
            Integer dominantColor = getDominantColor();
            Bundle bundle = TrackDetailsArgs.make(track, trackLink.href, dominantColor);
            BaseActivity.start(getActivity(), bundle, TrackDetailsActivity.class, 1);
        }
    }
    /**
     * A figurative-art image has its color read from the tapped cell's bitmap, while any other
     * image uses the color stored on its link.
     */
    private Integer getDominantColor(Link imageLink, View view) {
        Integer dominantColor;
        if (FigurativeArtCreator.isFigurativeArtLink(imageLink)) {
            dominantColor = getDominantColorFromBitmap(view);
        } else {
            dominantColor = imageLink.getDominantColor();
        }
        return dominantColor;
    }

    private Integer getDominantColorFromBitmap(View view) {
        // The view is the tapped grid cell. The cell's currently displayed image is sampled for
        // its dominant RGB color.
        TrackIdImageWithFigurativeArt trackIdImageWithFigurativeArt = (TrackIdImageWithFigurativeArt) Find.view(view, R.id.artist_list_albumart);
        ImageView image = trackIdImageWithFigurativeArt.getCurrentImageView();
        Bitmap bitmap = ImageUtil.getBitmapFromImageView(image);
        Integer dominantColor;
        dominantColor = ColorPicker.getDominantColorRgbInt(bitmap);
        return dominantColor;
    }


    /**
     * Returns null once the activity is gone or finishing, so that late download callbacks skip
     * the update.
     */
    private View getTopTracksView() {
        View topTracksLayout = null;
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            topTracksLayout = Find.view(getView(), R.id.artist_toptracks_layout);
        }
        return topTracksLayout;
    }

    /**
     * Returns null under the same conditions as getTopTracksView, and setAlbums then does nothing.
     */
    private ExpandableHeightGridView getTopAlbumsGrid() {
        ExpandableHeightGridView topAlbumGrid = null;
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            topAlbumGrid = (ExpandableHeightGridView) Find.view(getView(), R.id.album_grid);
        }
        return topAlbumGrid;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the scroll offset, which getSavedPosition exposes until clearSavedPosition resets
        // it.
        mLastScrollPosition = getTrackIdParallaxScrollView().getScrollY();
    }

    private void setupParallaxEffect() {
        TrackIdParallaxScrollView trackIdParallaxScrollView = getTrackIdParallaxScrollView();
        if (trackIdParallaxScrollView != null) {
            // The scroll view queries this fragment for colors, positions and views through the
            // ParallaxViewInformation methods below.
            trackIdParallaxScrollView.setParallaxObserver(this);
        }
    }

    private TrackIdParallaxScrollView getTrackIdParallaxScrollView() {
        return (TrackIdParallaxScrollView) Find.view(getView(), R.id.artist_info_fragment_root);
    }


    @Override
    public Integer getDominantColor() {
        return mDominantColor;
    }

    @Override
    public Integer getStartPosition() {
        // This is 0 unless the image size listener has recorded a scrolled start.
        return mParallaxStartPosition;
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
        return Find.view(getView(), R.id.artist_fragment_image_container);
    }

    @Override
    public ImageView getAlbumArtView() {
        return (ImageView) Find.view(getView(), R.id.track_details_image);
    }

    @Override
    public View getContentView() {
        return Find.view(getView(), R.id.artist_info_fragment_content);
    }

    @Override
    public View getFooterView() {
        View footerView  = Find.view(getView(), R.id.track_details_fragment_footer);
        MusicMiniPlayerView musicMiniPlayerView = (MusicMiniPlayerView) Find.view(getView(), R.id.mini_music_player);
        if(footerView != null) {
            // While the mini player is visible, the footer gets bottom padding equal to the
            // player's height, so the last content can scroll out from under it. Otherwise the
            // padding is reset to 0.
            if(musicMiniPlayerView.isVisible()) {
                footerView.setPadding(0, 0, 0, musicMiniPlayerView.getHeight());
            } else {
                footerView.setPadding(0, 0, 0, 0);
            }
        }
        return footerView;
    }

    @Override
    public ParallaxType getParallaxType() {
        // Stays DEFAULT unless an image resize left the view scrolled.
        return mParallaxType;
    }

}
