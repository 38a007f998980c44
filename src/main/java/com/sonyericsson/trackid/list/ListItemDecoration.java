/*
 * Decorates the list's rows. getItemOffsets reserves extra space below country selector rows.
 * onDrawOver paints over the finished children: a drop shadow under most cards and a thin divider
 * between neighbouring track items. Both drawables are loaded once per decoration and rebounded
 * for each child on every draw pass, so one instance serves the whole list. Transparent padding
 * rows are skipped when drawing.
 */
package com.sonyericsson.trackid.list;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.list.views.ProviderFooterView;
import com.sonyericsson.trackid.list.views.TransparentView;
import com.sonyericsson.trackid.list.views.ViewType;
import com.sonyericsson.trackid.list.views.trackItemView.TrackItemView;
import com.sonyericsson.trackid.util.Res;
import com.velnenor.trackidcommon.util.Screen;

/**
 * Adds spacing, dividers and drop shadows to list items.
 */
public class ListItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * 8dp converted to pixels once, at construction; it is used only as the bottom offset of the
     * country selector.
     */
    private final int DEFAULT_SPACING = (int)Screen.getPxFromDp(8);
    private final Drawable mDivider = Res.drawable(R.drawable.search_line_divider);
    private final Drawable mGradient = Res.drawable(R.drawable.card_drop_shadow);

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view that is being removed or is not yet bound reports NO_POSITION, so its type is
        // read from its view holder instead of asking the adapter with an invalid index.
        int viewType = position == RecyclerView.NO_POSITION
                ? parent.getChildViewHolder(view).getItemViewType()
                : parent.getAdapter().getItemViewType(position);

        switch (viewType) {
            case ViewType.COUNTRY_SELECTOR:
                outRect.bottom = DEFAULT_SPACING;
                break;
            default:
                break;
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);

        int paddingLeft = parent.getPaddingLeft();
        // This is the right x coordinate of the drawing area, not a padding width; decorations
        // span from the left padding to the width minus the right padding.
        int paddingRight = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();

        View previousChildView = null;
        for (int i = 0; i < childCount; i++) {
            View childView = parent.getChildAt(i);

            // Transparent rows get neither a shadow nor a divider. Because this skip comes before
            // previousChildView is updated, two track items separated by a transparent row still
            // count as neighbours for the divider.
            if (childView instanceof TransparentView) {
                continue;
            }

            float translationY = childView.getTranslationY();
            // Adding the translation makes the decorations follow children that item animations
            // move, instead of staying at their layout positions.
            int translateYInt = (int)translationY;

            if (shouldDrawDropShadow(parent, i)) {
                int gradientTop = childView.getBottom() + translateYInt;
                final int gradientBottom = gradientTop + mGradient.getIntrinsicHeight();
                mGradient.setBounds(paddingLeft, gradientTop, paddingRight, gradientBottom);
                mGradient.draw(canvas);
            }

            // The divider sits on the top edge of a track item whose previous drawn child is also
            // a track item, so a run of three tracks gets two dividers.
            if (previousChildView != null && previousChildView instanceof TrackItemView && childView instanceof TrackItemView) {
                int top = childView.getTop() + translateYInt;
                final int bottom = top + mDivider.getIntrinsicHeight();
                mDivider.setBounds(paddingLeft, top, paddingRight, bottom);
                mDivider.draw(canvas);
            }

            previousChildView = childView;
        }
    }

    private boolean shouldDrawDropShadow(RecyclerView parent, int i) {
        View childView = parent.getChildAt(i);
        int itemCount = parent.getChildCount();
        // No shadow is drawn for a provider footer, nor for a track item whose next child is also
        // a track item, so a run of track items shows one shadow under its last item. The next
        // child is looked up by raw index, so a transparent row after a track item breaks the run.
        return !(childView instanceof ProviderFooterView) && !(childView instanceof TrackItemView && i + 1 <= itemCount && parent.getChildAt(i + 1) instanceof TrackItemView);
    }
}
