package com.sonyericsson.trackid.flux.ui.components;

import com.velnenor.trackidcommon.util.Log;

/**
 * Class that contains all the required variables to save the state of the fragment bar
 */
public class FluxFragmentBarState {
    /**
     * Package-private fields written by FluxFragmentBar.getState and read back by restoreState. No
     * checks are made on them.
     */
    boolean mIsShowing;
    float mStatusBarAlpha;
    float mTitleBarAlpha;
    float mOffset;
    float mScrollLimit;
    int mRecyclerViewOffsetHeight;

    /**
     * Debug log function.
     */
    public void log() {
        // Debug output only. It does not change the state.
        Log.d("mIsShowing: " + mIsShowing);
        Log.d("mStatusBarAlpha: " + mStatusBarAlpha);
        Log.d("mTitleBarAlpha: " + mTitleBarAlpha);
        Log.d("mOffset: " + mOffset);
        Log.d("mScrollLimit: " + mScrollLimit);
        Log.d("mRecyclerViewOffsetHeight: " + mRecyclerViewOffsetHeight);
    }

}
