package com.sonyericsson.trackid.components.trackItemView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.activity.trackdetails.TrackDetailsActivity;
import com.sonyericsson.trackid.activity.trackdetails.TrackDetailsArgs;
import com.sonyericsson.trackid.util.AnimationUtils;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.Res;
import com.sonyericsson.trackid.util.ViewUtils;
import com.sonyericsson.trackid.widget.TrackIdNetworkImageView;
import com.velnenor.trackidcommon.font.Font;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.models.Track;

/**
 * TrackItemView is a simple track list view item.
 */

public class TrackItemView extends FrameLayout {

    protected TextView title;
    protected TextView artist;
    private TrackIdNetworkImageView albumArt;
    protected TextView rankTextView;
    protected TextView locationTextView;
    protected TextView timeStampView;
    protected Track track;

    private FeedItemTouchHandler feedItemTouchHandler;

    /**
     * Constructor.
     * @param context The context to use.
     */
    public TrackItemView(final Context context) {
        super(context);

        // Inflates the item layout into this frame. init() must follow, because it looks up the
        // inflated child views.
        inflate(context, R.layout.track_list_item, this);
        init();

        // Fills the parent's width, with the height wrapped to content.
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Bind a item view with a specific track.
     *
     * @param item the model of the view.
     */
    public void bindView(final Track item) {
        track = item;
        bindView();
    }

    /**
     * Change the item's background to black and text color to white.
     */
    public void invertColors() {
        final View root = Find.view(this, R.id.list_item_details);
        root.setBackgroundColor(Res.color(R.color.background_black_no_match));

        artist.setTextColor(Color.WHITE);
        title.setTextColor(Color.WHITE);
    }

    /**
     * Set the track index of the item.
     * e.g. 3 -> This track will appear here as 3rd track.
     * @param trackIndex The index of the track.
     */
    public void setTrackIndex(final int trackIndex) {
        rankTextView.setVisibility(VISIBLE);
        final String rating = String.valueOf(trackIndex);
        rankTextView.setText(rating);
    }

    /**
     * Bind the view.
     */
    protected void bindView() {
        // Album art is reset on every bind before the details are bound. The handler is reset on
        // every rebind, so a recycled view starts with its bin closed.
        resetImageRelatedViewAttributes();
        bindItemDetails();
        setupTouchHandler();
        resetTouchHandler();

        // The trash bin root is hidden whenever deletion is disabled for the bound item.
        final View deleteTrashCan = Find.view(this, R.id.feed_item_trash_bin_root);
        if (isDeleteEnabled()) {
            deleteTrashCan.setVisibility(VISIBLE);
        } else {
            deleteTrashCan.setVisibility(GONE);
        }
    }

    /**
     * Bind the item details.
     */
    protected void bindItemDetails() {
        final Link imageLink = getImageLink();
        // Only reloads when the href changes, so rebinding the same image does not reload it.
        if (isImageLinkDifferentFromCurrentImageLink(imageLink)) {
            resetImageRelatedViewAttributes();
            loadImage(imageLink);
        }
        ViewUtils.setTextViewText(title, getTrackName());
        ViewUtils.setTextViewText(artist, getArtistName());
    }

    /**
     * Called on when trash bin option of this item clicked.
     */
    protected void onTrashBinClicked() {
        // Scale-down runs without a listener. Deletion waits for the shrink animation to complete.
        AnimationUtils.scaleDownListItem(this, null);
        AnimationUtils.shrinkListItem(this, new AnimationUtils.ListItemAnimationListener() {

            @Override
            public void onAnimationCompleted() {
                deleteItem();
            }
        });
    }

    /**
     * Initialize the view.
     */
    protected void init() {
        title = Find.view(this, R.id.list_item_title);
        artist = Find.view(this, R.id.list_item_artist);
        albumArt = Find.view(this, R.id.list_item_album_art);
        rankTextView = Find.view(this, R.id.list_item_rank);
        locationTextView = Find.view(this, R.id.list_item_location);
        timeStampView = Find.view(this, R.id.list_item_timestamp);

        Font.setRobotoRegularOn(artist, title, rankTextView);
    }

    /**
     * Reset touch handler effects.
     */
    private void resetTouchHandler() {
        // Relies on setupTouchHandler having run first. Otherwise feedItemTouchHandler is null.
        feedItemTouchHandler.reset();
    }

    /**
     * Reset the view and image related view attributes.
     */
    private void resetImageRelatedViewAttributes() {
        resetAlbumArtBitmap();
    }

    /**
     * Reset album art bitmap of this view.
     */
    private void resetAlbumArtBitmap() {
        albumArt.reset();
    }

    protected Link getImageLink() {
        return track.getImageLink();
    }

    protected String getTrackName() {
        return track.trackTitle;
    }

    protected String getArtistName() {
        return track.artist;
    }

    /**
     * Called when the item is to be deleted after its trash bin has been clicked.
     */
    protected void deleteItem() {
        // Default no operation.
    }

    protected boolean isDeleteEnabled() {
        return false;
    }

    /**
     * Called in order to start track details activity.
     */
    protected void startTrackDetails() {
        final Bundle args = TrackDetailsArgs.make(track, null, null);
        args.putBoolean("slide", true);
        TrackDetailsActivity.startActivity(getActivity(), args);
    }

    protected Activity getActivity() {
        // Requires an Activity context. Any other context throws ClassCastException.
        return (Activity) getContext();
    }

    protected void loadImage(final Link imageLink) {
        albumArt.setImageLink(imageLink, null);
    }

    /**
     * Compares the href of the current image link with the href of the new one.
     *
     * @param newImageLink the newest image link.
     * @return false if the two image links are the same, true otherwise.
     */
    private boolean isImageLinkDifferentFromCurrentImageLink(final Link newImageLink) {
        final Link currentImageLink = albumArt.getImageLink();
        // Examples: current null and new href "a" gives true. Current "a" and new "a" gives false.
        // Current "a" and new null gives true. Both null gives false.
        return (currentImageLink != null || newImageLink != null && newImageLink.href != null) &&
                (
                        currentImageLink == null
                                || currentImageLink.href == null
                                || newImageLink == null
                                || newImageLink.href == null
                                || !currentImageLink.href.equals(newImageLink.href));
    }

    /**
     * Setup touch handler for the view.
     */
    private void setupTouchHandler() {
        // Created once per view and reused on later binds. The trash bin is passed only if
        // deletion was enabled at the first bind, so later changes to isDeleteEnabled do not reach
        // the handler.
        if (feedItemTouchHandler == null) {
            View trashBin = null;
            if (isDeleteEnabled()) {
                trashBin = findViewById(R.id.feed_item_trash_bin);
            }
            final View innerView = findViewById(R.id.list_item_details);
            final View safeZone = findViewById(R.id.history_list_safe_zone_view);

            // The details view is both the view that slides and the first clickable view. The safe
            // zone is the second clickable view, but the listener ignores clicks on it.
            feedItemTouchHandler = new FeedItemTouchHandler(
                    getContext(),
                    innerView,
                    innerView,
                    safeZone,
                    trashBin,
                    new FeedItemTouchHandler.Listener() {

                        @Override
                        public void onViewClicked(final View clickableView) {
                            // Only taps on the details view open track details.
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

}
