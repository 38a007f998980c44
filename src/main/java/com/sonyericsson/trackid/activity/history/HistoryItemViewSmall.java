/*
 * Compact history row. A dominant color is darkened, then lightened, for the text background
 * behind white text; reset restores the placeholder background. Deleting scales and shrinks the
 * row together and removes the entry when the shrink finishes.
 */
package com.sonyericsson.trackid.activity.history;

import android.content.Context;
import android.graphics.Color;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.color.ColorOffset;
import com.sonyericsson.trackid.util.AnimationUtils;
import com.sonyericsson.trackid.util.Res;
import com.velnenor.trackidcommon.font.Font;

/**
 * {@link HistoryItemView} styled for smaller dimensions.
 */
class HistoryItemViewSmall extends HistoryItemView {

    /**
     * Creates a new instance.
     *
     * @param context the context
     */
    HistoryItemViewSmall(Context context) {
        super(context, R.layout.list_item_content);
    }

    @Override
    protected void init() {
        super.init();
        // Only this variant assigns the shared background field, which both color methods below
        // use.
        smallHistoryItemTextBackground = findViewById(R.id.list_item_text_background);
        Font.setRobotoRegularOn(title);
    }

    @Override
    protected boolean loadImageIntoTwolayerDiskCache() {
        return false;
    }

    @Override
    protected void setDominantColors(int color) {
        int baseColor = ColorOffset.darker(color);
        // Darkened first, then lightened by 0.2, giving the background shade.
        int backgroundColor = ColorOffset.lighter(baseColor, 0.2);

        smallHistoryItemTextBackground.setBackgroundColor(backgroundColor);
        timestamp.setTextColor(Color.WHITE);
        artist.setTextColor(Color.WHITE);
        title.setTextColor(Color.WHITE);
    }

    @Override
    protected void resetDominantColors() {
        // Only the background is reset; text colors keep whatever was last set.
        int color = Res.color(R.color.album_art_placeholder);
        smallHistoryItemTextBackground.setBackgroundColor(color);
    }

    @Override
    protected void onTrashBinClicked() {
        AnimationUtils.scaleDownListItem(this, null);
        // Deletion waits for the shrink callback; the scale-down has no listener.
        AnimationUtils.shrinkListItem(this, new AnimationUtils.ListItemAnimationListener() {
            @Override
            public void onAnimationCompleted() {
                deleteItem();
            }
        });
    }

}
