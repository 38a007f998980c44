/*
 * Gives BaseActivity list-activity behaviour. On every content change it finds the ListView with
 * id android.R.id.list, throwing if it is missing, attaches an optional empty view and the item
 * click handler, and posts an empty-state runnable to a Handler. The adapter is remembered, so
 * later content changes put it back on the new ListView. onDestroy clears listView and removes any
 * pending empty-state post.
 */
package com.sonyericsson.trackid.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class BaseListActivity extends BaseActivity {
    protected ListView listView;

    private ListAdapter adapter;

    /**
     * Created with the activity, so it posts to the creating thread's looper.
     */
    private Handler handler = new Handler();

    private boolean initialized = false;

    private Runnable emptyStateUpdater = new EmptyStateRunnable(this);

    private AdapterView.OnItemClickListener itemClickListener = new ItemClickHandler(this);

    /**
     * Default does nothing.
     */
    protected void onPositionChanged(int position) {
        // Must be overridden by subclasses if used
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Afterwards getListView returns null.
        listView = null;
        handler.removeCallbacks(emptyStateUpdater);
        super.onDestroy();
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        View emptyView = findViewById(android.R.id.empty);
        listView = (ListView) findViewById(android.R.id.list);
        // A layout without android.R.id.list fails fast here, from setContentView.
        if (listView == null) {
            throw new RuntimeException(
                    "Your content must have a ListView whose id attribute is "
                            + "'android.R.id.list'");
        }
        if (emptyView != null) {
            listView.setEmptyView(emptyView);
        }
        listView.setOnItemClickListener(itemClickListener);
        // Skipped on the first content change, before any adapter exists; later layouts get the
        // stored adapter again.
        if (initialized) {
            setListAdapter(adapter);
        }
        // Posted rather than run at once, so the empty-state update happens after the current
        // layout pass.
        handler.post(emptyStateUpdater);
        initialized = true;
    }

    public final void setListAdapter(ListAdapter listAdapter) {
        // Locked on the activity so the stored adapter and the one on listView are changed
        // together.
        synchronized (this) {
            adapter = listAdapter;
            listView.setAdapter(listAdapter);
        }
    }

    public final ListView getListView() {
        return listView;
    }

    public final ListAdapter getListAdapter() {
        return adapter;
    }
}
