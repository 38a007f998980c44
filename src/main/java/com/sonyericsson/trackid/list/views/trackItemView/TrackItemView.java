/*
 * Renders one track row and binds it to one of four sources: a history item, a live item, a
 * no-match server track, or a chart track. Every bind goes through bindView, which first calls
 * resetView so a recycled row keeps no item, playlist, trash bin, rank or preview state from its
 * last use. Taps and long presses go through one FeedItemTouchHandler per view: background clicks
 * open the details screen and trash bin clicks run the delete animation. While attached, the view
 * listens to the shared MusicStreamPlayer and highlights its background when its own track is the
 * player's current source.
 */
package com.sonyericsson.trackid.list.views.trackItemView;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.activity.details.DetailsActivity;
import com.sonyericsson.trackid.color.ColorUtils;
import com.sonyericsson.trackid.history.History;
import com.sonyericsson.trackid.history.HistoryHolder;
import com.sonyericsson.trackid.history.HistoryItem;
import com.sonyericsson.trackid.location.GeoCoding;
import com.sonyericsson.trackid.model.LiveItem;
import com.sonyericsson.trackid.musicminiplayer.musicstream.MusicStreamPlayer;
import com.sonyericsson.trackid.musicminiplayer.musicstream.PreviewButton;
import com.sonyericsson.trackid.musicminiplayer.musicstream.StreamingHistoryPlaylist;
import com.sonyericsson.trackid.musicminiplayer.musicstream.StreamingPlayList;
import com.sonyericsson.trackid.musicminiplayer.musicstream.StreamingTrackDataPlaylist;
import com.sonyericsson.trackid.util.AnimationUtils;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.Res;
import com.sonyericsson.trackid.util.ViewUtils;
import com.sonyericsson.trackid.widget.TrackIdNetworkImageView;
import com.velnenor.trackidcommon.analytics.ApplicationSessionEvents;
import com.velnenor.trackidcommon.figurativeart.FigurativeArtCreator;
import com.velnenor.trackidcommon.font.Font;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.models.Track;
import com.velnenor.trackidcommon.util.Screen;

import java.util.ArrayList;
import java.util.List;

/**
 * Generic list item view. Used to present a track in the list.
 * The view can present live track, track from history (based on local audio recognition)
 * or a track that is only returned from server based on that some of its data fields match the
 * queried parameters.
 *
 * Layout file: R.layout.track_list_item
 *
 */
public class TrackItemView extends FrameLayout {

    protected View mLocationContainer;
    protected TextView mTimeStampView;
    protected TextView mTitle;
    protected TextView mArtist;
    protected TextView mLocationTextView;
    protected TextView mRankTextView;
    private TrackIdNetworkImageView mAlbumArt;
    private View mPreviewButtonContainer;
    private PreviewButton mPreviewButton;
    /**
     * After any bind at most one of this and mCurrentTrackItem is non-null: resetView clears both,
     * then bindHistoryItem sets only this one and bindView(Track) only the other.
     */
    private HistoryItem mCurrentHistoryItem;
    private Track mCurrentTrackItem;
    private View mBackgroundView;
    /**
     * Created on the first attach and reused, so the instance removed on detach is the same one
     * that was added.
     */
    MusicStreamPlayer.Listener musicStreamPlayerListener;
    /**
     * Holds a color resource id, not a color value; it starts at 0, which no resource id uses, so
     * the first setBgColor call always applies.
     */
    private int mMostRecentBackgroundColor;
    /**
     * Tracks and name handed to the preview player; they stay null for history items, which use
     * their own playlist type.
     */
    private List<Track> mPlayListTracks;
    private String mPlayListName;
    /**
     * Created on the first bind and kept for the view's life, so only the first bind's deletable
     * flag decides whether a trash bin is passed to it.
     */
    private FeedItemTouchHandler mFeedItemTouchHandler;

    /**
     * Constructor for TrackItemView
     * @param context Context for this view
     */
    @SuppressWarnings("WeakerAccess")
    public TrackItemView(Context context) {
        super(context);
        // Attaches the layout as children of this FrameLayout; init must run after this because it
        // looks those children up.
        inflate(context, R.layout.track_list_item, this);
        init();
        setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void init() {
        mTitle = Find.view(this, R.id.list_item_title);
        mArtist = Find.view(this, R.id.list_item_artist);
        mAlbumArt = Find.view(this, R.id.list_item_album_art);
        mLocationTextView = Find.view(this, R.id.list_item_location);
        mRankTextView = Find.view(this, R.id.list_item_rank);
        mTimeStampView = Find.view(this, R.id.list_item_timestamp);
        mLocationContainer = Find.view(this, R.id.list_item_location_container);
        mPreviewButton = Find.view(this, R.id.preview_button);
        mPreviewButtonContainer = Find.view(this, R.id.list_item_preview_button_container);
        mBackgroundView = Find.view(this, R.id.list_item_details);
        Font.setRobotoRegularOn(mArtist, mTitle);
    }

    /**
     * Shared by every bind path; the album art is reset and reloaded only when the image href
     * differs from the one already shown, so a row rebound to the same art keeps its loaded image.
     */
    private void bindView(Link imageLink, String trackArtist, String trackTitle, boolean deletable) {
        resetView();
        if (isImageLinkDifferentFromCurrentImageLink(imageLink)) {
            mAlbumArt.reset();
            loadImage(imageLink);
        }
        ViewUtils.setTextViewText(mTitle, trackTitle);
        ViewUtils.setTextViewText(mArtist, trackArtist);
        setupTouchHandler(deletable);
    }

    private void bindView(Track track) {
        // Tracks are never deletable. The track is stored after bindView because resetView inside
        // it clears mCurrentTrackItem.
        bindView(track.getImageLink(), track.artist, track.trackTitle, false);
        mCurrentTrackItem = track;
    }

    /**
     * Binds the view to the given history item.
     * @param historyItem The item to bind this view to
     * @param deletable required to enable trash bin (long press)
     */
    public void bindHistoryItem(HistoryItem historyItem, boolean deletable) {
        bindView(historyItem.getImageLink(), historyItem.getArtistName(), historyItem.getTrackName(), deletable);
        // Assigned after bindView, which clears it, and before the location lookup, preview button
        // and click handling read it.
        mCurrentHistoryItem = historyItem;

        // resetView hides the trash bin root on every bind, so it is shown again only for
        // deletable history items.
        if (deletable) {
            View trashBin = Find.view(this, R.id.feed_item_trash_bin_root);
            trashBin.setVisibility(View.VISIBLE);
        }

        String timestamp = ViewUtils.getFormattedTimestamp(historyItem.getTimeStampMs());
        ViewUtils.setTextViewText(mTimeStampView, timestamp);

        setGeoLocationView(historyItem);

        // resetView hides this container, so each bind that shows a timestamp or location must
        // make it visible again.
        mLocationContainer.setVisibility(View.VISIBLE);

        Font.setRobotoRegularItalic(mTimeStampView, mLocationTextView);

        // The preview button appears only with a non-empty preview href; otherwise it stays hidden
        // from resetView.
        String preview = historyItem.getPreviewHref();
        if (!TextUtils.isEmpty(preview)) {
            showPreviewButton();
            mPreviewButton.bindView(mCurrentHistoryItem);
        }
    }

    private void setGeoLocationView(final HistoryItem historyItem) {
        String city = historyItem.getGeoLocationCity();
        if (TextUtils.isEmpty(city)) {
            mLocationTextView.setVisibility(GONE);
            // The lookup is asynchronous. The callback re-reads the city from the item and touches
            // the view only while it is attached and still bound to the same item.
            GeoCoding.reversedGeoLookup(historyItem, new GeoCoding.Listener() {
                @Override
                public void onResolved() {
                    String itemCity = historyItem.getGeoLocationCity();
                    if (!TextUtils.isEmpty(itemCity) && historyItem == mCurrentHistoryItem
                        && ViewCompat.isAttachedToWindow(TrackItemView.this)) {
                        mLocationTextView.setVisibility(VISIBLE);
                        ViewUtils.setTextViewText(mLocationTextView, itemCity);
                    }
                }
            });
        } else {
            mLocationTextView.setVisibility(VISIBLE);
            ViewUtils.setTextViewText(mLocationTextView, city);
        }
    }

    public void bindLiveItem(LiveItem liveItem) {
        bindView(liveItem.track);
        // For live items the timestamp view shows the country name in upper case instead of a
        // time.
        ViewUtils.setTextToUpperCase(mTimeStampView, liveItem.countryName);
        mLocationContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Binds the view to the given track item (from server) with no match status.
     * @param track The track to bind this view to
     */
    public void bindNoMatchItem(Track track) {
        bindView(track);
        // A no-match row gets a transparent background and white text; setBgColor later leaves
        // that background alone because isNoMatchItem sees the divider shown below.
        mBackgroundView.setBackgroundColor(Res.color(R.color.transparent));
        mArtist.setTextColor(Color.WHITE);
        mTitle.setTextColor(Color.WHITE);
        // The same size is used for the row height and for the square album art, so art and row
        // line up.
        int trackItemSize = (int) Res.dimen(R.dimen.no_match_track_item_size);
        View rootView = Find.view(this, R.id.track_list_item_root_view_group);
        ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
        layoutParams.height = trackItemSize;
        rootView.setLayoutParams(layoutParams);

        layoutParams = getLayoutParams();
        layoutParams.height = trackItemSize;
        // The 1 dp bottom margin is applied only when the parent lays this view out with
        // LinearLayout parameters; other parents get just the height.
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams layoutParamsLinear = (LinearLayout.LayoutParams) layoutParams;
            layoutParamsLinear.setMargins(0, 0, 0, (int) Screen.getPxFromDp(1));
        }
        setLayoutParams(layoutParams);

        View albumArtView = Find.view(this, R.id.list_item_album_art_container);
        layoutParams = albumArtView.getLayoutParams();
        layoutParams.width = trackItemSize;
        layoutParams.height = trackItemSize;

        // Showing this divider also marks the row as a no-match item for isNoMatchItem.
        View dividerView = Find.view(this, R.id.no_match_divider);
        dividerView.setVisibility(View.VISIBLE);

        String preview = track.getSpotifyPreviewHref();
        if (!TextUtils.isEmpty(preview)) {
            // Builds a one-track playlist named "NoMatch" from the bound track; mCurrentTrackItem
            // is that same track, set by bindView(track) above.
            mPlayListName = "NoMatch";
            showPreviewButton();
            mPlayListTracks = new ArrayList<>(1);
            mPlayListTracks.add(mCurrentTrackItem);
            mPreviewButton.bindView(track, mPlayListTracks, mPlayListName);
            mPreviewButton.setProgressBarThick();
        }
    }

    /**
     * Binds the view to a track of a chart or playlist; its preview plays the list's tracks.
     * @param track The track to bind this view to
     * @param chartTracks All tracks of the chart, the preview playlist
     * @param playlistName The name of the chart, the preview playlist's name
     */
    public void bindChartItem(Track track, List<Track> chartTracks, String playlistName) {
        bindView(track);
        String preview = track.getSpotifyPreviewHref();
        // Without a preview href or a track list no preview button is shown; the list is stored as
        // given and later handed to the player.
        if (!TextUtils.isEmpty(preview) && chartTracks != null) {
            mPlayListName = playlistName;
            mPlayListTracks = chartTracks;
            showPreviewButton();
            mPreviewButton.bindView(track, mPlayListTracks, mPlayListName);
        }
    }

    /**
     * Shows the rank of the track in its chart.
     * e.g. 3 -> This track will appear here as 3rd track.
     * @param trackIndex The index of the track.
     */
    public void setTrackIndex(int trackIndex) {
        // Must be called after a bind, since resetView hides the rank; the index is shown as is,
        // e.g. 3 shows "3".
        mRankTextView.setVisibility(VISIBLE);
        mRankTextView.setText(String.valueOf(trackIndex));
    }

    private void resetView() {
        // Stops any running animation on the first child and restores its height to the album
        // art's layout height, so a recycled row keeps no height from its previous use.
        getChildAt(0).clearAnimation();
        getChildAt(0).getLayoutParams().height = mAlbumArt.getLayoutParams().height;
        mLocationTextView.setText("");
        mLocationContainer.setVisibility(GONE);
        mRankTextView.setVisibility(GONE);
        Font.setRobotoRegularOn(mTimeStampView);
        mCurrentHistoryItem = null;
        mPlayListTracks = null;
        mCurrentTrackItem = null;
        View previewButtonContainer = Find.view(this, R.id.list_item_preview_button_container);
        previewButtonContainer.setVisibility(View.GONE);
        mPreviewButton.reset();

        View trashBin = Find.view(this, R.id.feed_item_trash_bin_root);
        trashBin.setVisibility(View.GONE);
        // Moves the row back to translation 0, turns long press back on and frees the shared
        // open-trash-bin slot if this row held it.
        if (mFeedItemTouchHandler != null) {
            mFeedItemTouchHandler.reset();
        }
    }

    /**
     * Two animations start together; the history entry is deleted only when the shrink finishes,
     * using whatever item the row holds at that moment.
     */
    private void onTrashBinClicked() {

        AnimationUtils.scaleDownListItem(this, null);

        AnimationUtils.shrinkListItem(this, new AnimationUtils.ListItemAnimationListener() {
            @Override
            public void onAnimationCompleted() {
                HistoryHolder.getHistory().delete(mCurrentHistoryItem);
            }
        });
    }

    /**
     * Loads the image for the provided imagelink
     * @param imageLink link of the image to load
     */
    protected void loadImage(Link imageLink) {
        mAlbumArt.setImageLink(imageLink, null);
    }

    /**
     * True when the new link's href differs from the shown one. Examples: both links null gives
     * false; shown null and new href "a" gives true; both "a" gives false; shown "a" and new null
     * gives true; shown null and new link with null href gives false.
     */
    private boolean isImageLinkDifferentFromCurrentImageLink(Link imageLink) {
        Link previousLink = mAlbumArt.getImageLink();
        return
            ((previousLink != null || (imageLink != null && imageLink.href != null))
                && (previousLink == null
                || previousLink.href == null
                || imageLink == null
                || imageLink.href == null
                || !previousLink.href.equals(imageLink.href)));
    }

    /**
     * The background view is both the moved view and the main clickable view; the safe zone is the
     * second clickable view, and its clicks reach the listener but are ignored, so taps there are
     * consumed with no action.
     */
    private void setupTouchHandler(boolean deletable) {
        if (mFeedItemTouchHandler == null) {
            View trashBin = null;
            if (deletable) {
                trashBin = findViewById(R.id.feed_item_trash_bin);
            }

            View safeZone = findViewById(R.id.history_list_safe_zone_view);
            mFeedItemTouchHandler = new FeedItemTouchHandler(getContext(), mBackgroundView, mBackgroundView,
                safeZone, trashBin, new FeedItemTouchHandler.Listener() {

                @Override
                public void onViewClicked(View view) {
                    if (view == mBackgroundView) {
                        startTrackDetails();
                    }
                }

                @Override
                public void onTrashBinClicked() {
                    TrackItemView.this.onTrashBinClicked();
                }

            });

            // The listener sits on this whole row, while the handler translates only
            // mBackgroundView to uncover the trash bin.
            setOnTouchListener(mFeedItemTouchHandler);
        }
    }

    /**
     * A bound track takes priority; a history item is opened only when no track is bound.
     */
    protected void startTrackDetails() {
        if (mCurrentTrackItem != null) {
            DetailsActivity.start(getContext(), mCurrentTrackItem);
        } else if (mCurrentHistoryItem != null) {
            logAnalyticsOpenHistoryItem(mCurrentHistoryItem);
            if (mCurrentHistoryItem.getImageLink() != null) {
                Link imageLink = mCurrentHistoryItem.getImageLink();
                // For a figurative art link with no dominant color, the color computed by the
                // album art view is copied into the history item as hex before details open.
                if (FigurativeArtCreator.isFigurativeArtLink(imageLink) && imageLink.dominantColor == null
                    && mAlbumArt.getFigurativeArtDominantColor() != null) {
                    mCurrentHistoryItem.setDominantColor(
                        ColorUtils.getHexColor(mAlbumArt.getFigurativeArtDominantColor()));
                }
            }
            DetailsActivity.start(getContext(), mCurrentHistoryItem);
        }
    }

    /**
     * Linear search of the history for the item; if it is absent the loop ends at history.size(),
     * e.g. 5 entries and no match logs index 5, a match at the third entry logs 2.
     */
    private void logAnalyticsOpenHistoryItem(HistoryItem item) {
        History history = HistoryHolder.getHistory();
        if (item != null) {
            int index;
            for (index = 0; index < history.size() && !item.equals(history.get(index)); index++) {
                // Do nothing
            }
            ApplicationSessionEvents.getInstance().setHistoryOpenTrackDetailsIndex(index);
        }

    }

    /**
     * Sets the play and pause drawables and attaches the click listener each time the button is
     * shown.
     */
    private void showPreviewButton() {
        mPreviewButtonContainer.setVisibility(View.VISIBLE);
        mPreviewButton.setDrawables(Res.drawable(R.drawable.play_item),
            Res.drawable(R.drawable.pause_item));
        setupPreviewClickListener(mPreviewButtonContainer);
        mPreviewButtonContainer.invalidate();
    }

    /**
     * If this row's source is already the player's current one the click toggles play and pause;
     * otherwise it starts a new playlist, preferring the history item over the track list, and
     * does nothing when neither is set.
     */
    private void setupPreviewClickListener(View previewButtonContainer) {
        previewButtonContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicStreamPlayer musicStreamPlayer = MusicStreamPlayer.getInstance();
                if (isThisTrackCurrentTrackInMusicPlayer()) {
                    if (musicStreamPlayer.isPlaying()) {
                        musicStreamPlayer.pause();
                    } else {
                        musicStreamPlayer.play();
                    }
                } else {
                    if (mCurrentHistoryItem != null) {
                        StreamingPlayList streamingPlayList = new StreamingHistoryPlaylist(mCurrentHistoryItem);
                        musicStreamPlayer.play(streamingPlayList);
                    } else if (mPlayListTracks != null) {
                        StreamingPlayList streamingPlayList =
                            new StreamingTrackDataPlaylist(mPlayListName, mPlayListTracks, mCurrentTrackItem);
                        musicStreamPlayer.play(streamingPlayList);
                    }
                }
            }
        });
    }

    /**
     * Matches either the history item or the track together with its playlist and name, so the
     * same track in a different chart is not treated as current.
     */
    private boolean isThisTrackCurrentTrackInMusicPlayer() {
        boolean isCurrent = false;
        MusicStreamPlayer musicStreamPlayer = MusicStreamPlayer.getInstance();
        if (musicStreamPlayer.isCurrentDataSource(mCurrentHistoryItem)
            || musicStreamPlayer.isCurrentDataSource(mCurrentTrackItem, mPlayListTracks, mPlayListName)) {
            isCurrent = true;
        }
        return isCurrent;
    }

    private void createMusicStreamPlayerListener() {
        if (musicStreamPlayerListener == null) {
            musicStreamPlayerListener = new MusicStreamPlayer.Listener() {
                @Override
                public void onStatusChanged(String songUrl) {
                    onMusicPlayerChanges();
                }

                @Override
                public void onError(String errorMessage) {
                    onMusicPlayerChanges();
                }

                @Override
                public void onPlaylistChanged(StreamingPlayList streamingPlayList) {
                    onMusicPlayerChanges();
                }

                @Override
                public void onPlayerStopped() {
                    onMusicPlayerChanges();
                }
            };
        }
    }

    /**
     * Runs on every player event and on attach, so a row shows the playing highlight even if it
     * was recycled while the player changed.
     */
    private void onMusicPlayerChanges() {
        if (isThisTrackCurrentTrackInMusicPlayer()) {
            setBgColor(R.color.highlighted_music_playing_track_item);
        } else {
            setBgColor(R.color.list_item_background);
        }
    }

    /**
     * Skips work when the resource is unchanged. A no-match row still records the new resource but
     * keeps its transparent background.
     */
    private void setBgColor(int colorResource) {
        if (mMostRecentBackgroundColor != colorResource) {
            if (!isNoMatchItem()) {
                mBackgroundView.setBackgroundColor(Res.color(colorResource));
            }
            mMostRecentBackgroundColor = colorResource;
        }
    }

    private boolean isNoMatchItem() {
        View dividerView = Find.view(this, R.id.no_match_divider);
        return dividerView.getVisibility() == View.VISIBLE;
    }

    /**
     * The listener is added here and removed on detach, so only rows on screen receive player
     * events.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        createMusicStreamPlayerListener();
        MusicStreamPlayer musicStreamPlayer = MusicStreamPlayer.getInstance();
        musicStreamPlayer.addListener(musicStreamPlayerListener);
        onMusicPlayerChanges();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MusicStreamPlayer musicStreamPlayer = MusicStreamPlayer.getInstance();
        musicStreamPlayer.removeListener(musicStreamPlayerListener);
    }
}
