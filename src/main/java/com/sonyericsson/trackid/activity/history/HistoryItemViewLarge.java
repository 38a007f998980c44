/*
 * Large hexagon-shaped history row. It darkens the dominant color for the title only, keeps artist
 * and timestamp in the default color, and limits the album art height to the shape's height.
 * Deleting scales this view away while shrinking the first small row after it. When the scale-down
 * finishes, a static flag is set so the next large row bound slides in. The flag and the default
 * colors are static and shared by all large rows.
 */
package com.sonyericsson.trackid.activity.history;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.color.ColorOffset;
import com.sonyericsson.trackid.history.HistoryItem;
import com.sonyericsson.trackid.util.AnimationUtils;
import com.sonyericsson.trackid.util.Res;
import com.sonyericsson.trackid.util.ViewUtils;
import com.velnenor.trackidcommon.font.Font;
import com.velnenor.trackidcommon.models.Link;

/**
 * {@link HistoryItemView} styled for larger dimensions.
 */
class HistoryItemViewLarge extends HistoryItemView {
    private static final int LARGE_ITEM_ANIMATE_DURATION = 250;

    /**
     * Loaded from resources on first use and shared by every large row.
     */
    private static int defaultTextColor;
    private static int defaultTitleTextColor;

    /**
     * Set when a large row's removal animation completes; the next setHistoryItem call on any
     * large row consumes it.
     */
    private static boolean itemHasBeenDeletedFadeInNextLargeView;

    protected HistoryItemShape historyItemShape;

    /**
     * Creates a new instance.
     *
     * @param context the context
     */
    HistoryItemViewLarge(Context context) {
        super(context, R.layout.history_item);
    }

    @Override
    protected void init() {
        super.init();
        // init runs inside the superclass constructor after inflation; the shape must be found
        // before the widths below are read from it.
        initShape();
        Font.setRobotoRegularBoldOn(title);
        title.setMaxWidth(historyItemShape.getTitleTwoRowsMaxWidth());
        artist.setWidth(historyItemShape.getArtistMaxWidth());
    }

    @Override
    void setHistoryItem(HistoryItem item, boolean supportsDelete) {
        super.setHistoryItem(item, supportsDelete);
        // Runs after the base bind so the slide applies to the freshly filled row.
        slideInViewIfPreviousWasDeleted();
    }

    private void initShape() {
        historyItemShape = (HistoryItemShape)findViewById(R.id.history_item_shape);
        historyItemShape.setShape(HistoryItemShape.Shape.HEXAGON);
    }

    @Override
    protected boolean loadImageIntoTwolayerDiskCache() {
        return true;
    }

    @Override
    protected void setDominantColors(int color) {
        // color is the base color, darken it to use for title color
        int titleColor = ColorOffset.darker(color);
        title.setTextColor(titleColor);

        // Loads the defaults in case this is the first color call on any large row.
        getDefaultDominantColors();

        timestamp.setTextColor(defaultTextColor);
        artist.setTextColor(defaultTextColor);
    }

    @Override
    protected void resetDominantColors() {
        getDefaultDominantColors();

        title.setTextColor(defaultTitleTextColor);
        timestamp.setTextColor(defaultTextColor);
        artist.setTextColor(defaultTextColor);
    }

    private void getDefaultDominantColors() {
        // Zero means not loaded yet, so the resources are read once.
        if (defaultTextColor == 0) {
            defaultTextColor = Res.color(R.color.history_item_large_text);
            defaultTitleTextColor = Res.color(R.color.history_item_large_title_text);
        }
    }

    @Override
    protected void loadImage(Link imageLink) {
        super.loadImage(imageLink);
        // The art's maximum height follows the shape's current height.
        int height = historyItemShape.getHeight();
        albumArt.setMaxHeight(height);
    }

    @Override
    protected void onTrashBinClicked() {
        animateAway();
        // Both animations start together; only this row's animation triggers the delete.
        animateAwayNextSmallHistoryItem();
    }

    private void animateAway() {
        AnimationUtils.scaleDownListItem(this, new AnimationUtils.ListItemAnimationListener() {
            @Override
            public void onAnimationCompleted() {
                // Set before deleteItem, so it is already true when the next large row is bound.
                HistoryItemViewLarge.itemHasBeenDeletedFadeInNextLargeView = true;
                HistoryItemViewLarge.this.deleteItem();
            }
        });
    }

    private void animateAwayNextSmallHistoryItem() {
        AnimationUtils.shrinkListItem(findFirstSmallHistoryItem(), null);
    }

    private View findFirstSmallHistoryItem() {
        View smallHistoryItem = null;
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup)parent;
            int indexOfThis = viewGroup.indexOfChild(this);
            // Scans from this view's own index onward. It returns null if no small row follows or
            // the parent is not a ViewGroup. Example: children [large, small, small] with this at
            // 0 give child 1.
            for (int i = indexOfThis, size = viewGroup.getChildCount(); i < size; i++) {
                View child = viewGroup.getChildAt(i);
                if (child instanceof HistoryItemViewSmall) {
                    smallHistoryItem = child;
                    break;
                }
            }
        }
        return smallHistoryItem;
    }

    private void slideInViewIfPreviousWasDeleted() {
        if (itemHasBeenDeletedFadeInNextLargeView) {
            ViewUtils.animateTranslationY(this, LARGE_ITEM_ANIMATE_DURATION);
            // Cleared so only one bind slides in per deletion.
            itemHasBeenDeletedFadeInNextLargeView = false;
        }
    }
}
