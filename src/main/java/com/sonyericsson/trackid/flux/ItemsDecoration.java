/*
 * Draws a line divider across the top of each flux item whose data sets "topDivider", choosing a
 * drawable that contrasts with the item's color scheme. It adds no item offsets, so the line is
 * painted over the item's top edge rather than in a gap.
 */
package com.sonyericsson.trackid.flux;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.flux.data.ViewData;
import com.sonyericsson.trackid.flux.json.PageConfig;
import com.sonyericsson.trackid.util.Res;

import org.json.JSONObject;

class ItemsDecoration extends RecyclerView.ItemDecoration {
    private final Drawable mDividerLight;
    private final Drawable mDividerDark;
    private PageConfig mPageConfig;

    ItemsDecoration(PageConfig pageConfig) {
        mPageConfig = pageConfig;
        mDividerDark = Res.drawable(R.drawable.search_line_divider);
        mDividerLight = Res.drawable(R.drawable.flux_line_divider_light);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            int adapterPosition = parent.getChildAdapterPosition(child);
            // Children with no adapter position, such as ones being removed, are skipped. The
            // adapter must be a FluxAdapter for the cast below.
            if (adapterPosition >= 0) {
                FluxAdapter adapter = (FluxAdapter) parent.getAdapter();
                ViewData item = adapter.getData(adapterPosition);

                if (item != null && item.data != null) {
                    JSONObject data = item.data;
                    if (data.optBoolean("topDivider", false)) {
                        // Adding translationY keeps the line on the item while it animates. The
                        // line spans the width between the parent's paddings.
                        int top = (int) child.getTranslationY() + child.getTop();
                        Drawable divider = getDivider(data);
                        int bottom = top + divider.getIntrinsicHeight();
                        divider.setBounds(left, top, right, bottom);
                        divider.draw(c);
                    }
                }
            }
        }
    }

    /**
     * A light scheme gets the darker search divider, and a dark scheme gets the light one.
     */
    private Drawable getDivider(JSONObject data) {
        return isLight(data) ? mDividerDark : mDividerLight;
    }

    /**
     * The page config sets the default, which is light when it is absent. A non-empty item
     * "colorScheme" overrides it, and any value except "dark" counts as light.
     */
    private boolean isLight(JSONObject data) {
        boolean isLight = mPageConfig == null || mPageConfig.isLight();
        String scheme = data.optString("colorScheme");
        if (!TextUtils.isEmpty(scheme)) {
            isLight = !"dark".equals(scheme);
        }
        return isLight;
    }
}
