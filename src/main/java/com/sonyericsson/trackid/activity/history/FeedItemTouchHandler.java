package com.sonyericsson.trackid.activity.history;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.sonyericsson.trackid.util.ViewUtils;

/**
 * A helper for handling touch events for the feed items.
 */
class FeedItemTouchHandler implements View.OnTouchListener {

    /**
     * The duration of the animations.
     */
    private static final int ANIMATION_DURATION = 200;

    /**
     * Holds the handler whose trash bin is currently open. Used to close it when another feed item is touched.
     */
    private static FeedItemTouchHandler feedItemTouchHandlerWithTrashOpen;

    /**
     * The feed item view.
     */
    private final View view;

    /**
     * The trash bin view.
     */
    private final View trashBin;

    /**
     * The first clickable view.
     */
    private final View clickableView1;

    /**
     * The second clickable view.
     */
    private final View clickableView2;

    /**
     * The trash bin listener.
     */
    private final Listener listener;

    /**
     * The gesture detector used for getting touch events.
     */
    private final GestureDetector gestureDetector;

    /**
     * Used for local point calculations.
     */
    private static int[] screenCoordinates = new int[2];

    /**
     * The state for pressed buttons.
     */
    private static final int[] PRESSED_STATE = new int[] {
            android.R.attr.state_pressed, android.R.attr.state_enabled
    };

    /**
     * Creates a handler that handles touch events for certain elements in a view.
     * @param context The context used for creating the listener and detector.
     * @param view The view to handle touch for.
     * @param clickableView1 The first clickable view.
     * @param clickableView2 The second clickable view.
     * @param trashBin The trash bin view.
     * @param listener The trash bin listener.
     */
    FeedItemTouchHandler(Context context, View view, View clickableView1,
            View clickableView2, View trashBin, Listener listener) {
        this.view = view;
        this.trashBin = trashBin;
        this.clickableView1 = clickableView1;
        this.clickableView2 = clickableView2;
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public boolean onTouch(View view2, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        // Masking strips the pointer index bits, so an up or cancel on any pointer still matches
        // and the item snaps.
        int actionMasked = action & MotionEvent.ACTION_MASK;
        if (actionMasked == MotionEvent.ACTION_UP
                || actionMasked == MotionEvent.ACTION_CANCEL) {
            resetBackground(clickableView1);
            resetBackground(clickableView2);
            resetBackground(trashBin);
            // On release the item snaps: it stays open if it is shifted left by at least the
            // trash bin width or is still opening, otherwise it slides back to 0.
            if (isTrashBinVisible() || feedItemTouchHandlerWithTrashOpen == this) {
                showTrashBin();
            } else {
                hideTrashBin();
            }
        }
        // Backgrounds are cleared before the detector runs, so a tap that ends here does not leave
        // a view drawn as pressed.
        gestureDetector.onTouchEvent(motionEvent);
        // Always consuming the event keeps the move and up events coming after the down.
        return true;
    }

    /**
     * Resets the view to the initial state.
     */
    void reset() {
        view.setTranslationX(0);
        // The static open handler is cleared here, so a reused view does not stay recorded as the
        // open one.
        gestureDetector.setIsLongpressEnabled(true);
        if (feedItemTouchHandlerWithTrashOpen == this) {
            feedItemTouchHandlerWithTrashOpen = null;
        }
    }

    private void resetBackground(View background) {
        if (background != null) {
            Drawable drawable = background.getBackground();
            if (drawable != null) {
                // An empty state array removes the pressed look set in onDown.
                drawable.setState(new int[] {});
            }
        }
    }

    private void setPressedState(View background) {
        Drawable drawable = background.getBackground();
        if (drawable != null) {
            drawable.setState(PRESSED_STATE);
        }
    }

    /**
     * Checks if the trash bin is visible.
     * @return {@code true} if the trash bin is visible.
     */
    private boolean isTrashBinVisible() {
        boolean retValue = false;
        if (trashBin != null) {
            int trashBinWidth = trashBin.getWidth();

            // If the trash bin has width 0 (for example before layout), a translation of 0 already
            // counts as open.
            if (view.getTranslationX() <= -trashBinWidth) {
                retValue = true;
            }
        }
        return retValue;
    }

    /**
     * Shows the trash bin.
     */
    private void showTrashBin() {
        if (trashBin != null) {
            animateTo(-trashBin.getWidth());
            // Long press stays off while the bin is open and is switched back on in hideTrashBin
            // and reset.
            gestureDetector.setIsLongpressEnabled(false);
            // The static field is shared by all handlers, so at most one item is recorded as open.
            feedItemTouchHandlerWithTrashOpen = this;
        }
    }

    /**
     * Hides all trash bins except for this one.
     */
    private void closeTrashBinForOtherFeedItems() {
        if (feedItemTouchHandlerWithTrashOpen != null
                && feedItemTouchHandlerWithTrashOpen != this) {
            feedItemTouchHandlerWithTrashOpen.hideTrashBin();
        }
    }

    /**
     * Hides the trash bin.
     */
    private void hideTrashBin() {
        // This runs even without a trash bin and clears the shared open handler whichever item it
        // held.
        animateTo(0);
        gestureDetector.setIsLongpressEnabled(true);
        feedItemTouchHandlerWithTrashOpen = null;
    }

    /**
     * Starts the animation.
     * @param x the new x position for the translation.
     */
    private void animateTo(int x) {
        // Passing a null listener drops any listener left on this view's animator by an earlier
        // animation.
        view.animate().translationX(x).alpha(1).setDuration(ANIMATION_DURATION).setListener(null);
    }

    /**
     * A simple on gesture listener for the feed item.
     */
    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            boolean result = true;
            // While the bin is open, every tap closes it, only a tap inside the bin reports a
            // delete, and the clickable views get no clicks.
            if (isTrashBinVisible()) {
                if (viewContainsPoint(trashBin, event.getRawX(), event.getRawY())) {
                    listener.onTrashBinClicked();
                }
                hideTrashBin();
            } else if (viewContainsPoint(clickableView1, event.getRawX(), event.getRawY())) {
                listener.onViewClicked(clickableView1);
            } else if (viewContainsPoint(clickableView2, event.getRawX(), event.getRawY())) {
                listener.onViewClicked(clickableView2);
            } else {
                result = false;
            }
            return result;
        }

        @Override
        public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX,
                float distanceY) {
            // Scrolls are not consumed, so horizontal drags do nothing here.
            return false;
        }

        @Override
        public void onLongPress(MotionEvent event) {
            if (!isTrashBinVisible()) {
                showTrashBin();
            }
        }

        @Override
        public boolean onDown(MotionEvent event) {
            // Another item's open bin is closed before this touch shows any pressed state.
            closeTrashBinForOtherFeedItems();
            // The touch position in view-local coordinates is used as the ripple hotspot.
            PointF point = new PointF();
            if (isTrashBinVisible()) {
                if (viewContainsPoint(trashBin, event.getRawX(), event.getRawY())) {
                    setPressedState(trashBin);
                    getLocalPoint(trashBin, event.getRawX(), event.getRawY(), point);
                    ViewUtils.setHotspot(trashBin, point);
                }
            } else if (viewContainsPoint(clickableView1, event.getRawX(), event.getRawY())) {
                setPressedState(clickableView1);
                getLocalPoint(clickableView1, event.getRawX(), event.getRawY(), point);
                ViewUtils.setHotspot(clickableView1, point);
            } else if (viewContainsPoint(clickableView2, event.getRawX(), event.getRawY())) {
                setPressedState(clickableView2);
                getLocalPoint(clickableView2, event.getRawX(), event.getRawY(), point);
                ViewUtils.setHotspot(clickableView2, point);
            }
            return false;
        }

        /**
         * Checks if a view contains a point.
         * @param v The view to check.
         * @param x The x-coordinate to be checked in raw screen coordinates.
         * @param y The y-coordinate to be checked in raw screen coordinates.
         * @return True if the coordinate is within the view.
         */
        private boolean viewContainsPoint(View v, float x, float y) {
            boolean contains = false;
            if (v != null) {
                // Raw event coordinates are screen coordinates, so the view's on-screen location
                // is the frame to compare in.
                int[] screenCoords = new int[2];
                v.getLocationOnScreen(screenCoords);
                int right = screenCoords[0] + v.getWidth();
                int bottom = screenCoords[1] + v.getHeight();
                Rect rect = new Rect(screenCoords[0], screenCoords[1], right, bottom);
                // Coordinates are truncated. Rect.contains includes the left and top edges but not
                // the right and bottom ones.
                contains = rect.contains((int)x, (int)y);
            }
            return contains;
        }

        /**
         * Gets a point local for the view.
         * @param v The view for which the local coordinate shall be retrieved.
         * @param x The x-coordinate in raw screen coordinates.
         * @param y The y-coordinate in raw screen coordinates.
         * @param localPoint The local point to be calculated.
         */
        private void getLocalPoint(View v, float x, float y, PointF localPoint) {
            // This reuses the static array shared by all handlers, and the result is read at once.
            v.getLocationOnScreen(screenCoordinates);
            localPoint.set(x - screenCoordinates[0], y - screenCoordinates[1]);
        }
    }

    /**
     * Listener for the trash bin.
     */
    interface Listener {

        /**
         * Called when the argument view is clicked.
         * @param clickedView The view that is clicked.
         */
        void onViewClicked(View clickedView);

        /**
         * Called when the trash bin is clicked.
         */
        void onTrashBinClicked();
    }
}
