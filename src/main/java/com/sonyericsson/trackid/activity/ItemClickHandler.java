package com.sonyericsson.trackid.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * Click listener of the list of a {@link BaseListActivity}: a click on an item hands its position
 * to the activity.
 */
class ItemClickHandler implements AdapterView.OnItemClickListener {
    private final BaseListActivity mActivity;

    ItemClickHandler(BaseListActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mActivity.onPositionChanged(position);
    }
}
