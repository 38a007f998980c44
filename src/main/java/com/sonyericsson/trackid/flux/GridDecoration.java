/*
 * Spaces RecyclerView items by giving each item half the gap on every side and padding the list by
 * the same half, so gaps between items and at the edges both equal the full value.
 */
package com.sonyericsson.trackid.flux;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridDecoration extends RecyclerView.ItemDecoration {
    private int mVSpace;
    private int mHSpace;

    public GridDecoration(float horizontal, float vertical) {
        // The float is truncated before halving, so 15.8 gives 7.
        mHSpace = (int) horizontal / 2;
        mVSpace = (int) vertical / 2;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getPaddingLeft() != mHSpace) {
            parent.setPadding(mHSpace, mVSpace, mHSpace, mVSpace);
            parent.setClipToPadding(false);
        }

        outRect.top = mVSpace;
        outRect.bottom = mVSpace;
        outRect.left = mHSpace;
        outRect.right = mHSpace;
    }
}
