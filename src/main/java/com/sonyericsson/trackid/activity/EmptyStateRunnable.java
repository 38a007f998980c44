package com.sonyericsson.trackid.activity;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Posted by {@link BaseListActivity} after its content changes: shows the list's empty view when
 * the list has no adapter or an empty one, and the list otherwise, and hands the list the focus.
 */
class EmptyStateRunnable implements Runnable {
    private final BaseListActivity mActivity;

    EmptyStateRunnable(BaseListActivity activity) {
        mActivity = activity;
    }

    @Override
    public void run() {
        ListView listView = mActivity.getListView();
        if (listView == null) {
            return;
        }
        ListAdapter adapter = mActivity.getListAdapter();
        boolean empty = adapter == null || adapter.isEmpty();
        View emptyView = listView.getEmptyView();
        if (emptyView != null) {
            emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
            listView.setVisibility(empty ? View.GONE : View.VISIBLE);
        }
        listView.focusableViewAvailable(listView);
    }
}
