package com.sonyericsson.trackid.components;

import android.view.View;

/**
 * A {@link View.OnLayoutChangeListener} that calls {@link #onChange()} only when the bounds of
 * the view really changed.
 */
public abstract class LayoutChangeListenerAdapter implements View.OnLayoutChangeListener {

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
            onChange();
        }
    }

    /**
     * Called after a layout that changed the bounds of the view.
     */
    public abstract void onChange();
}
