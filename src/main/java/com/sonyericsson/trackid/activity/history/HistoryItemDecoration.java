package com.sonyericsson.trackid.activity.history;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.util.Res;

/**
 * Draws a divider line on the top edge of every history item except the first. It adds no
 * offsets, so the list keeps the summed height of its items.
 */
public class HistoryItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider = Res.drawable(R.drawable.search_line_divider);

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Follows the child's translation so the line moves with it during item animations.
            int top = child.getTop() + (int) child.getTranslationY();
            mDivider.setBounds(left, top, right, top + mDivider.getIntrinsicHeight());
            mDivider.draw(canvas);
        }
    }
}
