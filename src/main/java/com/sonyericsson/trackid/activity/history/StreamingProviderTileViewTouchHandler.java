/*
 * Touch handling for a row of streaming-provider tiles that can be swiped left to reveal a trash
 * bin. onTouch passes every event to a GestureDetector whose GestureListener drags the row in
 * onScroll, marks the touched tile as pressed in onDown and sends taps to the Listener in
 * onSingleTapUp. On release or cancel the row snaps either fully open, with the trash bin showing,
 * or back to zero. Open or closed is never stored; it is read from the row's translationX each
 * time.
 */
package com.sonyericsson.trackid.activity.history;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.sonyericsson.trackid.util.ViewUtils;

class StreamingProviderTileViewTouchHandler implements View.OnTouchListener {

    /**
     * State set that marks a tile's background as pressed; an empty array clears it again.
     */
    private static final int[] PRESSED_STATE = new int[] {
            android.R.attr.state_pressed,
            android.R.attr.state_enabled
    };

    /**
     * Scratch objects shared by every instance and overwritten by each hit test or point
     * conversion, so each result must be used before the next call.
     */
    private static final Rect sHitRect = new Rect();
    private static final int[] sScreenCoordinates = new int[2];
    private static final PointF sPoint = new PointF();

    private static final int ANIMATION_DURATION = 200;

    private final GestureDetector mGestureDetector;
    private final View mView;
    private final View mSpotifyView;
    private final View mDeezerView;
    private final View mTrashBin;
    private final Listener mListener;

    /**
     * Row translation when the finger went down; onScroll adds the finger's horizontal travel to
     * it, so a drag that starts from the open position continues from there.
     */
    private float mTranslationXAtDownEvent;

    StreamingProviderTileViewTouchHandler(Context context,
                                          View tiles,
                                          View spotifyView,
                                          View deezerView,
                                          View trashBin,
                                          Listener listener) {
        mView = tiles;
        mTrashBin = trashBin;
        mSpotifyView = spotifyView;
        mDeezerView = deezerView;
        mListener = listener;
        mGestureDetector = new GestureDetector(context, new GestureListener());
        mGestureDetector.setIsLongpressEnabled(false);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        // The snap is decided here, before the detector sees the event, from the translation left
        // by the last scroll. Example: with a 120 px trash bin, a row at -130 snaps to -120 and a
        // row at -70 snaps back to 0.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            //Release background first to release potential ripple effect
            mSpotifyView.getBackground().setState(new int[] {});
            mDeezerView.getBackground().setState(new int[]{});
            mTrashBin.getBackground().setState(new int[]{});
            if (isTrashBinVisible()) {
                animateTo(-mTrashBin.getWidth());
            } else {
                animateTo(0);
            }
        }

        mGestureDetector.onTouchEvent(event);
        return true;
    }

    private void animateTo(int x) {
        mView.animate()
                .translationX(x)
                .alpha(1)
                .setDuration(ANIMATION_DURATION)
                .setListener(null);
    }

    private boolean isTrashBinVisible() {
        int trashBinWidth = mTrashBin.getWidth();
        return mView.getTranslationX() <= -trashBinWidth;
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent event) {
            mTranslationXAtDownEvent = mView.getTranslationX();
            if (isTrashBinVisible()) {
                if (viewContainsPoint(mTrashBin, event.getX(), event.getY())) {
                    mTrashBin.getBackground().setState(PRESSED_STATE);
                    getLocalPoint(mTrashBin, event.getRawX(), event.getRawY(), sPoint);
                    ViewUtils.setHotspot(mTrashBin, sPoint);
                }
            } else {
                if (viewContainsPoint(mSpotifyView, event.getX(), event.getY())) {
                    mSpotifyView.getBackground().setState(PRESSED_STATE);
                    getLocalPoint(mSpotifyView, event.getRawX(), event.getRawY(), sPoint);
                    ViewUtils.setHotspot(mSpotifyView, sPoint);
                } else if (viewContainsPoint(mDeezerView, event.getX(), event.getY())) {
                    mDeezerView.getBackground().setState(PRESSED_STATE);
                    getLocalPoint(mDeezerView, event.getRawX(), event.getRawY(), sPoint);
                    ViewUtils.setHotspot(mDeezerView, sPoint);
                }
            }
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            boolean handled = true;
            // With the bin open, a tap anywhere outside it closes the row instead of reaching the
            // provider tiles.
            if (isTrashBinVisible()) {
                if (viewContainsPoint(mTrashBin, event.getX(), event.getY())) {
                    mListener.onTrashBinClicked();
                } else {
                    animateTo(0);
                }
            } else {
                if (viewContainsPoint(mSpotifyView, event.getX(), event.getY())) {
                    mListener.onSpotifyClicked();
                } else if (viewContainsPoint(mDeezerView, event.getX(), event.getY())) {
                    mListener.onDeezerClicked();
                } else {
                    handled = false;
                }
            }
            return handled;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                float distanceY) {
            //Release background first to release potential ripple effect
            mSpotifyView.getBackground().setState(new int[] {});
            mDeezerView.getBackground().setState(new int[] {});
            mTrashBin.getBackground().setState(new int[] {});
            // Stops the parent from taking over the touch stream once a horizontal drag has
            // started.
            mView.getParent().requestDisallowInterceptTouchEvent(true);
            // Example: the finger goes down at -120 and moves 50 px right, giving -70; a move of
            // 200 px right would give 80, which min clamps to 0, so the row never slides right of
            // its resting place.
            float translationX = mTranslationXAtDownEvent + e2.getX() - e1.getX();
            mView.setTranslationX(Math.min(0, translationX));
            return true;
        }

        private boolean viewContainsPoint(View view, float x, float y) {
            // getHitRect gives the tile's bounds in its parent's coordinates, so the test only
            // holds when the event coordinates are in that same parent's space.
            view.getHitRect(sHitRect);
            return sHitRect.contains((int) x, (int) y);
        }

        private void getLocalPoint(View view, float screenX, float screenY, PointF outPoint) {
            view.getLocationOnScreen(sScreenCoordinates);
            // Turns screen coordinates into ones inside the view for the ripple hotspot; a touch
            // at raw (300, 800) on a view whose screen position is (250, 760) gives (50, 40).
            outPoint.set(screenX - sScreenCoordinates[0], screenY - sScreenCoordinates[1]);
        }
    }

    interface Listener {

        void onDeezerClicked();

        void onSpotifyClicked();

        void onTrashBinClicked();
    }
}
