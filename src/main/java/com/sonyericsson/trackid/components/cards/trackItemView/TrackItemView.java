/*
 * A list row that shows one track's title, artist, album art, timestamp and location, bound from a
 * live feed item, a history entry or a plain Track. Each public bind method goes through the
 * private bindView, which clears the previous binding, reloads art only when the image href
 * changes, and makes sure one FeedItemTouchHandler is attached. Row clicks and trash-bin deletes
 * are routed through two runnables that each bind replaces. showPreview separately wires a toggle
 * that plays or pauses a track's audio preview.
 */
package com.sonyericsson.trackid.components.cards.trackItemView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.activity.trackdetails.TrackDetailsActivity;
import com.sonyericsson.trackid.activity.trackdetails.TrackDetailsArgs;
import com.sonyericsson.trackid.components.AnimationListenerAdapter;
import com.sonyericsson.trackid.history.History;
import com.sonyericsson.trackid.history.HistoryHolder;
import com.sonyericsson.trackid.history.HistoryItem;
import com.sonyericsson.trackid.location.GeoCoding;
import com.sonyericsson.trackid.model.LiveItem;
import com.sonyericsson.trackid.musicprovider.MusicProvider;
import com.sonyericsson.trackid.musicstream.MusicStreamPlayer;
import com.sonyericsson.trackid.musicstream.PreviewButton;
import com.sonyericsson.trackid.tracking.Tracking;
import com.sonyericsson.trackid.util.AnimationUtils;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.Res;
import com.sonyericsson.trackid.util.ViewUtils;
import com.sonyericsson.trackid.widget.TrackIdNetworkImageView;
import com.velnenor.trackidcommon.analytics.ApplicationSessionEvents;
import com.velnenor.trackidcommon.font.Font;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.models.Track;
import com.velnenor.trackidcommon.util.Log;

/**
 * Represents one single item in a track items list.
 */
public class TrackItemView extends FrameLayout {

    /**
     * Set by each public bind method and cleared by resetView. While it is null, a click on the
     * row does nothing.
     */
    private Runnable startDetailsRunnable;
    /**
     * Only bindHistoryItem assigns this. It runs once the shrink animation after a trash-bin click
     * has completed.
     */
    private Runnable deleteItemRunnable;
    protected TextView timeStampView;
    private TrackIdNetworkImageView albumArt;
    /**
     * Created on the first bind and kept across later binds. Each bind only resets it.
     */
    private FeedItemTouchHandler feedItemTouchHandler;
    /**
     * resetView sets this back to false at the start of every bind.
     */
    private boolean isDeleteEnabled = false;
    protected View locationContainer;
    protected TextView locationTextView;
    protected TextView rankTextView;
    protected TextView title;
    protected TextView artist;

    public TrackItemView(Context context) {
        super(context);
        // The inflated layout becomes child 0. resetView and expand act on getChildAt(0).
        inflate(context, R.layout.track_list_item, this);
        init();
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private void init() {
        title = (TextView)Find.view(this, R.id.list_item_title);
        artist = (TextView)Find.view(this, R.id.list_item_artist);
        albumArt = (TrackIdNetworkImageView)Find.view(this, R.id.list_item_album_art);
        rankTextView = (TextView)Find.view(this, R.id.list_item_rank);
        locationTextView = (TextView)Find.view(this, R.id.list_item_location);
        timeStampView = (TextView)Find.view(this, R.id.list_item_timestamp);
        locationContainer = Find.view(this, R.id.list_item_location_container);
        Font.setRobotoRegularOn(artist, title, rankTextView);
    }

    /**
     * Binds a LiveItem to this TrackItemView
     *
     * @param liveItem      The liveItem to bind
     * @param animate       If this view should be expanded or not.
     * @param durationTime  The duration in millisecond of the expand animation
     * @param listener      The listener to be notified.
     */
    public void bindLiveItem(LiveItem liveItem, boolean animate, int durationTime, AnimationListenerAdapter listener) {
        // For live items, the timestamp field shows the upper-cased country name. resetView does
        // not clear text, so it survives the bindView call.
        ViewUtils.setTextToUpperCase(timeStampView, liveItem.countryName);
        bindView(liveItem.track);

        // This must come after bindView, because resetView hides the location container.
        locationContainer.setVisibility(View.VISIBLE);
        if (animate) {
            expand(durationTime, listener);
        }
    }

    /**
     * Binds a HistoryItem to this TrackItemView
     *
     * @param historyItem The historyItem to bind
     * @param deletable True if this item should be deletable or not
     */
    public void bindHistoryItem(final HistoryItem historyItem, boolean deletable) {
        bindView(historyItem.getImageLink(), historyItem.getArtistName(), historyItem.getTrackName());
        String timestamp = ViewUtils.getFormattedTimestamp(historyItem.getTimeStampMs());
        ViewUtils.setTextViewText(timeStampView, timestamp);
        // The city stays hidden until the reverse geocoding lookup reports one.
        locationTextView.setVisibility(View.GONE);
        GeoCoding.reversedGeoLookup(historyItem, new GeoCoding.Listener() {
            @Override
            public void onResolved(HistoryItem item, String city) {
                // The city is written only if it is non-empty, the resolved item equals this
                // bind's item, and the view is still attached to a window.
                if (!TextUtils.isEmpty(city)
                        && historyItem.equals(item)
                        && ViewCompat.isAttachedToWindow(TrackItemView.this)) {
                    locationTextView.setVisibility(View.VISIBLE);
                    ViewUtils.setTextViewText(locationTextView, city);
                }
            }
        });
        // This is assigned after bindView, because resetView inside bindView resets it to false.
        isDeleteEnabled = deletable;
        locationContainer.setVisibility(View.VISIBLE);
        // Italic replaces the regular font that resetView put on the timestamp.
        Font.setRobotoRegularItalic(timeStampView, locationTextView);
        startDetailsRunnable = new Runnable() {
            @Override
            public void run() {
                // The analytics index is recorded before the details screen starts.
                logAnalyticsOpenHistoryItem(historyItem);
                Bundle arguments = TrackDetailsArgs.make(historyItem, null);
                // The details screen receives a "slide" flag set to true along with the item
                // arguments.
                arguments.putBoolean("slide", true);
                TrackDetailsActivity.startActivity(getActivity(), arguments);
            }
        };
        deleteItemRunnable = new Runnable() {
            @Override
            public void run() {
                HistoryHolder.getHistory().delete(historyItem);
            }
        };
    }

    /**
     * Binds a Track to this TrackItemView
     *
     * @param track The track to bind
     */
    public void bindView(final Track track) {
        // bindView clears startDetailsRunnable, so it is assigned only after bindView returns.
        bindView(track.getImageLink(), track.artist, track.trackTitle);
        startDetailsRunnable = new Runnable() {
            @Override
            public void run() {
                Bundle arguments = TrackDetailsArgs.make(track, null, null);
                arguments.putBoolean("slide", true);
                TrackDetailsActivity.startActivity(getActivity(), arguments);
            }
        };
    }

    /**
     * Inverts the colors of the view
     */
    public void invertColors() {
        View bgView = Find.view(this, R.id.list_item_details);
        // Nothing in resetView undoes these colours, so they persist through later binds of this
        // view.
        bgView.setBackgroundColor(Res.color(R.color.background_black_no_match));
        artist.setTextColor(Color.WHITE);
        title.setTextColor(Color.WHITE);
    }

    public void setTrackIndex(int trackIndex) {
        rankTextView.setVisibility(View.VISIBLE);
        // The index is shown as given, so 3 is displayed as "3".
        String rating = String.valueOf(trackIndex);
        rankTextView.setText(rating);
    }

    private void bindView(Link imageLink, String trackArtist, String trackTitle) {
        // resetView must run first so that no runnable or flag from the previous item survives.
        // setupTouchHandler must precede resetTouchHandler, which dereferences the handler.
        resetView();
        bindItemDetails(imageLink, trackArtist, trackTitle);
        setupTouchHandler();
        resetTouchHandler();

        View trashBin = Find.view(this, R.id.feed_item_trash_bin_root);
        if (isDeleteEnabled()) {
            trashBin.setVisibility(View.VISIBLE);
        } else {
            trashBin.setVisibility(View.GONE);
        }
    }

    private void resetView() {
        isDeleteEnabled = false;
        deleteItemRunnable = null;
        startDetailsRunnable = null;
        // This stops any running expand animation and restores the fixed row height that an expand
        // may have changed.
        getChildAt(0).clearAnimation();
        getChildAt(0).getLayoutParams().height = (int)Res.dimen(R.dimen.list_item_size);
        rankTextView.setVisibility(View.GONE);
        locationContainer.setVisibility(View.GONE);
        Font.setRobotoRegularOn(timeStampView);
    }

    private void bindItemDetails(Link imageLink, String trackArtist, String trackTitle) {
        // Album art is cleared and reloaded only when the href differs, so rebinding the same
        // track keeps the current image.
        if (isImageLinkDifferentFromCurrentImageLink(imageLink)) {
            resetAlbumArtBitmap();
            loadImage(imageLink);
        }
        ViewUtils.setTextViewText(title, trackTitle);
        ViewUtils.setTextViewText(artist, trackArtist);
    }

    private void expand(int duration, AnimationListenerAdapter listener) {
        // This animates the inflated root over duration milliseconds and notifies the listener.
        ViewUtils.expand(getChildAt(0), duration, listener);
    }

    private void resetAlbumArtBitmap() {
        albumArt.reset();
    }

    private void onTrashBinClicked() {
        // Scale-down and shrink start together, but only the shrink's completion triggers the
        // deletion.
        AnimationUtils.scaleDownListItem(this, null);
        AnimationUtils.shrinkListItem(this, new AnimationUtils.ListItemAnimationListener() {
            @Override
            public void onAnimationCompleted() {
                deleteItem();
            }
        });
    }

    private void deleteItem() {
        // This runnable is null for live and Track binds, so there the trash action removes
        // nothing.
        if (deleteItemRunnable != null) {
            deleteItemRunnable.run();
        }
    }

    protected void loadImage(Link imageLink) {
        albumArt.setImageLink(imageLink, null);
    }

    private boolean isImageLinkDifferentFromCurrentImageLink(Link imageLink) {
        Link previousLink = albumArt.getImageLink();
        // Worked cases: both links null gives false; previous null and new href "a" gives true;
        // previous "a" and new "a" gives false; previous "a" and new null gives true. A previous
        // link with a null href always counts as different.
        return (previousLink != null || (imageLink != null && imageLink.href != null))
                && (previousLink == null
                || previousLink.href == null
                || imageLink == null
                || imageLink.href == null
                || !previousLink.href.equals(imageLink.href));
    }

    private void setupTouchHandler() {
        // The trash bin and listener are captured only on the first bind of this view. Later binds
        // reuse this handler.
        if (feedItemTouchHandler == null) {
            View trashBin = null;
            if (isDeleteEnabled()) {
                trashBin = findViewById(R.id.feed_item_trash_bin);
            }
            final View innerView = findViewById(R.id.list_item_details);
            View safeZone = findViewById(R.id.history_list_safe_zone_view);
            feedItemTouchHandler = new FeedItemTouchHandler(getContext(), innerView, innerView, safeZone, trashBin,
                    new FeedItemTouchHandler.Listener() {
                        @Override
                        public void onViewClicked(View clickableView) {
                            // Only clicks on the inner details view open the track details.
                            if (clickableView == innerView) {
                                startTrackDetails();
                            }
                        }

                        @Override
                        public void onTrashBinClicked() {
                            TrackItemView.this.onTrashBinClicked();
                        }
                    });
            setOnTouchListener(feedItemTouchHandler);
        }
    }

    private void resetTouchHandler() {
        // This is called on every bind, so touch state left over from the previous item does not
        // carry into the new one.
        feedItemTouchHandler.reset();
    }

    protected boolean isDeleteEnabled() {
        return isDeleteEnabled;
    }

    protected void startTrackDetails() {
        if (startDetailsRunnable != null) {
            startDetailsRunnable.run();
        }
    }

    protected Activity getActivity() {
        // This requires the view to have been created with an Activity context. Any other Context
        // makes the cast throw ClassCastException.
        return (Activity)getContext();
    }

    private void logAnalyticsOpenHistoryItem(HistoryItem item) {
        History history = HistoryHolder.getHistory();
        if (item != null) {
            // This is a linear search by equals. If the item is not found, the index ends at
            // history.size(); for example, a history of 5 logs 5.
            int index = 0;
            while (index < history.size()) {
                if (!item.equals(history.get(index))) {
                    index++;
                    continue;
                }
                break;
            }
            ApplicationSessionEvents.getInstance().setHistoryOpenTrackDetailsIndex(index);
        }
    }

    /**
     * Sets up views related to preview audio playback.
     * @param track The data of the current track.
     */
    public void showPreview(Track track) {
        View previewButtonContainer = Find.view(this, R.id.list_item_preview_button);
        // The container is hidden and the button cleared first, so an earlier track's preview is
        // not shown. preparePreviewButton makes it visible again only for a non-empty href.
        previewButtonContainer.setVisibility(View.GONE);

        PreviewButton previewButton = Find.view(previewButtonContainer, R.id.preview_button);
        previewButton.clear();

        preparePreviewButton(track);
    }

    private void preparePreviewButton(final Track track) {
        final PreviewButton previewButton = Find.view(this, R.id.preview_button);
        View previewButtonContainer = Find.view(this, R.id.list_item_preview_button);
        String musicProvider = MusicProvider.getPreviewProvider(track);
        // The preview href comes from whichever provider getPreviewProvider picks for this track.
        final String previewHref = track.getMusicPreviewHref(musicProvider);
        previewButton.activate(previewHref, musicProvider);
        if (!TextUtils.isEmpty(previewHref)) {
            previewButtonContainer.setVisibility(View.VISIBLE);
        }
        previewButtonContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicStreamPlayer musicStreamPlayer = MusicStreamPlayer.getInstance();
                // Clicking toggles the preview: if this href is playing, it pauses; otherwise
                // recording is paused before the preview starts.
                if (musicStreamPlayer.isPlaying(previewHref)) {
                    musicStreamPlayer.pause(previewHref);
                } else {
                    Log.d("release tracking if tracking and start preview");
                    Tracking.pauseRecording();
                    musicStreamPlayer.play(previewHref);
                }
            }
        });
    }
}
