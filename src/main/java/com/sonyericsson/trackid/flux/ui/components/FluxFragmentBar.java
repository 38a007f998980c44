/*
 * Draws a status-bar strip and a title card over a RecyclerView, and moves, fades and resizes them
 * according to the PageConfig header behaviour. configure sets the colors, title text and
 * behaviour, and resizes a spacer view that pushes the list down. The scroll listener created by
 * setDependency then updates the bars on every scroll for COLLAPSING, FIXED and ENTER.
 * setDependency must run before the view is attached, because the listener is registered only in
 * onAttachedToWindow and removed in onDetachedFromWindow. getState and restoreState carry the
 * scroll offset, visibility and alpha values through a FluxFragmentBarState.
 */
package com.sonyericsson.trackid.flux.ui.components;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.components.AnimationListenerAdapter;
import com.sonyericsson.trackid.flux.cards.NoPaddingCardView;
import com.sonyericsson.trackid.flux.json.PageConfig;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.Res;
import com.sonyericsson.trackid.util.SystemBarsUtil;
import com.sonyericsson.trackid.util.ViewUtils;
import com.velnenor.trackidcommon.font.Font;
import com.velnenor.trackidcommon.util.Screen;

/**
 * A view that follows the toolbar's colors and pattern.
 * It sets dynamic status bar height, offset height and header content
 */

public class FluxFragmentBar extends FrameLayout {

    /**
     * Read from resources once, when the class is loaded.
     */
    private static final float TOOLBAR_HEIGHT = Res.dimen(R.dimen.toolbar_default_height);
    /**
     * Extra height the title card keeps even when hidden; setToolbarHeight adds it to every
     * computed height.
     */
    private static final int MARGIN = (int) Screen.getPxFromDp(3);
    private PageConfig.HeaderBehavior mBehavior;

    private View mStatusBar;
    private NoPaddingCardView mTitleBar;
    private TextView mTitleView;
    /**
     * Previous config, whose colors are the starting points of the color animations in configure.
     */
    private PageConfig mLastConfig;
    private RecyclerView mRecyclerView;
    private RecyclerView.OnScrollListener mScrollListener;
    /**
     * Scroll distance over which ENTER fades in the status bar: the header item's height minus the
     * status bar's height.
     */
    private float mScrollLimit;
    /**
     * Distance scrolled from the top of the list in pixels, resynced to the header's real position
     * whenever the header is visible.
     */
    private float mOffset = 0;
    private boolean mIsShowing = false;
    /**
     * Set while a title-bar show or hide is running; further requests are ignored until it ends.
     */
    private boolean mIsAnimating = false;
    private View mRecyclerViewOffset;

    /**
     * @param context A {@link Context} object
     * @param attrs  An {@link AttributeSet}
     */
    public FluxFragmentBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mBehavior = PageConfig.HeaderBehavior.NONE;
        View root = FrameLayout.inflate(context, R.layout.flux_title_bar, this);
        setupStatusBar(root);
        setupToolbar(root);
    }

    /**
     * Call when both are initialized
     * @param recyclerView the recycler view to follow scroll events of
     * @param recyclerViewOffset a view that is looking to offset the recycler view upon toolbar change
     */
    public void setDependency(@NonNull final RecyclerView recyclerView, @NonNull final View recyclerViewOffset) {
        mRecyclerView = recyclerView;
        mRecyclerViewOffset = recyclerViewOffset;
        // Each scroll first refreshes mOffset and mScrollLimit, then applies the current
        // behaviour.
        mScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);
                calculateOffset(dy);
                calculateScrollLimit();
                switch (mBehavior) {
                    case COLLAPSING:
                        View view = mRecyclerView.getChildAt(0);
                        // COLLAPSING ties the title card to the header item, which must be the
                        // first child at adapter position 0; once the header scrolls out, the card
                        // keeps the toolbar height.
                        if (view != null && (mRecyclerView.getChildAdapterPosition(view) == 0)) {
                            int height = view.getHeight();
                            int bottom = view.getBottom();

                            // Fades between 4/5 and 1/5 of the header still showing. For example,
                            // a 500 px header gives thresholds of 400 and 100, and a bottom of 250
                            // gives alpha 1 - 150/300 = 0.5. Integer division happens before
                            // multiplying.
                            if (bottom > height / 5 * 4) {
                                mTitleBar.setAlpha(0);
                                mStatusBar.setAlpha(0);
                                mIsShowing = false;
                            } else if (bottom < height / 5) {
                                mTitleBar.setAlpha(1);
                                mStatusBar.setAlpha(1);
                            } else {
                                int diff = bottom - height / 5;
                                float alpha = 1 - (diff / (float) (height / 5 * 3));
                                mTitleBar.setAlpha(alpha);
                                mStatusBar.setAlpha(alpha);
                            }
                            // The card then spans the header's visible part below the status bar
                            // and never shrinks below TOOLBAR_HEIGHT; for example, a bottom of 250
                            // with a 60 px status bar asks for 190 px.
                            bottom -= mStatusBar.getLayoutParams().height;
                            if (bottom > TOOLBAR_HEIGHT) {
                                mTitleBar.getLayoutParams().height = bottom;
                            } else {
                                mTitleBar.getLayoutParams().height = (int) TOOLBAR_HEIGHT;
                            }
                        } else {
                            mTitleBar.getLayoutParams().height = (int) TOOLBAR_HEIGHT;
                        }
                        mTitleBar.requestLayout();
                        break;
                    case FIXED:
                        mStatusBar.setAlpha(1f);
                        if (!mIsShowing) {
                            showTitleBar(true, false);
                        }
                        break;
                    case ENTER:
                        // Fraction of mScrollLimit scrolled; for example, an offset of 150 with a
                        // limit of 300 gives status alpha 0.5 and a hidden title, and past the
                        // limit the title card is shown.
                        float alpha = mOffset / mScrollLimit;
                        if (alpha > 1) {
                            mStatusBar.setAlpha(1f);
                            if (!mIsShowing) {
                                showTitleBar(true, false);
                            }
                        } else {
                            mStatusBar.setAlpha(alpha);
                            if (mIsShowing) {
                                showTitleBar(false, false);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Get the current state to be saved
     * @return A {@link FluxFragmentBarState}
     */
    public FluxFragmentBarState getState() {
        FluxFragmentBarState fragmentBarState = new FluxFragmentBarState();
        fragmentBarState.mIsShowing = mIsShowing;
        fragmentBarState.mStatusBarAlpha = mStatusBar.getAlpha();
        fragmentBarState.mTitleBarAlpha = mTitleBar.getAlpha();
        fragmentBarState.mOffset = mOffset;
        fragmentBarState.mScrollLimit = mScrollLimit;
        // Requires setDependency to have run, since it reads the spacer view's height.
        fragmentBarState.mRecyclerViewOffsetHeight = mRecyclerViewOffset.getHeight();
        return fragmentBarState;
    }

    private void calculateOffset(final float dy) {
        mOffset += dy;
        // Assumes a LinearLayoutManager; the cast fails for any other layout manager.
        LinearLayoutManager manager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        int index = manager.findFirstVisibleItemPosition();
        // While the header is visible, its top gives the exact offset and corrects drift from the
        // summed dy values; for example, a top of -120 sets mOffset to 120.
        if (index == 0) {
            int offset = manager.getChildAt(index).getTop();
            if (mOffset + offset != 0) {
                mOffset = -offset;
            }
        }
    }

    private void calculateScrollLimit() {
        if (mRecyclerView != null) {
            RecyclerView.LayoutManager manager = mRecyclerView.getLayoutManager();
            View view = manager.findViewByPosition(0);
            if (view != null) {
                // Only updated while position 0 is laid out; otherwise the previous limit is kept.
                mScrollLimit = view.getHeight() - mStatusBar.getHeight();
            }
        }
    }

    /**
     * Configure the status bar, tool bar, etc.
     * @param pageConfig The {@link PageConfig} to use
     * @param instant Whether to apply the changes without animation
     */
    public void configure(final PageConfig pageConfig, final boolean instant) {

        if (pageConfig.status != null) {
            // Colors animate from the previous config only when not instant and both configs have
            // that bar; otherwise they are set at once.
            if (!instant && mLastConfig != null && mLastConfig.status != null) {
                animateColor(mStatusBar, mLastConfig.status.getColor(), pageConfig.status.getColor());
            } else {
                mStatusBar.setBackgroundColor(pageConfig.status.getColor());
            }
        }

        if (pageConfig.title != null) {
            if (!instant && mLastConfig != null && mLastConfig.title != null) {
                animateColor(mTitleBar, mLastConfig.title.getColor(), pageConfig.title.getColor());
            } else {
                mTitleBar.setBackgroundColor(pageConfig.title.getColor());
            }

            mTitleView.setText(pageConfig.title.text);

            // The behaviour is taken only from configs with a title, so a config without one keeps
            // the previous behaviour.
            mBehavior = pageConfig.mHeaderBehaviour;
            // NONE hides both bars, FIXED shows both, and STATUS_ONLY shows the status strip and
            // leaves the title card alone; COLLAPSING and ENTER are left to the scroll listener.
            switch (mBehavior) {
                case NONE:
                    mStatusBar.setAlpha(0f);
                    if (mIsShowing) {
                        showTitleBar(false, instant);
                    }
                    break;
                case FIXED:
                    mStatusBar.setAlpha(1f);
                    if (!mIsShowing) {
                        showTitleBar(true, instant);
                    }
                    break;
                case STATUS_ONLY:
                    mStatusBar.setAlpha(1f);
                    break;

            }
        }

        // Runs after mBehavior is updated, since the spacer height depends on it.
        adjustRecyclerViewOffset();

        mLastConfig = pageConfig;
    }

    /**
     * To be called when the state is retrieved from state saver
     * @param fragmentBarState The {@link FluxFragmentBarState} to restore
     */
    public void restoreState(final FluxFragmentBarState fragmentBarState) {
        mStatusBar.setAlpha(fragmentBarState.mStatusBarAlpha);
        mTitleBar.setAlpha(fragmentBarState.mTitleBarAlpha);
        mOffset = fragmentBarState.mOffset;
        mScrollLimit = fragmentBarState.mScrollLimit;
        mIsShowing = fragmentBarState.mIsShowing;

        // The spacer gets its saved height directly, without the animation used in configure.
        ViewUtils.setHeight(mRecyclerViewOffset, fragmentBarState.mRecyclerViewOffsetHeight);
    }

    private void animateColor(final View view, final int from, final int to) {
        ValueAnimator anim = new ValueAnimator();
        anim.setIntValues(from, to);
        // ArgbEvaluator interpolates each color channel separately, avoiding the stray
        // intermediate colors that plain integer interpolation would give.
        anim.setEvaluator(new ArgbEvaluator());
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                view.setBackgroundColor((Integer) valueAnimator.getAnimatedValue());
            }
        });
        anim.start();
    }

    private void adjustRecyclerViewOffset() {
        if (mRecyclerViewOffset != null) {
            // Stops any Animation still running on the spacer before the new height is set.
            mRecyclerViewOffset.clearAnimation();
            switch (mBehavior) {
                case FIXED:
                    // FIXED reserves room for both the status bar and the toolbar, STATUS_ONLY for
                    // the status bar only, and every other behaviour collapses the spacer to 0.
                    // The first two animate only when the height actually changes.
                    int offset = SystemBarsUtil.getStatusBarHeight() + (int) TOOLBAR_HEIGHT;
                    if (offset != mRecyclerViewOffset.getLayoutParams().height) {
                        ViewUtils.animateHeight(mRecyclerViewOffset, offset, 250);
                    }

                    break;
                case STATUS_ONLY:
                    offset = SystemBarsUtil.getStatusBarHeight();
                    if (offset != mRecyclerViewOffset.getLayoutParams().height) {
                        ViewUtils.animateHeight(mRecyclerViewOffset, offset, 250);
                    }
                    break;
                default:
                    ViewUtils.animateHeight(mRecyclerViewOffset, 0, 250);
                    break;
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mRecyclerView != null) {
            // Registered here, so a listener created by a setDependency call after attachment
            // stays unregistered until the next attach.
            mRecyclerView.addOnScrollListener(mScrollListener);
            if (mBehavior == PageConfig.HeaderBehavior.FIXED) {
                mIsShowing = true;
                mStatusBar.setAlpha(1);
                mTitleBar.setAlpha(1);
                // This is the height setToolbarHeight gives at the end of a show, so a re-attached
                // FIXED bar appears fully open without animating.
                mTitleBar.getLayoutParams().height = MARGIN + (int) TOOLBAR_HEIGHT;
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mRecyclerView != null) {
            // Removing the listener on detach keeps the list from calling into a detached bar and
            // avoids a duplicate listener on the next attach.
            mRecyclerView.removeOnScrollListener(mScrollListener);
        }
    }

    /**
     * Set up the status bar
     * @param root root element view
     */
    private void setupStatusBar(final View root) {
        mStatusBar = Find.view(root, R.id.flux_status_bar);
        mStatusBar.setAlpha(0f);
        // Sized to the system status bar; it stays hidden until a behaviour shows it.
        mStatusBar.getLayoutParams().height = SystemBarsUtil.getStatusBarHeight();
    }

    private void setupToolbar(final View root) {
        mTitleBar = Find.view(root, R.id.flux_action_bar_card);
        mTitleBar.setAlpha(0f);
        mTitleView = Find.view(mTitleBar, R.id.title);
        Font.setRobotoBoldOn(mTitleView);
    }

    private void showTitleBar(final boolean show, final boolean instant) {
        // A request made while an animation runs is dropped, leaving mIsShowing at that
        // animation's target.
        if (mIsAnimating) {
            return;
        }

        mIsAnimating = true;
        mIsShowing = show;

        if (instant) {
            setToolbarHeight(show, 1f);
            mTitleBar.setAlpha(show ? 1 : 0);
            mIsAnimating = false;
        } else {

            // Grows or shrinks the card's height over 200 ms by laying it out again on each
            // animation frame.
            Animation a = new Animation() {
                @Override
                protected void applyTransformation(final float interpolatedTime, final Transformation t) {
                    super.applyTransformation(interpolatedTime, t);
                    setToolbarHeight(show, interpolatedTime);
                }
            };
            a.setDuration(200);
            a.setAnimationListener(new AnimationListenerAdapter() {
                @Override
                public void onAnimationStart(final Animation animation) {
                    super.onAnimationStart(animation);
                    // When showing, the card becomes opaque at the start; when hiding, it becomes
                    // transparent at the end, so it stays visible for the whole height change.
                    if (show) {
                        mTitleBar.setAlpha(1);
                    }
                }

                @Override
                public void onAnimationEnd(final Animation animation) {
                    super.onAnimationEnd(animation);
                    if (!show) {
                        mTitleBar.setAlpha(0);
                    }
                    mIsAnimating = false;
                }
            });

            mTitleBar.startAnimation(a);
        }
    }

    private void setToolbarHeight(boolean show, float time) {
        int toolbarHeight;
        if (show) {
            // A show scales the height from 0 up to TOOLBAR_HEIGHT over time, and a hide does the
            // reverse; for example, a hide at time 0.25 gives 0.75 of TOOLBAR_HEIGHT. MARGIN is
            // added in both cases.
            toolbarHeight = ((int) (TOOLBAR_HEIGHT * time));
        } else {
            toolbarHeight = ((int) (TOOLBAR_HEIGHT * (1 - time)));
        }
        toolbarHeight += MARGIN;
        ViewGroup.LayoutParams layoutParams = mTitleBar.getLayoutParams();
        layoutParams.height = toolbarHeight;
        mTitleBar.setLayoutParams(layoutParams);
    }

}
