/*
 * Expandable list that, when measured with no height constraint, sizes itself to fit every group
 * row plus the child rows of expanded groups, using fixed row heights read from layout attributes.
 */
package com.sonyericsson.trackid.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

import com.sonyericsson.trackid.R;

public class WrapExpandableListView extends ExpandableListView{

    private int groupHeight;
    private int childHeight;

    public WrapExpandableListView(Context context)
    {
        super(context);
    }

    public WrapExpandableListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        readAttributes(attrs);
    }

    public WrapExpandableListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs)
    {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.WrapListView);
        // Heights are read as plain integers that default to 0, so the one-argument constructor
        // leaves both at 0 and yields a measured height of 0.
        this.groupHeight = typedArray.getInt(R.styleable.WrapListView_wrapGroupHeight, 0);
        this.childHeight = typedArray.getInt(R.styleable.WrapListView_rowHeight, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // A spec of exactly 0 is the unspecified mode with size 0, meaning the parent sets no
        // height limit.
        if (heightMeasureSpec == 0 && getExpandableListAdapter() != null)
        {
            int totalCount = 0;
            int groupCount = getExpandableListAdapter().getGroupCount();

            for(int i=0;i<groupCount;i++) {
                if(isGroupExpanded(i)) {
                    totalCount += getExpandableListAdapter().getChildrenCount(i);
                }
            }

            int measuredWidth = getMeasuredWidth();
            int totalGroupHeight = groupCount * groupHeight;

            // For 3 groups of height 50, with one expanded group of 4 children of height 40, the
            // height is 4*40 + 3*50 = 310.
            setMeasuredDimension(measuredWidth, (totalCount * childHeight) + totalGroupHeight);
        }

    }
}
