/*
 * List view that, when measured with no height constraint, becomes tall enough for all adapter
 * rows at a fixed row height taken from the rowHeight attribute.
 */
package com.sonyericsson.trackid.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ListView;

import com.sonyericsson.trackid.R;

public class WrapListView extends ListView
{

    private int itemHeight;

    public WrapListView(Context context)
    {
        super(context);
    }

    public WrapListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.readAttributes(attrs);
    }

    public WrapListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs)
    {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                R.styleable.WrapListView);
        // Only the constructors that take attributes read rowHeight; otherwise it stays 0.
        this.itemHeight = typedArray.getInt(R.styleable.WrapListView_rowHeight, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // A spec of 0 is the unspecified mode with size 0; for 5 items with rowHeight 60, the
        // height becomes 300.
        if (heightMeasureSpec == 0 && getAdapter() != null)
        {

            setMeasuredDimension(getMeasuredWidth(), getAdapter().getCount()
                    * itemHeight);
        }
        else
        {
            // Otherwise the height chosen by ListView is kept.
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
        }

    }
}
