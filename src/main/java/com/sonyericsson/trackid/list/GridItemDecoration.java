package com.sonyericsson.trackid.list;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Intended for use with the GridLayoutManager
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {

    private int mHorizontalSpacing;
    private int mVerticalSpacing;

    /**
     * Creates an instance of the grid item decoration.
     * Spaces are divided to half. Use the value you want space between the items.
     * @param horizontalSpacePx the desired horizontal space between items
     * @param verticalSpacePx the desired vertical space between items
     */
    public GridItemDecoration(int horizontalSpacePx, int verticalSpacePx) {
        // Each item gets half the spacing on every side, so two neighbours add up to the full
        // spacing. For example, 16 px gives 8 px per side and 16 px between items.
        mHorizontalSpacing = horizontalSpacePx / 2;
        mVerticalSpacing = verticalSpacePx /2;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The parent's padding supplies the outer half, so the edges also get the full spacing.
        // The check avoids resetting the padding for every item. Clipping is turned off so items
        // can scroll through the padding.
        if (parent.getPaddingLeft() != mHorizontalSpacing) {
            parent.setPadding(mHorizontalSpacing, mVerticalSpacing, mHorizontalSpacing, mVerticalSpacing);
            parent.setClipToPadding(false);
        }
        outRect.top = mVerticalSpacing;
        outRect.bottom = mVerticalSpacing;
        outRect.left = mHorizontalSpacing;
        outRect.right = mHorizontalSpacing;
    }
}
