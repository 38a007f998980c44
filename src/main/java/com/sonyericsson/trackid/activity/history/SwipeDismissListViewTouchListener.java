package com.sonyericsson.trackid.activity.history;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sonyericsson.trackid.R;

/**
 * A {@link View.OnTouchListener} that lets the list items in a {@link ListView}
 * be swiped to the left to reveal their delete button.
 * <p>
 * After creating the listener, the caller should also set it as the list's touch
 * listener and set the result of {@link #makeScrollListener(AbsListView.OnScrollListener)}
 * as the list's scroll listener.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {
    private int mViewWidth = 1; // below 2 means the list width has not been read yet

    // Cached ViewConfiguration and system-wide constant values
    private int mSlop;
    private int mMinFlingVelocity;
    private int mMaxFlingVelocity;
    private long mSwipeAnimationTime;
    private long mDeleteAnimationTime;

    // Fixed properties
    private ListView mListView;

    private boolean mIsPaused;
    private boolean mIsSwiping;

    private int mSwipedViewListIndex;
    private float mViewStartPositionX;

    private VelocityTracker mVelocityTracker;
    private float mSwipeStartPositionX;
    private float mSwipeStartPositionY;
    private View mDeleteButton;
    private View mSwipedView;
    private int mSwipingSlop;
    private int mLastShownButtonListIndex;
    private boolean mIntentionalShowButton;
    private int mTriggerWidth;

    /**
     * Constructs a new swipe touch listener for the given list view.
     *
     * @param context the view context
     * @param listView The list view whose items should be swipeable.
     */
    public SwipeDismissListViewTouchListener(Context context, ListView listView) {
        mListView = listView;
        if (listView == null || context == null) {
            throw new IllegalArgumentException("listView and context must not be null");
        }
        ViewConfiguration vc = ViewConfiguration.get(context);
        mSlop = vc.getScaledTouchSlop();
        // The platform minimum fling velocity is multiplied by sixteen, so only a much faster
        // fling counts as a reveal.
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        mSwipeAnimationTime = listView.getContext().getResources().
                getInteger(android.R.integer.config_shortAnimTime);
        mDeleteAnimationTime = listView.getContext().getResources().
                getInteger(android.R.integer.config_shortAnimTime);

        mLastShownButtonListIndex = -1;
        mIntentionalShowButton = false;
    }

    /**
     * Enables or disables (pauses or resumes) watching for swipe
     * gestures.
     *
     * @param enabled Whether or not to watch for gestures.
     */
    public void setEnabled(boolean enabled) {
        mIsPaused = !enabled;
    }

    /**
     * While the user is drag-scrolling, swipes are paused. Any other scroll state re-enables them.
     * The passthrough listener may be null.
     */
    public AbsListView.OnScrollListener makeScrollListener(
            final AbsListView.OnScrollListener
            passthroughListener) {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                setEnabled(
                        scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                if (passthroughListener != null) {
                    passthroughListener.onScrollStateChanged(absListView, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                if (passthroughListener != null) {
                    passthroughListener.onScroll(absListView, firstVisibleItem, visibleItemCount,
                            totalItemCount);
                }
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The list width is read on the first touch rather than in the constructor, because it is
        // 0 until the list has been laid out. Any value below 2 is read again on the next touch.
        // The trigger width is a third of the list width: a 900 px list gives 300 px.
        if (mViewWidth < 2) {
            mViewWidth = mListView.getWidth();
            mTriggerWidth = mViewWidth / 3;
        }

        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (mIsPaused) {
                    return false;
                }

                // Find the child view that was touched (perform a hit test)
                final Rect rect = new Rect();
                int childCount = mListView.getChildCount();
                int[] listViewCoords = new int[2];
                mListView.getLocationOnScreen(listViewCoords);
                int x = (int) motionEvent.getRawX() - listViewCoords[0];
                int y = (int) motionEvent.getRawY() - listViewCoords[1];
                for (int i = 0; i < childCount; i++) {
                    View child = mListView.getChildAt(i);
                    child.getHitRect(rect);
                    if (rect.contains(x, y)) {
                        // child now is the history_item
                        mSwipedView = child;
                        break;
                    }
                }

                if (mSwipedView != null) {
                    mDeleteButton = mSwipedView.findViewById(R.id.history_delete_btn);
                    // From here on, mSwipedView is the row's details child, which is what moves.
                    // The delete button has to be looked up on the row itself first, so these two
                    // lines must stay in this order.
                    mSwipedView = mSwipedView.findViewById(R.id.history_details);

                    if (mSwipedView != null) {
                        mViewStartPositionX = mSwipedView.getX();
                        mSwipeStartPositionX = motionEvent.getRawX();
                        mSwipeStartPositionY = motionEvent.getRawY();

                        mSwipedViewListIndex = mListView.getPositionForView(mSwipedView);

                        // A tracker is obtained only when a details child was found. MOVE, UP and
                        // CANCEL all do nothing while the tracker is null, so a gesture is tracked
                        // only after this line runs.
                        mVelocityTracker = VelocityTracker.obtain();
                        mVelocityTracker.addMovement(motionEvent);
                    }

                    // Touching a different row closes the button left open on the previously
                    // revealed row. Touching the same row leaves it open.
                    if (mLastShownButtonListIndex > -1
                            && mLastShownButtonListIndex != mSwipedViewListIndex) {
                        // restore to given list index
                        hideDeleteButton(mLastShownButtonListIndex);
                        mLastShownButtonListIndex = -1;
                    }
                }
                // Returns false so the list still receives the down event for its own scrolling
                // and clicks.
                return false;
            }

            case MotionEvent.ACTION_UP: {
                if (mVelocityTracker == null) {
                    break;
                }

                float deltaX = motionEvent.getRawX() - mSwipeStartPositionX;
                mVelocityTracker.addMovement(motionEvent);
                // Units of 1000 give pixels per second, the same units as the fling limits from
                // ViewConfiguration.
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocityX = mVelocityTracker.getXVelocity();
                float absVelocityX = Math.abs(velocityX);
                float absVelocityY = Math.abs(mVelocityTracker.getYVelocity());
                boolean dismiss = false;

                // Reveals when the row would end left of 0 and the drag is longer than the trigger
                // width. Example: with a 300 px trigger, a 350 px leftward drag from 0 reveals the
                // button.
                if ((mViewStartPositionX + deltaX) < 0
                        && (Math.abs(deltaX)) > mTriggerWidth && mIsSwiping) {
                    // If enough of the view was swiped away, trigger delete button
                    dismiss = true;
                } else if (mMinFlingVelocity <= absVelocityX
                        && absVelocityX <= mMaxFlingVelocity
                        && absVelocityY < absVelocityX
                        && mIsSwiping) {
                    // dismiss only if flinging in the same direction as dismissing
                    dismiss = velocityX < 0 && deltaX < 0;
                } else if (mIntentionalShowButton
                        && mLastShownButtonListIndex == mSwipedViewListIndex) {
                    // Set by showDeleteButton, so a release without a swipe or fling keeps a
                    // programmatically shown button open. The flag is consumed once.
                    dismiss = true;
                    mIntentionalShowButton = false;
                }

                if (dismiss && mSwipedViewListIndex != ListView.INVALID_POSITION) {
                    // Slide mSwipedView aside to reveal mDeleteButton
                    mLastShownButtonListIndex = mSwipedViewListIndex;
                    // Copied into a local because mDeleteButton is cleared below, before the
                    // animation ends.
                    final View dismissDeleteButton = mDeleteButton;

                    // Slide out
                    mSwipedView.animate()
                            .translationX(mTriggerWidth * -1)
                            .setDuration(mSwipeAnimationTime)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    makeDeleteButtonVisible(dismissDeleteButton);
                                }
                            });
                } else {
                    // Cancel, move back!
                    mSwipedView.animate()
                            .translationX(0)
                            .alpha(1)
                            .setDuration(mSwipeAnimationTime)
                            .setListener(null);

                    if (mDeleteButton != null) {
                        mDeleteButton.setVisibility(View.GONE);
                    }
                }
                // Resets all gesture state so the next ACTION_DOWN starts clean. The recycled
                // tracker must not be used again.
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mSwipeStartPositionX = 0;
                mSwipeStartPositionY = 0;
                mSwipedView = null;
                mDeleteButton = null;
                mSwipedViewListIndex = AdapterView.INVALID_POSITION;
                mIsSwiping = false;


                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (mVelocityTracker == null || mIsPaused) {
                    break;
                }

                mVelocityTracker.addMovement(motionEvent);
                float deltaX = motionEvent.getRawX() - mSwipeStartPositionX;
                float deltaY = motionEvent.getRawY() - mSwipeStartPositionY;

                // A swipe starts only when the finger has moved past the slop, mostly sideways
                // (|dy| under half of |dx|), and not past the resting position. From x 0 only
                // leftward moves qualify. From x -300, up to 300 px to the right is allowed.
                if (deltaX < -1 * mViewStartPositionX
                        && Math.abs(deltaX) > mSlop
                        && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    // Hide the delete button when a swipe starts
                    if (!mIsSwiping && mDeleteButton != null) {
                        mDeleteButton.setVisibility(View.GONE);
                    }

                    mIsSwiping = true;
                    // Subtracting the slop makes the row follow the finger from where the swipe
                    // was detected instead of jumping by the slop distance.
                    mSwipingSlop = (deltaX > 0 ? mSlop : -mSlop);
                    // Stops the list from taking over the gesture as a vertical scroll.
                    mListView.requestDisallowInterceptTouchEvent(true);

                    // Cancel ListView's touch (un-highlighting the item)
                    MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                    // The pointer index bits are kept so the cancel matches the pointer of the
                    // original event.
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL |
                            (motionEvent.getActionIndex()
                                    << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                    mListView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }

                if (mIsSwiping) {
                    // Example: start x 0, slop 8, deltaX -50 gives swipingSlop -8 and pos -42.
                    float pos = deltaX - mSwipingSlop + mViewStartPositionX;
                    // The row is never moved right of 0. The start point is moved to the current
                    // finger position so that moving back left tracks from here.
                    if (pos > 0) {
                        mSwipedView.setTranslationX(0);
                        mSwipeStartPositionX = motionEvent.getRawX();
                    } else {
                        mSwipedView.setTranslationX(pos);
                    }
                    // Consumes the move so the list does not also handle it.
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                if (mVelocityTracker == null) {
                    break;
                }

                // Only a row that actually moved is animated back. The delete button's visibility
                // is left as it is.
                if (mSwipedView != null && mIsSwiping) {
                    // Cancel, move back!
                    mSwipedView.animate()
                            .translationX(0)
                            .alpha(1)
                            .setDuration(mSwipeAnimationTime)
                            .setListener(null);
                }
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mSwipeStartPositionX = 0;
                mSwipeStartPositionY = 0;
                mSwipedView = null;
                mDeleteButton = null;
                mSwipedViewListIndex = AdapterView.INVALID_POSITION;
                mIsSwiping = false;
                break;
        }
        return false;
    }

    /**
     * Make the delete button visible and set swiped view index to -1
     *
     * @param deleteButton The button to show
     */
    private void makeDeleteButtonVisible(View deleteButton) {
        // Once the button is shown, no row counts as being swiped.
        mSwipedViewListIndex = AdapterView.INVALID_POSITION;
        if (deleteButton != null) {
            deleteButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing when the row at listIndex is not on screen.
     */
    protected void hideDeleteButton(int listIndex) {
        View view = findViewFromPosition(listIndex);
        if (view != null) {
            hideDeleteButton(view);
        }
    }

    protected void hideDeleteButton(View view) {
        if (view != null) {
            mIntentionalShowButton = false;
            View detailsView = view.findViewById(R.id.history_details);
            // Animates only when the details view is not already at x 0.
            if (detailsView != null && detailsView.getX() != 0) {
                detailsView.animate()
                        .translationX(0)
                        .alpha(1)
                        .setDuration(mSwipeAnimationTime)
                        .setListener(null);
            }
            View delButton = view.findViewById(R.id.history_delete_btn);
            if (delButton != null && delButton.getVisibility() == View.VISIBLE) {
                delButton.setVisibility(View.GONE);
            }
        }
    }

    protected void showDeleteButton(final View view) {
        if (view != null) {
            // Lets the next ACTION_UP count as a reveal even without a swipe or fling.
            mIntentionalShowButton = true;
            mSwipedViewListIndex = mListView.getPositionForView(view);
            mLastShownButtonListIndex = mSwipedViewListIndex;
            View detailsView = view.findViewById(R.id.history_details);
            // The slide target is one pixel further left than the offset a swipe reveal uses. The
            // button appears only after the slide ends.
            if (detailsView != null && detailsView.getX() != mTriggerWidth * -1) {
                // Slide album art to left
                detailsView.animate()
                        .translationX(mTriggerWidth * -1  - 1)
                        .alpha(1)
                        .setDuration(mDeleteAnimationTime)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                View delButton = view.findViewById(R.id.history_delete_btn);
                                if (delButton != null && delButton.getVisibility() == View.GONE) {
                                    delButton.setVisibility(View.VISIBLE);
                                }
                            }
                        });
            }
        }
    }

    /**
     * Animate out the entire list item by shrinking its height. This should only be called if the
     * user has pressed the delete button.
     *
     * @param position  The index of the list item
     * @param callback  This callback will be called when the animation to hide the child view is
     *                  over, see {@link HideCallback#itemHasBeenHiddenNowDeleteIt(int)}
     */
    protected void shrinkListItem(int position, final HideCallback callback) {
        final View view = findViewFromPosition(position);

        if (view != null) {
            // Must be created before the animation starts, because it records the view's original
            // layout height so it can be restored afterwards.
            AnimatorListenerAdapter listener = getAnimatorListenerAdapter(callback,
                    position, view);

            final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            final int originalHeight = view.getHeight();
            // The animation goes from the full height down to 1 px.
            ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 1).setDuration(
                    mDeleteAnimationTime);
            animator.addListener(listener);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    layoutParams.height = (Integer) valueAnimator.getAnimatedValue();
                    view.setLayoutParams(layoutParams);
                }
            });
            animator.start();
        }
    }

    /**
     * Animate out the entire list item by scaling it down. This should only be called if the user
     * has pressed the delete button.
     *
     * @param position  The index of the list item
     * @param callback  This callback will be called when the animation to hide the child view is
     *                  over, see {@link HideCallback#itemHasBeenHiddenNowDeleteIt(int)}
     */
    protected void scaleDownListItem(int position, final HideCallback callback) {
        final View view = findViewFromPosition(position);

        if (view != null) {
            AnimatorListenerAdapter listener = getAnimatorListenerAdapter(callback,
                    position, view);

            ValueAnimator animator = ValueAnimator.ofFloat(1,0.01f)
                    .setDuration(mDeleteAnimationTime);
            animator.addListener(listener);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float scale = (Float) valueAnimator.getAnimatedValue();
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                }
            });
            animator.start();
        }
    }

    private AnimatorListenerAdapter getAnimatorListenerAdapter(final HideCallback callback,
            final int position, final View view) {
        final int originalHeight = view.getLayoutParams().height;
        AnimatorListenerAdapter listener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (callback != null) {
                    // The callback runs first. After it, the view's alpha, translation, scale and
                    // height are reset, because the list reuses row views for other items.
                    callback.itemHasBeenHiddenNowDeleteIt(position);
                }
                mSwipedViewListIndex = AdapterView.INVALID_POSITION;
                view.setAlpha(1);
                view.setTranslationX(0);
                view.setScaleX(1);
                view.setScaleY(1);
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                lp.height = originalHeight;
                view.setLayoutParams(lp);

                // Cancel the touch. Otherwise the list gets confused.
                long now = SystemClock.uptimeMillis();
                // A synthetic cancel at (0, 0) with no meta state ends any touch the list still
                // considers in progress.
                MotionEvent cancel = MotionEvent.obtain(
                        now,
                        now,
                        MotionEvent.ACTION_CANCEL,
                        0.0f,
                        0.0f,
                        0
                );
                mListView.dispatchTouchEvent(cancel);
                cancel.recycle();
            }
        };
        return listener;
    }

    /**
     * Only rows currently on screen are searched. For an off-screen position this returns null,
     * and the hide, shrink and scale methods then do nothing.
     */
    private View findViewFromPosition(int listIndex){
        int childCount = mListView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = mListView.getChildAt(i);
            int position = mListView.getPositionForView(child);
            if (position == listIndex) {
                return child;
            }
        }
        return null;
    }

    public interface HideCallback {
        /**
         * The callback will be called when the view has been tagged to being hidden using one of
         * the animation methods
         * (e.g. {@link #scaleDownListItem(int, HideCallback)}), and the view is no longer visible
         *
         * @param position the list index for which the view has been hidden
         */
        void itemHasBeenHiddenNowDeleteIt(int position);
    }
}
