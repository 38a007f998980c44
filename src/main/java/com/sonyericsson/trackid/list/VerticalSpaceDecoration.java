package com.sonyericsson.trackid.list;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Adds space between two items in the RecyclerView for a vertical list.
 */
public class VerticalSpaceDecoration extends RecyclerView.ItemDecoration {

    private int mVerticalSpacing;

    /**
     * Creates an instance of the vertical item decoration.
     * Spaces are divided to half. Use the value you want space between the items.
     * @param verticalSpacePx the desired vertical space between items
     */
    public VerticalSpaceDecoration(float verticalSpacePx) {
        // Halved and truncated to an int. For example, 9.0 gives 4 px per side, so 8 px between
        // items.
        mVerticalSpacing = (int) (verticalSpacePx / 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Sets only top and bottom padding; left and right padding become 0. Clipping is off so
        // items can scroll through the padding.
        if (parent.getPaddingTop() != mVerticalSpacing) {
            parent.setPadding(0, mVerticalSpacing, 0, mVerticalSpacing);
            parent.setClipToPadding(false);
        }
        outRect.top = mVerticalSpacing;
        outRect.bottom = mVerticalSpacing;
    }
}
