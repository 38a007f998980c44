package com.sonyericsson.trackid.components.cards.trackItemView;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.sonyericsson.trackid.util.ViewUtils;

/**
 * Class that handles touch events on a feed item.
 */
class FeedItemTouchHandler implements View.OnTouchListener {
    private static final int ANIMATION_DURATION = 200;

    /**
     * Shared by every handler, so at most one feed item keeps its trash bin open at a time.
     */
    private static FeedItemTouchHandler feedItemTouchHandlerWithTrashOpen;

    private static final int[] PRESSED_STATE = {
            android.R.attr.state_pressed, android.R.attr.state_enabled
    };

    /**
     * Scratch buffer reused by all instances, so it relies on touch events arriving on a single
     * thread.
     */
    private static int[] screenCoordinates = new int[2];

    private final View view;
    private final View clickableView1;
    private final View clickableView2;
    private final View trashBin;
    private final GestureDetector gestureDetector;
    private final Listener listener;

    interface Listener {
        void onViewClicked(View clickedView);

        void onTrashBinClicked();
    }

    /**
     * Constructor.
     * @param context Context to gain access to system services and so on.
     * @param moveView The view to treat as movable. This view will be used
     *                 for animations.
     * @param clickableView1 First clickable area on the View.
     * @param clickableView2 Second clickable area on the View.
     * @param trashBin Trash bin for the View.
     * @param listener Listener that gets called when the View is clicked.
     */
    FeedItemTouchHandler(Context context, View moveView, View clickableView1,
                         View clickableView2, View trashBin, Listener listener) {
        view = moveView;
        this.trashBin = trashBin;
        this.clickableView1 = clickableView1;
        this.clickableView2 = clickableView2;
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Masking strips the pointer index bits so the action can be compared with the plain
        // constants.
        int maskedAction = event.getAction() & MotionEvent.ACTION_MASK;

        // When a gesture ends, pressed highlights are cleared and the row snaps either fully open
        // or fully closed.
        if (maskedAction == MotionEvent.ACTION_UP
                || maskedAction == MotionEvent.ACTION_CANCEL) {
            resetBackground(clickableView1);
            resetBackground(clickableView2);
            resetBackground(trashBin);

            if (isTrashBinVisible()) {
                showTrashBin();
            } else {
                hideTrashBin();
            }
        }

        // Every event goes to the detector, and returning true keeps the rest of the gesture
        // coming to this listener.
        gestureDetector.onTouchEvent(event);

        return true;
    }

    /**
     * Resets the animation state of the View.
     */
    void reset() {
        // Closes instantly without animation. The shared open handler is cleared only if it is
        // this one.
        view.setTranslationX(0);
        gestureDetector.setIsLongpressEnabled(true);
        if (feedItemTouchHandlerWithTrashOpen == this) {
            feedItemTouchHandlerWithTrashOpen = null;
        }
    }

    private void resetBackground(View view) {
        if (view != null) {
            Drawable background = view.getBackground();
            if (background != null) {
                // An empty state array removes the pressed look.
                background.setState(new int[0]);
            }
        }
    }

    private void setPressedState(View view) {
        Drawable background = view.getBackground();
        if (background != null) {
            background.setState(PRESSED_STATE);
        }
    }

    private boolean isTrashBinVisible() {
        boolean retValue = false;
        if (trashBin != null) {
            int trashBinWidth = trashBin.getWidth();
            // Open once opening has started, or once shifted left by at least the bin's width;
            // with a 120px bin, translationX must be -120 or less. Without a trash bin it never
            // counts as open.
            retValue = feedItemTouchHandlerWithTrashOpen == this
                    || view.getTranslationX() <= -trashBinWidth;
        }
        return retValue;
    }

    private void showTrashBin() {
        if (trashBin != null) {
            animateTo(-trashBin.getWidth());
            // Once we've shown the trash bin, there is no reason to show it again.
            gestureDetector.setIsLongpressEnabled(false);
            feedItemTouchHandlerWithTrashOpen = this;
        }
    }

    private void closeTrashBinForOtherFeedItems() {
        if (feedItemTouchHandlerWithTrashOpen != null && feedItemTouchHandlerWithTrashOpen != this) {
            // Currently some other FeedItem has the trash bin open.
            // Close it before opening trash bin for this item.
            feedItemTouchHandlerWithTrashOpen.hideTrashBin();
        }
    }

    private void hideTrashBin() {
        animateTo(0);
        gestureDetector.setIsLongpressEnabled(true);
        feedItemTouchHandlerWithTrashOpen = null;
    }

    /**
     * Alpha is restored to 1, and the listener is cleared so no earlier animation listener fires.
     */
    private void animateTo(int x) {
        view.animate()
                .translationX(x)
                .alpha(1.f)
                .setDuration(ANIMATION_DURATION)
                .setListener(null);
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // When starting to touch a view, the previous one should be closed.
            closeTrashBinForOtherFeedItems();
            PointF point = new PointF();
            // While open, only the bin can show as pressed. Otherwise the first clickable view
            // under the touch gets the pressed state and the ripple hotspot.
            if (isTrashBinVisible()) {
                if (viewContainsPoint(trashBin, e.getRawX(), e.getRawY())) {
                    setPressedState(trashBin);
                    getLocalPoint(trashBin, e.getRawX(), e.getRawY(), point);
                    ViewUtils.setHotspot(trashBin, point);
                }
            } else if (viewContainsPoint(clickableView1, e.getRawX(), e.getRawY())){
                setPressedState(clickableView1);
                getLocalPoint(clickableView1, e.getRawX(), e.getRawY(), point);
                ViewUtils.setHotspot(clickableView1, point);
            } else if (viewContainsPoint(clickableView2, e.getRawX(), e.getRawY())){
                setPressedState(clickableView2);
                getLocalPoint(clickableView2, e.getRawX(), e.getRawY(), point);
                ViewUtils.setHotspot(clickableView2, point);
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            boolean executed;
            // While open, any tap closes the bin, but the trash action fires only when the tap
            // lands on it.
            if (isTrashBinVisible()) {
                boolean hit = viewContainsPoint(trashBin, e.getRawX(), e.getRawY());
                if (hit) {
                    listener.onTrashBinClicked();
                }
                hideTrashBin();
                executed = true;
            } else {
                if (viewContainsPoint(clickableView1, e.getRawX(), e.getRawY())) {
                    listener.onViewClicked(clickableView1);
                    executed = true;
                } else if (viewContainsPoint(clickableView2, e.getRawX(), e.getRawY())) {
                    listener.onViewClicked(clickableView2);
                    executed = true;
                } else {
                    // Taps outside both clickable views are reported as unhandled.
                    executed = false;
                }
            }

            return executed;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // Long press is also turned off while open; see showTrashBin.
            if (!isTrashBinVisible()) {
                showTrashBin();
            }
        }

        /**
         * Checks if a point is inside the view.
         * @param view The view to perform the check for.
         * @param rawx The x coordinate to check.
         * @param rawy The y coordinate to check.
         * @return True if the point was inside the view, false otherwise.
         */
        private boolean viewContainsPoint(View view, float rawx, float rawy) {
            // Compares raw screen coordinates with the view's on-screen bounds, truncated to whole
            // pixels. Right and bottom edges are excluded, and a null view never matches.
            boolean hit = false;
            if (view != null) {
                int[] screenCoords = new int[2];
                view.getLocationOnScreen(screenCoords);

                int right = screenCoords[0] + view.getWidth();
                int bottom = screenCoords[1] + view.getHeight();

                Rect rect = new Rect(screenCoords[0], screenCoords[1], right, bottom);
                hit = rect.contains((int)rawx, (int)rawy);
            }
            return hit;
        }

        /**
         * Translates from screen points to local view points.
         * @param view The view to translate the coordinate to.
         * @param screenX The screen x coordinate to translate.
         * @param screenY The screen y coordinate to translate.
         * @param outPoint The PointF to store the coordinates in.
         */
        private void getLocalPoint(View view, float screenX, float screenY, PointF outPoint) {
            // Example: a touch at screen (300, 500) on a view placed at (100, 450) gives the local
            // point (200, 50).
            view.getLocationOnScreen(screenCoordinates);
            outPoint.set(screenX - screenCoordinates[0], screenY - screenCoordinates[1]);
        }
    }

}
