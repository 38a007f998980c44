/*
 * Turns touch events on one feed row into pressed states, taps and a long-press that slides the
 * row aside to reveal a trash bin. onTouch passes every event to a GestureDetector whose inner
 * listener does hit-testing in screen coordinates, and on lift or cancel it settles the row open
 * or closed. A static field shared by all instances records which row currently has its bin open,
 * so opening or touching one row closes another. Without a trash bin view, the row never opens.
 */
package com.sonyericsson.trackid.components.trackItemView;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.sonyericsson.trackid.util.ViewUtils;

/**
 * Handles the touch events for a item in the special feed, including long press to open trash bin option.
 */
class FeedItemTouchHandler implements View.OnTouchListener {

    /**
     * Drawable state set applied to a background on press; resetBackground later replaces it with
     * an empty set.
     */
    private static final int[] PRESSED_STATE = {
            android.R.attr.state_pressed,
            android.R.attr.state_enabled
    };
    private static final int ANIMATION_DURATION = 200;
    /**
     * Shared by every instance: set by showTrashBin, cleared by hideTrashBin and by reset when it
     * points at this handler.
     */
    private static FeedItemTouchHandler feedItemTouchHandlerWithTrashOpen;
    private final GestureDetector gestureDetector;
    private final Listener listener;
    private final View view;
    private final View clickableView1;
    private final View clickableView2;
    private final View trashBin;

    /*
     * Constructor.
     * @param context The context.
     * @param view view to move when showing or hiding the trash bin.
     * @param clickableView1 First clickable view.
     * @param clickableView2 Second clickable view.
     * @param trashBin The trash bin to show.
     * @param listener The listener to report events to.
     */
    FeedItemTouchHandler(final Context context, final View view, final View clickableView1,
            final View clickableView2, final View trashBin, final Listener listener) {
        this.view = view;
        this.trashBin = trashBin;
        this.clickableView1 = clickableView1;
        this.clickableView2 = clickableView2;
        this.listener = listener;
        // The inner listener reads this handler's fields, so all hit-testing uses the views passed
        // here.
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        final int action = event.getAction() & MotionEvent.ACTION_MASK;

        // When the finger lifts or the gesture is cancelled, pressed states are cleared. The view
        // then settles open or closed, depending on whether it already sits a full bin width to
        // the left or is still opening.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            resetBackground(clickableView1);
            resetBackground(clickableView2);
            resetBackground(trashBin);

            if (isTrashBinVisible() || feedItemTouchHandlerWithTrashOpen == this) {
                showTrashBin();
            } else {
                hideTrashBin();
            }
        }

        // The detector runs after the settle step, so a tap it reports on lift can still close the
        // bin that step just animated open.
        gestureDetector.onTouchEvent(event);
        // Returning true for every event keeps the whole gesture, from ACTION_DOWN on, flowing to
        // this listener and the detector.
        return true;
    }

    /**
     * Reset the state of the item.
     */
    void reset() {
        // Jumps back with no animation, which suits a row being rebound to new data.
        view.setTranslationX(0);
        gestureDetector.setIsLongpressEnabled(true);
        if (feedItemTouchHandlerWithTrashOpen == this) {
            feedItemTouchHandlerWithTrashOpen = null;
        }
    }

    private void resetBackground(final View view) {
        if (view != null) {
            final Drawable background = view.getBackground();
            if (background != null) {
                // An empty state array drops the pressed look set by setPressedState.
                final int[] emptyState = {};
                background.setState(emptyState);
            }
        }
    }

    private void setPressedState(final View view) {
        final Drawable background = view.getBackground();
        if (background != null) {
            background.setState(PRESSED_STATE);
        }
    }

    private boolean isTrashBinVisible() {
        boolean retValue = false;
        if (trashBin != null) {
            final int trashBinWidth = trashBin.getWidth();
            // Example: bin width 120 means a translation of -120 or less counts as open, while -60
            // during the slide still counts as closed.
            if (view.getTranslationX() <= -trashBinWidth) {
                retValue = true;
            }
        }
        return retValue;
    }

    /**
     * With no trash bin this does nothing, so rows without delete stay closed.
     */
    private void showTrashBin() {
        if (trashBin != null) {
            animateTo(-trashBin.getWidth());
            // Long press is switched off while open and switched back on by hideTrashBin and
            // reset.
            gestureDetector.setIsLongpressEnabled(false);
            feedItemTouchHandlerWithTrashOpen = this;
        }
    }

    private void closeTrashBinForOtherFeedItems() {
        // Keeps at most one row open: touching any other row closes the recorded one.
        if (feedItemTouchHandlerWithTrashOpen != null && feedItemTouchHandlerWithTrashOpen != this) {
            feedItemTouchHandlerWithTrashOpen.hideTrashBin();
        }
    }

    private void hideTrashBin() {
        animateTo(0);
        gestureDetector.setIsLongpressEnabled(true);
        feedItemTouchHandlerWithTrashOpen = null;
    }

    private void animateTo(final int x) {
        // Also restores full opacity and clears any listener left on the row's animator.
        view.animate().translationX(x).alpha(1.0f).setDuration(ANIMATION_DURATION).setListener(null);
    }

    /**
     * Interface definition for callbacks to be invoked when a view is clicked.
     */
    interface Listener {

        /*
         * Called when the view has been clicked.
         * @param clickableView the view that was clicked.
         */
        void onViewClicked(View clickableView);

        /**
         * Called when the trash bin has been clicked.
         */
        void onTrashBinClicked();
    }

    /**
     * Custom gesture listener.
     */
    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(final MotionEvent e) {
            // Runs first so a previously opened row starts closing as soon as another row is
            // touched.
            closeTrashBinForOtherFeedItems();

            final PointF point = new PointF();
            // Press on something
            if (isTrashBinVisible()) {
                if (viewContainsPoint(trashBin, e.getRawX(), e.getRawY())) {
                    setPressedState(trashBin);
                    getLocalPoint(trashBin, e.getRawX(), e.getRawY(), point);
                    ViewUtils.setHotspot(trashBin, point);
                }
            } else {
                if (viewContainsPoint(clickableView1, e.getRawX(), e.getRawY())) {
                    setPressedState(clickableView1);
                    getLocalPoint(clickableView1, e.getRawX(), e.getRawY(), point);
                    ViewUtils.setHotspot(clickableView1, point);
                } else if (viewContainsPoint(clickableView2, e.getRawX(), e.getRawY())) {
                    setPressedState(clickableView2);
                    getLocalPoint(clickableView2, e.getRawX(), e.getRawY(), point);
                    ViewUtils.setHotspot(clickableView2, point);
                }
            }

            // The result is not used, because onTouch returns true regardless.
            return false;
        }

        @Override
        public boolean onSingleTapUp(final MotionEvent e) {
            boolean handled = true;
            // Tap between pressing down and lifting finger
            if (isTrashBinVisible()) {
                if (viewContainsPoint(trashBin, e.getRawX(), e.getRawY())) {
                    listener.onTrashBinClicked();
                }
                hideTrashBin();
            } else if (viewContainsPoint(clickableView1, e.getRawX(), e.getRawY())) {
                listener.onViewClicked(clickableView1);
            } else if (viewContainsPoint(clickableView2, e.getRawX(), e.getRawY())) {
                listener.onViewClicked(clickableView2);
            } else {
                handled = false;
            }

            return handled;
        }

        @Override
        public void onLongPress(final MotionEvent e) {
            // Opens only from the closed state, because an open row already has long press
            // disabled.
            if (!isTrashBinVisible()) {
                showTrashBin();
            }
        }

        @Override
        public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX,
                                final float distanceY) {
            // Drags are ignored, so the bin opens only by long press.
            return false;
        }

        /**
         * Compares raw screen coordinates with the view's on-screen rectangle. Example: a view at
         * (10,200) sized 300x80 gives 10..310 by 200..280, and Rect.contains leaves out the right
         * and bottom edges, so (310,210) misses.
         */
        private boolean viewContainsPoint(final View view, final float rawx, final float rawy) {
            boolean contains = false;
            if (view != null) {
                final int[] screenCoords = new int[2];
                view.getLocationOnScreen(screenCoords);
                final int right = screenCoords[0] + view.getWidth();
                final int bottom = screenCoords[1] + view.getHeight();
                final Rect rect = new Rect(screenCoords[0], screenCoords[1], right, bottom);
                contains = rect.contains((int) rawx, (int) rawy);
            }
            return contains;
        }

        private void getLocalPoint(final View view, final float screenX, final float screenY, final PointF outPoint) {
            view.getLocationOnScreen(screenCoordinates);
            // Example: view at (10,200) and touch at (50,230) give the local point (40,30).
            outPoint.set(screenX - screenCoordinates[0], screenY - screenCoordinates[1]);
        }

    }

    /**
     * One static buffer shared by all instances and overwritten on each call to getLocalPoint.
     */
    private static int[] screenCoordinates = new int[2];

}
