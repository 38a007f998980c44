package com.sonyericsson.trackid.list.views.trackItemView;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.sonyericsson.trackid.util.ViewUtils;

/**
 * Touch handler for track list items.
 * The handler makes transition animations between a stationary item and a moved one. A long press
 * makes the track item move such that background will partially become visible. The visible part is background
 * and it contains a view (trash bin) that should be clickable.
 */
public class FeedItemTouchHandler implements View.OnTouchListener {

    public interface Listener {
        void onViewClicked(View view);
        void onTrashBinClicked();
    }

    private final View mView;
    private final View mClickableView1;
    private final View mClickableView2;
    private final View mTrashBin;
    private final GestureDetector mGestureDetector;
    private static final int ANIMATION_DURATION = 200;
    private static final int[] PRESSED_STATE = { android.R.attr.state_pressed, android.R.attr.state_enabled };
    /**
     * Shared by all items, so at most one item shows its trash bin at a time. A down event on any
     * other item closes it through closeTrashBinForOtherFeedItems.
     */
    private static FeedItemTouchHandler sFeedItemTouchHandlerWithTrashOpen;
    /**
     * Reused buffer for getLocalPoint so a down event allocates no array. It is read right after
     * getLocationOnScreen fills it.
     */
    private static int[] sScreenCoordinates = new int[2];

    private final Listener mListener;

    /**
     * Constructor.
     *
     * @param context The context.
     * @param view Root view.
     * @param clickableView1 Main clickable view.
     * @param clickableView2 Clickable view that belongs to the item.
     * @param trashBin The view (trash bin icon) that is displayed in background and will be clickable.
     *                 Can be null in case it should not be possible to show the trash bin for track item.
     * @param listener Listener for click events.
     */
    public FeedItemTouchHandler(Context context, View view, View clickableView1, View clickableView2, View trashBin,
                                Listener listener) {
        mView = view;
        mTrashBin = trashBin;
        mClickableView1 = clickableView1;
        mClickableView2 = clickableView2;
        mListener = listener;
        mGestureDetector = new GestureDetector(context, new GestureListener());
    }

    /**
     * Resets the view to its initial clean state.
     */
    public void reset() {
        mView.setTranslationX(0);
        mGestureDetector.setIsLongpressEnabled(true);
        // Clear the shared reference only if it points to this handler, because another item may
        // own the open trash bin.
        if (sFeedItemTouchHandlerWithTrashOpen == this) {
            sFeedItemTouchHandlerWithTrashOpen = null;
        }
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:

                break;
            case MotionEvent.ACTION_UP:
                // Fall through
            case MotionEvent.ACTION_CANCEL:
                // On up or cancel, clear pressed states and settle the item. It stays open if it
                // is shifted by the full bin width or is still opening. For example, with a 120 px
                // bin, translation -120 settles open and -60 animates back to 0 unless opening.
                resetBackground(mClickableView1);
                resetBackground(mClickableView2);
                resetBackground(mTrashBin);
                if (isTrashBinVisible() || sFeedItemTouchHandlerWithTrashOpen == this) {
                    showTrashBin();
                } else {
                    hideTrashBin();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                break;

            default:
                break;
        }
        // Every event reaches the detector after the switch, and true is always returned so the
        // rest of the gesture keeps arriving here. The value returned by onDown is ignored.
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    private void resetBackground(View view) {
        if (view != null) {
            Drawable background = view.getBackground();
            if (background != null) {
                // An empty state set drops pressed and enabled, so the drawable shows its default
                // state.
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
        if (mTrashBin != null) {
            int trashBinWidth = mTrashBin.getWidth();
            // A null trash bin means the item never counts as open, so long press can never leave
            // it shifted.
            if (mView.getTranslationX() <= -trashBinWidth) {
                retValue = true;
            }
        }
        return  retValue;
    }

    private void showTrashBin() {
        if (mTrashBin != null) {
            animateTo(-mTrashBin.getWidth());
            // Long press is off while the bin is open, so holding again does not restart the
            // slide. hideTrashBin and reset turn it back on.
            mGestureDetector.setIsLongpressEnabled(false);
            sFeedItemTouchHandlerWithTrashOpen = this;
        }
    }

    private void closeTrashBinForOtherFeedItems() {
        if (sFeedItemTouchHandlerWithTrashOpen != null
            && sFeedItemTouchHandlerWithTrashOpen != this) {
            sFeedItemTouchHandlerWithTrashOpen.hideTrashBin();
        }
    }

    private void hideTrashBin() {
        animateTo(0);
        mGestureDetector.setIsLongpressEnabled(true);
        sFeedItemTouchHandlerWithTrashOpen = null;
    }

    private void animateTo(int x) {
        // Alpha is forced back to 1 on every move. Clearing the listener keeps one left by an
        // earlier animation on this view from firing.
        mView.animate()
            .translationX(x)
            .alpha(1)
            .setDuration(ANIMATION_DURATION)
            .setListener(null);
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // While the bin is open, any tap closes it. A tap inside the bin also reports the
            // delete first.
            if (isTrashBinVisible()) {
                if (viewContainsPoint(mTrashBin, e.getRawX(), e.getRawY())) {
                    mListener.onTrashBinClicked();
                }
                hideTrashBin();
                return true;
            }

            // The first clickable view wins when both contain the point.
            if (viewContainsPoint(mClickableView1, e.getRawX(), e.getRawY())) {
                mListener.onViewClicked(mClickableView1);
                return true;
            }

            if (viewContainsPoint(mClickableView2, e.getRawX(), e.getRawY())) {
                mListener.onViewClicked(mClickableView2);
                return true;
            }

            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Another item's open bin closes on every down, even one that starts a tap here. While
            // this bin is open, only the bin can show a pressed state.
            closeTrashBinForOtherFeedItems();
            PointF point = new PointF();
            if (isTrashBinVisible()) {
                if (viewContainsPoint(mTrashBin, e.getRawX(), e.getRawY())) {
                    setPressedState(mTrashBin);
                    getLocalPoint(mTrashBin, e.getRawX(), e.getRawY(), point);
                    ViewUtils.setHotspot(mTrashBin, point);
                }
                return false;
            }

            if (viewContainsPoint(mClickableView1, e.getRawX(), e.getRawY())) {
                setPressedState(mClickableView1);
                getLocalPoint(mClickableView1, e.getRawX(), e.getRawY(), point);
                ViewUtils.setHotspot(mClickableView1, point);
            } else if (viewContainsPoint(mClickableView2, e.getRawX(), e.getRawY())) {
                setPressedState(mClickableView2);
                getLocalPoint(mClickableView2, e.getRawX(), e.getRawY(), point);
                ViewUtils.setHotspot(mClickableView2, point);
            }

            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (!isTrashBinVisible()) {
                showTrashBin();
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        private boolean viewContainsPoint(View view, float rawx, float rawy) {
            boolean contains = false;
            if (view != null) {
                // Screen coordinates include the current translation, so the hit test follows the
                // shifted view. Raw coordinates are truncated to int.
                int[] screenCoords = new int[2];
                view.getLocationOnScreen(screenCoords);

                int right = screenCoords[0] + view.getWidth();
                int bottom = screenCoords[1] + view.getHeight();
                Rect rect = new Rect(screenCoords[0], screenCoords[1], right, bottom);
                contains = rect.contains((int) rawx, (int) rawy);
            }
            return contains;
        }

        /**
         * Turns raw screen coordinates into view-local ones for the ripple hotspot.
         */
        private void getLocalPoint(View view, float screenX, float screenY, PointF outPoint) {
            view.getLocationOnScreen(sScreenCoordinates);
            outPoint.set(screenX - sScreenCoordinates[0], screenY - sScreenCoordinates[1]);
        }
    }
}
