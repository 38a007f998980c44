package com.velnenor.trackid.extension.preference;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

/**
 * A gallery that never ends: after the last item comes the first again, in both directions. It
 * shows the items of the adapter it is given over and over, and tells its ScrollListener the
 * position (in the given adapter) of the item that became selected.
 */
public class EndlessGallery extends Gallery {

    /**
     * Told when the selected item changes.
     */
    public interface ScrollListener {
        /**
         * @param selectedPosition position in the adapter given to setAdapter (0 to count - 1)
         */
        void onSelectedItemChanged(int selectedPosition);
    }

    private ScrollListener mScrollListener;
    private SpinnerAdapter mItems;
    /** Position (in the given adapter) of the selected item. */
    private int mSelectedPosition;

    public EndlessGallery(Context context) {
        super(context);
        init();
    }

    public EndlessGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EndlessGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        super.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int count = getItemCount();
                if (count > 0 && position % count != mSelectedPosition) {
                    mSelectedPosition = position % count;
                    if (mScrollListener != null) {
                        mScrollListener.onSelectedItemChanged(mSelectedPosition);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public void setScrollListener(ScrollListener listener) {
        mScrollListener = listener;
    }

    /**
     * Shows the items of the adapter endlessly, starting with its first item.
     */
    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        mItems = adapter;
        mSelectedPosition = 0;
        super.setAdapter(adapter == null ? null : new EndlessAdapter(adapter));
        int count = getItemCount();
        if (count > 0) {
            // Starting in the middle lets the user scroll a long way either way; the start is a
            // multiple of the count, so the first item shows first.
            int middle = Integer.MAX_VALUE / 2;
            setSelection(middle - middle % count);
        }
    }

    private int getItemCount() {
        return mItems == null ? 0 : mItems.getCount();
    }

    /**
     * Repeats the items of the wrapped adapter without end.
     */
    private static final class EndlessAdapter extends BaseAdapter {
        private final SpinnerAdapter mAdapter;

        EndlessAdapter(SpinnerAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public int getCount() {
            return mAdapter.getCount() == 0 ? 0 : Integer.MAX_VALUE;
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position % mAdapter.getCount());
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position % mAdapter.getCount());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return mAdapter.getView(position % mAdapter.getCount(), convertView, parent);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            super.registerDataSetObserver(observer);
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            super.unregisterDataSetObserver(observer);
            mAdapter.unregisterDataSetObserver(observer);
        }
    }
}
