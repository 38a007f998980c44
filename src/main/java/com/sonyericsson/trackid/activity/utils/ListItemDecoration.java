/*
 * Decorates RecyclerView rows. It adds vertical gaps around ad cards and below the country
 * selector. It then draws over the laid-out children: a drop-shadow gradient under rows and a thin
 * divider between two track rows that follow each other. The gap and both drawables are loaded
 * once in the constructor and reused on every layout and draw pass.
 */
package com.sonyericsson.trackid.activity.utils;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.components.cards.AdCard;
import com.sonyericsson.trackid.components.cards.CountrySelectorView;
import com.sonyericsson.trackid.components.cards.TransparentPadding;
import com.sonyericsson.trackid.components.cards.trackItemView.TrackItemView;
import com.sonyericsson.trackid.util.Res;
import com.velnenor.trackidcommon.util.Screen;

public class ListItemDecoration extends RecyclerView.ItemDecoration {

    private final int mVerticalSpaceHeight;
    private final Drawable divider;
    private final Drawable gradient;

    public ListItemDecoration() {
        // Gap in pixels, converted from 8dp. It is used above and below ads and below the country
        // selector.
        mVerticalSpaceHeight = (int)Screen.getPxFromDp(8);
        divider = Res.drawable(R.drawable.search_line_divider);
        gradient = Res.drawable(R.drawable.card_drop_shadow);
    }

    /**
     * Ad cards get the gap on both sides and the country selector only below. Every other view
     * leaves outRect as it was handed in, so this adds no extra space for it.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (view instanceof AdCard) {
            outRect.top = mVerticalSpaceHeight;
            outRect.bottom = mVerticalSpaceHeight;
        } else if (view instanceof CountrySelectorView) {
            outRect.bottom = mVerticalSpaceHeight;
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);

        // Holds the last child that is not padding, so a TransparentPadding between two track rows
        // does not stop the divider.
        View previousChild = null;
        // Both drawables span the list's inner width, between its left and right padding.
        final int dividerLeft = parent.getPaddingLeft();
        final int dividerRight = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            // Padding rows get neither gradient nor divider, and they never become previousChild.
            if (child instanceof TransparentPadding) {
                continue;
            }

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();
            boolean endViewIsNotTrackItemView = !(child instanceof TrackItemView);
            // For the last child, index i + 1 is past the end, so getChildAt finds no view there
            // and the child counts as not followed by a track row.
            boolean nextViewIsTrackItemView = (i + 1 <= childCount) && parent.getChildAt(i + 1) instanceof TrackItemView;

            // draw gradient, except if between two TrackItemViews
            if (endViewIsNotTrackItemView || !nextViewIsTrackItemView) {
                // The shadow hangs just below the child. A child whose bottom is 300 with a
                // 6px-tall shadow gets bounds from 300 to 306.
                final int dividerTop = child.getBottom();
                final int dividerBottom = dividerTop + gradient.getIntrinsicHeight();
                gradient.setBounds(dividerLeft, dividerTop, dividerRight, dividerBottom);
                gradient.draw(canvas);
            }

            // draw divider if between two TrackItemViews
            if (previousChild != null
                    && previousChild instanceof TrackItemView
                    && child instanceof TrackItemView) {
                // The divider sits at the top edge of the lower track row, shifted down by that
                // row's bottom margin.
                final int dividerTop = child.getTop() + params.bottomMargin;
                final int dividerBottom = dividerTop + divider.getIntrinsicHeight();
                divider.setBounds(dividerLeft, dividerTop, dividerRight, dividerBottom);
                divider.draw(canvas);
            }

            previousChild = child;
        }
    }
}
