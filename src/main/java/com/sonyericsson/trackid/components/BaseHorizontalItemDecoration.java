package com.sonyericsson.trackid.components;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.util.Res;

/**
 * Draws a horizontal divider line below each item that the subclass decorates, and makes room
 * for it.
 */
public abstract class BaseHorizontalItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider = Res.drawable(R.drawable.search_line_divider);

    /**
     * Tells if a divider goes below the view.
     *
     * @param visibleView a child view of the list.
     * @param parent the list.
     * @return true to draw a divider below the view.
     */
    public abstract boolean isDecorated(View visibleView, RecyclerView parent);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
            RecyclerView.State state) {
        outRect.set(0, 0, 0, isDecorated(view, parent) ? mDivider.getIntrinsicHeight() : 0);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isDecorated(child, parent)) {
                // Follows the child while it is animated.
                int top = child.getBottom() + (int) child.getTranslationY();
                mDivider.setBounds(left, top, right, top + mDivider.getIntrinsicHeight());
                mDivider.draw(canvas);
            }
        }
    }
}
