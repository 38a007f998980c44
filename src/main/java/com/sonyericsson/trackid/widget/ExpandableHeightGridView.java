/*
 * Sizes the grid in one of two ways. When expanded, it grows to fit all its content. Otherwise it
 * shows a fixed number of rows of square cells, derived from its measured width, column count and
 * spacing. The row count comes from the nbrOfRows attribute or from setNbrOfRows, and the cell
 * size computed during measuring is what getColumnWidth and getColumnHeight report.
 */
package com.sonyericsson.trackid.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.GridView;

import com.sonyericsson.trackid.R;

import java.lang.reflect.Field;

/**
 * Class handling a GridView which can be expanded and is also aware of
 * column width and column height.
 */
public class ExpandableHeightGridView extends GridView {

    private boolean mExpanded = false;
    private int mColumnWidth = 0;
    private int mColumnHeight = 0;
    /**
     * setNbrOfRows only accepts positive values, but the XML attribute is stored without that
     * check.
     */
    private int mNbrOfRows = 1;

    public ExpandableHeightGridView(Context context) {
        super(context);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        extractNbrOfRows(context, attrs);
    }

    public ExpandableHeightGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        extractNbrOfRows(context, attrs);
    }

    private void extractNbrOfRows(Context context, AttributeSet attrs) {
        if (context != null) {
            // Reads nbrOfRows from the ExpandableTextView styleable, defaulting to 1, and recycles
            // the array once read.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable
                    .ExpandableTextView, 0, 0);
            if (typedArray != null) {
                mNbrOfRows = typedArray.getInteger(R.styleable.ExpandableTextView_nbrOfRows, 1);
                typedArray.recycle();
            }
        }
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public void setExpanded(boolean expanded) {
        this.mExpanded = expanded;
    }

    /**
     * Returns the width computed by the last non-expanded measure rather than GridView's own
     * value, so it is 0 until such a measure has run.
     */
    @Override
    public int getColumnWidth() {
        return mColumnWidth;
    }

    public int getColumnHeight() {
        return mColumnHeight;
    }

    public int getNbrOfRows() {
        return mNbrOfRows;
    }

    public void setNbrOfRows(int nbrOfRows) {
        if (nbrOfRows > 0) {
            this.mNbrOfRows = nbrOfRows;
        }
        // Layout is requested even when a non-positive value was ignored.
        requestLayout();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isExpanded()) {
            // An AT_MOST spec with a large size lets the grid measure its full content height
            // instead of being limited to the parent's height.
            int expandSpec = MeasureSpec.makeMeasureSpec(0xFFFFFF,
                    MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
            android.view.ViewGroup.LayoutParams params = getLayoutParams();
            // Writing the measured height into the layout params keeps the expanded height on
            // later layouts.
            params.height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int viewWidth = getMeasuredWidth();
            int columnWidth = viewWidth;

            int horizontalSpacing;
            int verticalSpacing;
            // Newer platforms expose spacing getters; older ones use reflection and fall back to
            // one dimension resource for both spacings if that fails.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                horizontalSpacing = getHorizontalSpacing();
                verticalSpacing = getVerticalSpacing();
            } else {
                try {
                    Field mHorizontalSpacing = getClass().getDeclaredField("mHorizontalSpacing");
                    mHorizontalSpacing.setAccessible(true);
                    horizontalSpacing = mHorizontalSpacing.getInt(this);

                    Field mVerticalSpacing = getClass().getDeclaredField("mVerticalSpacing");
                    mVerticalSpacing.setAccessible(true);
                    verticalSpacing = mVerticalSpacing.getInt(this);
                } catch (Exception e) {
                    horizontalSpacing = getResources()
                            .getDimensionPixelSize(R.dimen.expandable_grid_spacing);
                    verticalSpacing = horizontalSpacing;
                }
            }
            int nbrOfColumns = getNumColumns();
            if (nbrOfColumns > 1) {
                // Example: width 1000, 3 columns and spacing 20 give (1000 - 2*20) / 3 = 320.
                columnWidth = (columnWidth - (nbrOfColumns - 1) * horizontalSpacing) / nbrOfColumns;
            }
            // Cells are square, so 2 rows of 320 with spacing 20 give 2*320 + 20 = 660.
            int height = mNbrOfRows * columnWidth + (mNbrOfRows - 1) * verticalSpacing;

            setMeasuredDimension(widthMeasureSpec, height);
            mColumnWidth = columnWidth;
            mColumnHeight = mColumnWidth;
        }
    }
}
