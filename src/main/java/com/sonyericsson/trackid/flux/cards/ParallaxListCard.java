/*
 * Moves the list held by this card so that, when the outer RecyclerView shows this card first, the
 * card's bottom settles on a target height taken as a percentage of the screen from the data's
 * maxInitialHeight. Each scroll of the outer list shifts the inner list by a fraction of the
 * card's offset and scales it up by as much as 10%, and each such change schedules a bounce check
 * 40 ms later on a Timer thread. The bounce runs a 550 ms Animation that scrolls the outer list
 * frame by frame, and a touch-down stops it until the finger lifts. Listeners are added on attach
 * and removed on detach, and the timer is cancelled on detach and recreated on the next attach.
 */
package com.sonyericsson.trackid.flux.cards;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.sonyericsson.trackid.components.AnimationListenerAdapter;
import com.sonyericsson.trackid.components.LayoutChangeListenerAdapter;
import com.sonyericsson.trackid.flux.ParallaxInterpolator;
import com.sonyericsson.trackid.flux.cards.bind.CardBinder;
import com.sonyericsson.trackid.flux.cards.bind.UpdateAnimationObserver;
import com.sonyericsson.trackid.flux.json.PageConfig;
import com.velnenor.trackidcommon.util.Screen;
import com.velnenor.trackidcommon.util.ThreadUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * A card containing a list card. Used to assure the list behind the card has the right position.
 * When clicking and holding on a card the list will move like a rubber band, when the card is released
 * the list will bounce back to be very close to the top or actually on the border.
 */
public class ParallaxListCard extends ListCard {
    /**
     * Upper limit of the inner list's scale; getScaleFactor keeps the lower limit at 1.
     */
    private static final float MAX_SCALE = 1.1f;
    /**
     * Clamp range for height divided by width, which keeps mParallaxSpeed between 2/1.8, about
     * 1.11, and 2/0.5 = 4.
     */
    private static final float MIN_ASPECT_RATIO_FACTOR = 0.5f;
    private static final float MAX_ASPECT_RATIO_FACTOR = 1.8f;
    /**
     * Each new scroll or layout change cancels the pending check, so a bounce check runs only once
     * movement has paused this long.
     */
    private static final int LATENCY_BEFORE_BOUNCE_MS = 40;
    private static final int EXTENDED_ANIMATION_DURATION_MS = 50;
    /**
     * Divisor of the card's top for the inner list's translation, recomputed on each layout change
     * of the inner list.
     */
    private float mParallaxSpeed = 2;
    private UpdateAnimationObserver.Listener mUpdateAnimationListener;
    private RecyclerView.OnScrollListener mParallaxListener;
    private LayoutChangeListenerAdapter mParallaxSpeedListener;
    private RecyclerView.OnItemTouchListener mBounceListener;
    /**
     * Volatile because both the UI thread and the bounce Timer thread read and set it; true while
     * an animation is queued or running, which blocks a second one.
     */
    private volatile boolean mIsAnimating;
    /**
     * Pixel height the card's bottom should rest on; the full screen height until bind reads the
     * data.
     */
    private float mTargetParallaxHeight = Screen.getHeight();
    private TimerTask mBounceTask;
    /**
     * Recreated on attach because a cancelled Timer cannot schedule again; while it is null,
     * scheduleBounce schedules nothing.
     */
    private Timer mBounceTimer = new Timer();
    private boolean mIsTouchActive;
    /**
     * Set by a touch-down or by unbind, so that a running animation stops scrolling the list.
     */
    private boolean mAnimationCanceled;

    public ParallaxListCard(Context context) {
        super(context);
        setupListeners();
        setFocusableInTouchMode(false);
    }

    @Override
    public void inflateView(ViewGroup parent, int viewType) {
        super.inflateView(parent, viewType);
    }

    @Override
    public void bind(Context context, PageConfig config, JSONObject data) {
        super.bind(context, config, data);
        // Reset so that a rebound card can animate again, since this flag blocks every new
        // animation while it stays true.
        mIsAnimating = false;
        setParallaxStartLevel(data);
    }

    @Override
    public void update(Context context, PageConfig config, JSONObject data) {
        super.update(context, config, data);
        setParallaxStartLevel(data);
    }

    private void setParallaxStartLevel(JSONObject data) {
        // Example: "60%" gives 0.6 and, on a 2000 px screen, a target of 1200 px; a missing value,
        // or one without "%", keeps the factor at 1, the whole screen height.
        String height = data.optString("maxInitialHeight", null);
        float parallaxFactor = 1.0f;
        if (height != null && height.contains("%")) {
            parallaxFactor = Float.parseFloat(height.replace("%", "")) / 100.0f;
        }
        mTargetParallaxHeight = Screen.getHeight() * parallaxFactor;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Synchronized with scheduleBounce and onDetachedFromWindow, which read and clear the same
        // timer, partly from the Timer thread.
        synchronized (this) {
            if (mBounceTimer == null) {
                mBounceTimer = new Timer();
            }
        }
        listen(true);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        listen(false);
        synchronized (this) {
            if (mBounceTimer != null) {
                // Cancelling drops any pending bounce task, and the null stops scheduling until
                // the next attach.
                mBounceTimer.cancel();
                mBounceTimer = null;
            }
        }
    }

    /**
     * Does nothing while another animation is queued or running, and every path that starts none
     * clears mIsAnimating again; the argument is passed only to ParallaxInterpolator.
     */
    private void animateParallaxLevel(boolean compensateForSimultaneousAnimation) {
        if (!mIsAnimating) {
            mIsAnimating = true;
            final RecyclerView recyclerView = CardBinder.getParentRecyclerView(this);
            if (recyclerView != null) {
                float overFlow = getHeight() - mTargetParallaxHeight;
                // Equals the card's bottom minus the target, the distance the bottom has to
                // travel; zero means it already rests on the target.
                final float startOverFlow = overFlow + getTop();
                if (startOverFlow != 0) {
                    final Animation animation = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            super.applyTransformation(interpolatedTime, t);
                            // After a touch-down, the remaining frames only reschedule the bounce
                            // check and leave the list where the finger holds it.
                            if (!mAnimationCanceled) {
                                setScrollPosition(recyclerView, interpolatedTime);
                            } else {
                                scheduleBounce();
                            }
                        }
                    };
                    animation.setInterpolator(new ParallaxInterpolator(compensateForSimultaneousAnimation));
                    animation.setDuration(550L);
                    // Posted through ThreadUtils because bounce checks reach this method from the
                    // Timer thread, and a view animation has to start on the UI thread.
                    Runnable startAnimationTask = new Runnable() {
                        @Override
                        public void run() {
                            clearAnimation();
                            // When the list has left the window, the animation is never started,
                            // so onAnimationEnd would not clear the flag; it is cleared here
                            // instead.
                            if (mRecyclerView.isAttachedToWindow()) {
                                startAnimation(animation);
                            } else {
                                mIsAnimating = false;
                            }
                        }
                    };
                    animation.setAnimationListener(new AnimationListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mIsAnimating = false;
                        }
                    });
                    // Cleared just before posting, so a touch that came earlier does not cancel
                    // the new animation.
                    mAnimationCanceled = false;
                    ThreadUtils.runOnUiThread(startAnimationTask);
                } else {
                    mIsAnimating = false;
                }
            } else {
                mIsAnimating = false;
            }
        }
    }

    private void setScrollPosition(RecyclerView recyclerView, float latestPart) {
        if (recyclerView != null) {
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (manager != null && !mIsTouchActive) {
                // Frames change nothing unless the outer list shows its first item.
                if (manager.findFirstVisibleItemPosition() == 0) {
                    float overFlow = getHeight() - mTargetParallaxHeight;
                    float startOverFlow = overFlow + getTop();
                    float deltaOverFlow = overFlow - startOverFlow;
                    // deltaOverFlow equals -top, so the offset runs from top at time 0 to target
                    // minus height at time 1. Example: height 1200, target 1000 and top -100 give
                    // offsets of -100, then -200, and -200 + 1200 = 1000.
                    int targetOffset = (int) (-deltaOverFlow - startOverFlow * latestPart);
                    manager.scrollToPositionWithOffset(0, targetOffset);
                    setTranslationAndScale();
                }
            }
        }
    }

    private void setTranslationAndScale() {
        // Example: a top of -300 with speed 2 shifts the inner list down by 150 px, so it moves
        // half as far as the card.
        mRecyclerView.setTranslationY(-(float) getTop() / mParallaxSpeed);
        float scale = getScaleFactor();
        mRecyclerView.setScaleX(scale);
        mRecyclerView.setScaleY(scale);
        scheduleBounce();
    }

    private void scheduleBounce() {
        synchronized (this) {
            if (mBounceTask != null) {
                // Only the newest task stays pending, so only the latest change triggers a check.
                mBounceTask.cancel();
            }
            mBounceTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer thread, and keeps rescheduling every 40 ms while a finger
                    // is down.
                    if (!mIsTouchActive) {
                        bounceBackIfExceeded();
                    } else {
                        scheduleBounce();
                    }
                }
            };
            if (mBounceTimer != null) {
                mBounceTimer.schedule(mBounceTask, LATENCY_BEFORE_BOUNCE_MS);
            }
        }
    }

    private void calculateParallaxSpeed() {
        // Example: a card 800 high and 1080 wide gives 0.74 and a speed of about 2.7; a taller
        // card gets a smaller divisor, so the inner list shifts further.
        float aspectRatioFactor = (float) getHeight() / (float) getWidth();
        if (aspectRatioFactor < MIN_ASPECT_RATIO_FACTOR) {
            aspectRatioFactor = MIN_ASPECT_RATIO_FACTOR;
        } else if (aspectRatioFactor > MAX_ASPECT_RATIO_FACTOR) {
            aspectRatioFactor = MAX_ASPECT_RATIO_FACTOR;
        }
        mParallaxSpeed = 2 / aspectRatioFactor;
    }

    private void handleTouchEvent(MotionEvent e) {
        // A touch-down also cancels a running animation; moves change nothing, and only up or
        // cancel releases the hold that blocks scrolling and bouncing.
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mIsTouchActive = true;
                mAnimationCanceled = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsTouchActive = false;
                break;
        }
    }

    private void setupListeners() {
        mUpdateAnimationListener = new UpdateAnimationObserver.Listener() {
            @Override
            public void onAnimate() {
                animateParallaxLevel(true);
            }
        };
        mParallaxListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                setTranslationAndScale();
            }
        };
        mParallaxSpeedListener = new LayoutChangeListenerAdapter() {
            @Override
            public void onChange() {
                calculateParallaxSpeed();
                // A layout change can move the card's bottom without any scroll, so the bounce
                // check is scheduled here too.
                scheduleBounce();
            }
        };
        mBounceListener = new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                handleTouchEvent(e);
                // Returning false only observes the touch, and the outer list still handles it.
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                // ignore
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
                // ignore
            }
        };
    }

    /**
     * Animates back to the target parallax height when the card's bottom exceeds it.
     */
    private void bounceBackIfExceeded() {
        if (getBottom() > mTargetParallaxHeight) {
            animateParallaxLevel(false);
        }
    }

    private float getScaleFactor() {
        // Example: a height of 1000 and a bottom of 900 give sqrt(1.11), about 1.05, and a bottom
        // of 800 gives 1.12, capped at 1.1; a bottom at or below the height keeps the scale at 1.
        double visibleHeightFactor = (float) getHeight() / (float) getBottom();
        float scale = (float) Math.sqrt(visibleHeightFactor);
        if (scale > MAX_SCALE) {
            scale = MAX_SCALE;
        } else if (scale < 1.0f) {
            scale = 1.0f;
        }
        return scale;
    }

    private void listen(boolean listen) {
        RecyclerView recyclerView = CardBinder.getParentRecyclerView(this);
        // Scroll and touch listeners go on the outer list only when one is found, while the
        // observer and layout listeners are always added, so each attach must pair with a detach.
        if (recyclerView != null) {
            if (listen) {
                recyclerView.addOnScrollListener(mParallaxListener);
                recyclerView.addOnItemTouchListener(mBounceListener);
            } else {
                recyclerView.removeOnScrollListener(mParallaxListener);
                recyclerView.removeOnItemTouchListener(mBounceListener);
            }
        }
        if (listen) {
            UpdateAnimationObserver.addListener(mUpdateAnimationListener);
            mRecyclerView.addOnLayoutChangeListener(mParallaxSpeedListener);
        } else {
            UpdateAnimationObserver.removeListener(mUpdateAnimationListener);
            mRecyclerView.removeOnLayoutChangeListener(mParallaxSpeedListener);
        }
    }

    @Override
    public void unbind() {
        super.unbind();
        if (mBounceTask != null) {
            mBounceTask.cancel();
        }
        // Stops a still-running animation from scrolling the list.
        mAnimationCanceled = true;
        clearAnimation();
        // Cleared so that a release lost while unbinding does not block scrolling and bouncing
        // after the next bind.
        mIsTouchActive = false;
    }
}
