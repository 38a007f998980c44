/*
 * Binds one history entry to a reusable list row. setHistoryItem resets image-derived colors,
 * reloads album art only when its link changes, fills the text labels, and wires one touch handler
 * that opens track details or passes trash-bin taps on. The dominant color comes from the color
 * supplied with the image link, or else from the loaded bitmap; colorPickColorsSet stops the
 * bitmap pick from replacing the supplied color. Subclasses supply the color styling and the
 * delete animation, and call deleteItem to remove the entry from the shared history.
 */
package com.sonyericsson.trackid.activity.history;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.activity.trackdetails.TrackDetailsActivityLauncher;
import com.sonyericsson.trackid.activity.trackdetails.TrackDetailsArgs;
import com.sonyericsson.trackid.color.ColorOffset;
import com.sonyericsson.trackid.color.ColorPicker;
import com.sonyericsson.trackid.history.History;
import com.sonyericsson.trackid.history.HistoryHolder;
import com.sonyericsson.trackid.history.HistoryItem;
import com.sonyericsson.trackid.list.views.trackItemView.FeedItemTouchHandler;
import com.sonyericsson.trackid.location.GeoCoding;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.ViewUtils;
import com.sonyericsson.trackid.widget.TrackIdNetworkImageView;
import com.velnenor.trackidcommon.analytics.ApplicationSessionEvents;
import com.velnenor.trackidcommon.font.Font;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.util.ImageUtil;
import com.velnenor.trackidcommon.util.Log;

/**
 * Reusable history item view.
 */
abstract class HistoryItemView extends FrameLayout {

    protected TextView title;
    protected TextView artist;
    protected TextView timestamp;
    protected TrackIdNetworkImageView albumArt;
    protected TextView location;
    /**
     * Assigned only by the small variant's init; it stays null in the large variant.
     */
    protected View smallHistoryItemTextBackground;

    private boolean supportsDelete;
    /**
     * True once the color supplied with the image link was applied, so the bitmap-derived color is
     * then skipped; it is cleared whenever image attributes are reset.
     */
    private boolean colorPickColorsSet;
    /**
     * Created on the first bind and kept for the view's life, so the trash-bin lookup uses the
     * supportsDelete value of that first bind.
     */
    private FeedItemTouchHandler feedItemTouchHandler;
    private HistoryItem historyItem;

    /**
     * Creates a new instance.
     *
     * @param context the context.
     * @param layout the layout resource id.
     */
    HistoryItemView(Context context, int layout) {
        super(context);
        // Inflation must come first because init finds the child views by id in the inflated
        // layout.
        inflate(context, layout, this);
        init();
    }

    /**
     * Called on every bind. Colors are reset before the details are set, so a color applied while
     * setting details is not wiped; the handler must exist before it is reset.
     */
    void setHistoryItem(HistoryItem item, boolean supportsDelete) {
        this.historyItem = item;
        this.supportsDelete = supportsDelete;

        resetImageRelatedViewAttributes();
        setHistoryItemDetails();
        setupTouchHandler();
        resetTouchHandler();
    }

    protected void init() {
        title = ((TextView)Find.view(this, R.id.list_item_title));
        artist = ((TextView)Find.view(this, R.id.list_item_artist));
        timestamp = ((TextView)Find.view(this, R.id.list_item_timestamp));
        timestamp.setVisibility(View.VISIBLE);
        albumArt = ((TrackIdNetworkImageView)Find.view(this, R.id.list_item_album_art));
        location = ((TextView)Find.view(this, R.id.list_item_location));
        Font.setRobotoLightOn(timestamp, location, artist);
    }

    protected abstract boolean loadImageIntoTwolayerDiskCache();

    protected abstract void setDominantColors(int color);

    protected abstract void resetDominantColors();

    protected abstract void onTrashBinClicked();

    protected void deleteItem() {
        HistoryHolder.getHistory().delete(historyItem);
    }

    private void resetTouchHandler() {
        feedItemTouchHandler.reset();
    }

    private void resetImageRelatedViewAttributes() {
        resetAlbumArtBitmap();
        colorPickColorsSet = false;
        resetDominantColors();
    }

    private void resetAlbumArtBitmap() {
        albumArt.reset();
    }

    private void setHistoryItemDetails() {
        Link imageLink = historyItem.getImageLink();
        // Art and colors are reloaded only when the href changed, so rebinding the same track
        // keeps the loaded image.
        if (isImageLinkDifferentFromCurrentImageLink(imageLink)) {
            resetImageRelatedViewAttributes();
            setServerPickedColor(imageLink);
            loadImage(imageLink);
        }
        setTextLabels();
    }

    private void setTextLabels() {
        String timestamp = ViewUtils.getFormattedTimestamp(historyItem.getTimeStampMs());
        // Hidden up front so a recycled row does not show the previous item's city while the
        // lookup is pending.
        location.setVisibility(View.GONE);
        // The lookup stores the city on the item it was given.
        final HistoryItem item = historyItem;
        GeoCoding.reversedGeoLookup(item, new GeoCoding.Listener() {
            @Override
            public void onResolved() {
                setGeoLocation(item, item.getGeoLocationCity());
            }
        });
        ViewUtils.setTextToUpperCase(this.timestamp, timestamp);
        ViewUtils.setTextToUpperCase(title, historyItem.getTrackName());
        ViewUtils.setTextToUpperCase(artist, historyItem.getArtistName());
    }

    private void setGeoLocation(HistoryItem item, String city) {
        // The callback can arrive after the row was rebound to another item or detached; the item
        // and attachment checks drop such results, and an empty city is never shown.
        if (!TextUtils.isEmpty(city) && item.equals(historyItem) && ViewCompat.isAttachedToWindow(HistoryItemView.this)) {
            location.setVisibility(View.VISIBLE);
            ViewUtils.setTextToUpperCase(location, city);
        }
    }

    protected void loadImage(Link imageLink) {
        TrackIdNetworkImageView.Listener observer = null;
        // A listener is attached only when the link carries no dominant color; the color is then
        // picked from the bitmap once it has loaded.
        if (!Link.containsDominantColor(imageLink)) {
            observer = new TrackIdNetworkImageView.Listener() {
                @Override
                public void onImageLoaded(TrackIdNetworkImageView img) {
                    if (img != null) {
                        Bitmap bitmap = ImageUtil.getBitmapFromImageView(img);
                        setBitmapColorPickColor(bitmap);
                    }
                }
            };
        }
        // The image view picks its own cache; loadImageIntoTwolayerDiskCache() is not asked.
        albumArt.setImageLink(imageLink, observer);
    }

    private boolean isImageLinkDifferentFromCurrentImageLink(Link imageLink) {
        Link previousLink = albumArt.getImageLink();
        // Returns false when neither side has an href, or both hrefs are equal. Example: no
        // previous link and new href "a" gives true; previous "a" and new "a" gives false; a
        // previous link with null href and a null new link gives true.
        return (previousLink != null || (imageLink != null && imageLink.href != null))
                && (previousLink == null || previousLink.href == null || imageLink == null || imageLink.href == null
                        || !previousLink.href.equals(imageLink.href));
    }

    private void setServerPickedColor(Link imageLink) {
        if (Link.containsDominantColor(imageLink)) {
            // Set before applying the color so a later bitmap pick for this image is skipped.
            colorPickColorsSet = true;
            int dominantColor = Color.parseColor(imageLink.dominantColor);
            setDominantColors(dominantColor);
        }
    }

    private void setBitmapColorPickColor(Bitmap bitmap) {
        if (!colorPickColorsSet) {
            // If the picker throws, rgb stays null and the row keeps its reset colors.
            int[] rgb = null;
            try {
                rgb = ColorPicker.getDominantColorRgb(bitmap);
                ColorOffset.darker(rgb);
            } catch (Exception e) {
                Log.w("Color picking failed", e);
            }
            if (rgb != null) {
                int dominantColor = Color.rgb(rgb[0], rgb[1], rgb[2]);
                setDominantColors(dominantColor);
            }
        }
    }

    private void setupTouchHandler() {
        if (feedItemTouchHandler == null) {
            // trashBin stays null when deletion is not supported.
            View trashBin = null;
            if (supportsDelete) {
                trashBin = findViewById(R.id.feed_item_trash_bin);
            }
            final View innerView = findViewById(R.id.list_item_details);
            View safeZone = findViewById(R.id.history_list_safe_zone_view);
            feedItemTouchHandler = new FeedItemTouchHandler(getContext(), innerView, innerView, safeZone, trashBin,
                    new FeedItemTouchHandler.Listener() {
                        @Override
                        public void onViewClicked(View clickableView) {
                            // Only taps on the details area open the track.
                            if (clickableView == innerView) {
                                startTrackDetails();
                            }
                        }

                        @Override
                        public void onTrashBinClicked() {
                            HistoryItemView.this.onTrashBinClicked();
                        }
                    });
            setOnTouchListener(feedItemTouchHandler);
        }
    }

    private void startTrackDetails() {
        logAnalyticsOpenHistoryItem();
        // The row's current title text color is passed along with the item in the details bundle.
        Integer currentDominantColor = ViewUtils.getTextColor(this, R.id.list_item_title);
        Bundle bundle = TrackDetailsArgs.make(historyItem, currentDominantColor);
        TrackDetailsActivityLauncher.startActivity(getActivity(), bundle);
    }

    private void logAnalyticsOpenHistoryItem() {
        History history = HistoryHolder.getHistory();
        if (historyItem != null) {
            int index = 0;
            // Linear search for the item; if it is absent, index ends at history.size(), e.g. 3
            // for a three-item history.
            while (index < history.size() && !historyItem.equals(history.get(index))) {
                index++;
            }
            ApplicationSessionEvents.getInstance().setHistoryOpenTrackDetailsIndex(index);
        }
    }

    private Activity getActivity() {
        // Casts the context, so the view must be created with an Activity context or this throws
        // ClassCastException.
        return (Activity)getContext();
    }

}
