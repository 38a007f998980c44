package com.sonyericsson.trackid.parallax;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.musicminiplayer.MusicMiniPlayerView;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.SystemBarsUtil;
import com.sonyericsson.trackid.util.ViewUtils;

/**
 * This ScrollView is a parallax ScrollView for Track ID, to customize the parallax you need to
 * create an item that implements {@link ParallaxViewInformation}
 * In the UI the track id result items get half of the translationY that is in the list,
 * and the Ixdavan logo stays beneath all the items.
 */
public class TrackIdParallaxScrollView extends ScrollView implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * If the scroll position is within this distance from the top you will scroll back to
     * start position.
     */
    private static final int AUTO_SCROLL_BACK_THRESHOLD = 20;

    /**
     * The scale factor of the initially zoomed (when first opened) (zoomed in) view.
     */
    private static final float ZOOM_SCALE_FACTOR_IN_START_POSITION = 1.05f;

    /**
     * The parallax factor for how much the content on the screen should move compared to the
     * scrolling.
     */
    private static final float PARALLAX_FACTOR = 0.5f;

    /**
     * ParallaxViewInformation, gives access to some views, values and parallax type.
     */
    private ParallaxViewInformation mViewInfo;
    /**
     * This is the view that will be inserted above the content.
     */
    private View mInsertedTopView;

    /**
     * MusicPlayerView.
     */
    private MusicMiniPlayerView mMusicMiniPlayerView;

    /**
     * Position for scrolling stopped runnable.
     */
    private int mPositionToIdentifyStopScrolling;

    /**
     * Signals if the screen has been touched.
     */
    private boolean mScreenHasBeenTouchedOnce = false;

    /**
     * Signals if user has scrolled to top position.
     */
    private boolean mHasScrolledToTopPosition = false;

    /**
     * Runnable to know when the scroll has stopped.
     */
    private Runnable mStopScrollingRunnable;

    public TrackIdParallaxScrollView(Context context) {
        super(context);
    }

    public TrackIdParallaxScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParallaxObserver(ParallaxViewInformation observer) {
        mViewInfo = observer;
        ViewTreeObserver vto = getViewTreeObserver();
        // Each call adds another layout listener, so this is meant to be called once per view.
        vto.addOnGlobalLayoutListener(this);
        setupScrollStopDetector();
    }

    /**
     * Call this when the dominant color changes for the album art.
     */
    public void dominantColorHasChanged() {
        if (mInsertedTopView != null) {
            Integer color = mViewInfo.getDominantColor();
            // A null color leaves the previous background in place.
            if (color != null) {
                mInsertedTopView.setBackgroundColor(color);
            }
        }
    }

    @Override
    public void onGlobalLayout() {
        int translationY = getTranslateYForContentView();

        View contentView = mViewInfo.getContentView();
        View footerView = mViewInfo.getFooterView();
        if (contentView != null && footerView != null) {
            contentView.setTranslationY(-translationY);
            footerView.setTranslationY(-translationY);
            ensureIxdavanLogoIsAtBottom();
            scrollToStartPosition();
            zoomImageWhileScrolling(getScrollY());
        }
    }

    /**
     * @return the translateY for the result views, the size of the top view times
     * PARALLAX_FACTOR.
     */
    private int getTranslateYForContentView() {
        // Because getSizeOfTopView divides by PARALLAX_FACTOR, this returns the label height
        // again. For example, a 60px label gives a 120px top view, and content and footer are
        // lifted by 60px.
        return (int)(getSizeOfTopView() * PARALLAX_FACTOR);
    }

    /**
     * Adds a top margin if the ixdavan logo is too high up from the bottom of the screen
     * because there is not enough content.
     */
    private void ensureIxdavanLogoIsAtBottom() {
        View contentView = mViewInfo.getContentView();
        View artView = mViewInfo.getAlbumArtsContainerView();
        View footerView = mViewInfo.getFooterView();

        int fullContentHeight = contentView.getHeight() + artView.getHeight()
                + footerView.getHeight();
        int totalHeight = getHeight();
        int difference = totalHeight - fullContentHeight;

        if (isParallaxType(ParallaxType.START_IN_SCROLLED_POSITION,
                ParallaxType.START_IN_SCROLLED_AND_ZOOMED_POSITION)) {
            // Adding the start position makes the three views span the view height plus the start
            // position, so scrollToStartPosition can reach it even with little content.
            difference += mViewInfo.getStartPosition();
        }

        if (difference < 0) {
            difference = 0;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)
                footerView.getLayoutParams();
        // Only update when the margin changes, because setLayoutParams requests a new layout,
        // which calls onGlobalLayout again.
        if (params.topMargin != difference) {
            params.topMargin = difference;
            footerView.setLayoutParams(params);
        }
    }

    /**
     * Scrolls to the saved or start position until the screen has been touched.
     */
    private void scrollToStartPosition() {
        boolean parallaxTypeMatch = isParallaxType(ParallaxType.START_IN_SCROLLED_POSITION,
                ParallaxType.START_IN_SCROLLED_AND_ZOOMED_POSITION);
        // Once touched, later layout passes no longer force the scroll position back.
        if (parallaxTypeMatch && !mScreenHasBeenTouchedOnce) {
            int scrollPos;
            // A saved position wins over the start position. It is cleared on the first touch.
            if (mViewInfo.getSavedPosition() != null) {
                scrollPos = mViewInfo.getSavedPosition();
            } else {
                scrollPos = mViewInfo.getStartPosition();
            }
            scrollTo(0, scrollPos);
        }
    }

    /**
     * @return the full size of the top view.
     */
    private int getSizeOfTopView() {
        if (isParallaxType(ParallaxType.INSERT_TOP_VIEW)) {
            // The top view is the label height scaled up by 1 / PARALLAX_FACTOR, for example 60px
            // / 0.5 = 120px. It is 0 for every type except INSERT_TOP_VIEW.
            return (int)(getAlbumArtTextLabelHeight() / PARALLAX_FACTOR);
        }
        return 0;
    }

    private int getAlbumArtTextLabelHeight() {
        // A view with id title_band_root must exist below this view, because its height is read
        // without a check.
        View titleBand = Find.view(this, R.id.title_band_root);
        int titleBandHeight = titleBand.getHeight();
        MarginLayoutParams params = (MarginLayoutParams) titleBand.getLayoutParams();
        int topMargin = params.topMargin;
        return titleBandHeight + topMargin;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mViewInfo != null) {
            ViewTreeObserver vto = getViewTreeObserver();
            vto.removeGlobalOnLayoutListener(this);
            vto.addOnGlobalLayoutListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drop any pending stop check so it cannot run after detaching.
        removeCallbacks(mStopScrollingRunnable);
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        slideActionBar(top);
        boolean scrollIsCapped = dontScrollBeyondIxdavanLogo(top);
        // Before the first touch, programmatic scrolls such as scrollToStartPosition still move
        // the album art even when past the footer.
        if (!scrollIsCapped || !mScreenHasBeenTouchedOnce) {
            scrollAlbumArt(top);
            hideMusicPlayerIfIdle();
            super.onScrollChanged(left, top, oldLeft, oldTop);
        }
    }

    /**
     * If the user has a music player opened and interact with the ParallaxScrollView
     * the music player will disappear.
     */
    private void hideMusicPlayerIfIdle() {
        if (mMusicMiniPlayerView == null) {
            // The player is looked up from the root view and cached once found. While it is
            // absent, the lookup repeats on every scroll.
            mMusicMiniPlayerView = Find.view(getRootView(), R.id.mini_music_player);
        }
        if (mMusicMiniPlayerView != null) {
            mMusicMiniPlayerView.userNavigatesInUx();
        }
    }

    /**
     * Hides the ActionBar while scrolling on Android Lollipop and later (does nothing on
     * older versions).
     *
     * @param scrollY the vertical scroll offset of the ScrollView.
     */
    private void slideActionBar(float scrollY) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            float initialPosY = mViewInfo.getStartPosition().intValue();
            float topBarHeight = SystemBarsUtil.getTopBarHeight();
            // The hide offset runs for every parallax type. It is the full bar height at scrollY 0
            // and 0 at the start position. For example, with start 400, bar 80 and scrollY 200,
            // the offset is 40.
            float yWithinRange = ((initialPosY - scrollY) / initialPosY) * topBarHeight;

            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setHideOffset((int)yWithinRange);
            }
        }
    }

    /**
     * @return the ActionBar for the current ParallaxScrollView, or null.
     */
    private ActionBar getActionBar() {
        Context context = getContext();
        ActionBar actionBar = null;
        // A null bar is returned for contexts other than AppCompatActivity, and slideActionBar
        // then leaves the bar alone.
        if (context instanceof AppCompatActivity) {
            actionBar = ((AppCompatActivity)context).getSupportActionBar();
        }
        return actionBar;
    }

    /**
     * Makes sure you never scroll past the Ixdavan logo.
     *
     * @return true if the scrolling has been capped by this method and nothing else has to be done.
     */
    private boolean dontScrollBeyondIxdavanLogo(int top) {
        int threshold = getMaxScroll();
        if (top <= threshold) {
            return false;
        }

        int difference = threshold - top;
        // This equals the max scroll, so the view is pulled back to the lowest point where the
        // footer's bottom still fills the view.
        int pos = top + difference; //scrollBackTo this one

        // Only snap back when the max scroll lies below the title band. Otherwise the scroll is
        // reported as capped but left where it is.
        if (pos > getAlbumArtTextLabelHeight()) {
            setScrollY(pos);
        }
        return true;
    }

    /**
     * Scrolls the albumArt by PARALLAX_FACTOR when scrolling this view by 1px.
     *
     * @param top the scrollY position of this ScrollView.
     */
    private void scrollAlbumArt(int top) {
        if (!mHasScrolledToTopPosition) {
            // Once true, this flag is never reset.
            mHasScrolledToTopPosition = mScreenHasBeenTouchedOnce && (top < AUTO_SCROLL_BACK_THRESHOLD);
        }

        View artView = mViewInfo.getAlbumArtsContainerView();
        if (artView != null) {
            int totalHeight = getSizeOfTopView();
            // The art moves half the scroll distance, using integer division. For example, top 300
            // with a 100px top view gives an art scrollY of -100.
            artView.setScrollY(-(top - totalHeight) / 2);
        }
        zoomImageWhileScrolling(top);
    }

    /**
     * Zooms the getAlbumArtView() depending on the current ParallaxScrollView scroll position.
     *
     * @param scrollY the scroll position offset of the ParallaxScrollView.
     */
    private void zoomImageWhileScrolling(int scrollY) {
        if (isParallaxType(ParallaxType.START_IN_SCROLLED_AND_ZOOMED_POSITION)) {
            ImageView artView = mViewInfo.getAlbumArtView();
            if (artView != null) {
                Integer startPositionY = mViewInfo.getStartPosition();

                // This is 0 at the start position and 1 at the top. For example, with start 400
                // and scrollY 200 the value is 0.5, giving a scale of 1.025.
                float percentageOfMaxDownScroll = (float)(startPositionY.intValue() - scrollY) / startPositionY;
                float scale = ZOOM_SCALE_FACTOR_IN_START_POSITION - (ZOOM_SCALE_FACTOR_IN_START_POSITION - 1)
                        * percentageOfMaxDownScroll;

                // Scrolling past the start position gives a scale above 1.05, and negative scroll
                // gives one below 1. Both are ignored, so the last applied scale stays.
                if (scale >= 1.0f && scale <= ZOOM_SCALE_FACTOR_IN_START_POSITION) {
                    artView.setScaleX(scale);
                    artView.setScaleY(scale);
                }
            }
        }
    }

    /**
     * Inserts a View so your TrackIdParallaxScrollView scrolls normally,
     * and you can add a background to the inserted View.
     */
    private void insertTopViewAndScroll() {
        insertTopView();

        // Scroll past the new top view only once layout has given it its height.
        ViewUtils.addOnGlobalLayoutListener(this, new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int topOffset = getSizeOfTopView();
                scrollTo(0, topOffset);
            }
        });
    }

    /**
     * Inserts a view as the first item in this ParallaxScrollViews ViewGroup
     * that is called insertedTopView.
     */
    private void insertTopView() {
        View child = getChildAt(0);
        if (child instanceof ViewGroup) {
            ViewGroup linearLayout = (ViewGroup) child;

            int height = getSizeOfTopView();
            mInsertedTopView = new View(getContext());
            mInsertedTopView.setLayoutParams(new ViewGroup.LayoutParams(
                    getWidth(), height));

            Integer color = mViewInfo.getDominantColor();
            if (color != null) {
                mInsertedTopView.setBackgroundColor(color);
            }

            // Index 0 places the top view above all existing content.
            linearLayout.addView(mInsertedTopView, 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The top view is inserted lazily on the first touch. If the first child is not a
        // ViewGroup, nothing is inserted and this retries on every event.
        if (mInsertedTopView == null && isParallaxType(ParallaxType.INSERT_TOP_VIEW)) {
            insertTopViewAndScroll();
        }

        // Any other action, such as up or cancel, starts polling for the scroll to stop.
        if (ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_MOVE) {
            mScreenHasBeenTouchedOnce = true;
            mViewInfo.clearSavedPosition();
        } else {
            resetPositionWhenScrollingHasStopped();
        }

        return super.onTouchEvent(ev);
    }

    /**
     * Resets position of top when scrolling has stopped.
     */
    private void resetPositionWhenScrollingHasStopped() {
        mPositionToIdentifyStopScrolling = getScrollY();
        // The position is sampled again after 50ms. Polling repeats until two samples match.
        postDelayed(mStopScrollingRunnable, 50);
    }

    /**
     * Setup runnable that checks if scrolling has stopped.
     */
    private void setupScrollStopDetector() {
        mStopScrollingRunnable = new Runnable() {
            @Override
            public void run() {
                int newPosition = getScrollY();
                if (mPositionToIdentifyStopScrolling - newPosition == 0) {
                    resetToOriginPosition();
                } else {
                    resetPositionWhenScrollingHasStopped();
                }
            }
        };
    }

    /**
     * Scrolls back to original position if scrolled into the top area.
     */
    private void resetToOriginPosition() {
        int currentPos = getScrollY();

        int scrollPos = 0;
        boolean scroll = false;


        if (isParallaxType(ParallaxType.INSERT_TOP_VIEW)) {
            // In INSERT_TOP_VIEW mode, stopping anywhere inside the top view snaps back below it.
            if (currentPos < getSizeOfTopView()) {
                scrollPos = getSizeOfTopView();
                scroll = true;
            }
        } else if (isParallaxType(ParallaxType.START_IN_SCROLLED_POSITION,
                ParallaxType.START_IN_SCROLLED_AND_ZOOMED_POSITION)) {

            // Scrolled-start types snap back only when stopped within the top 20px.
            if (isWithinScrollBackRange(currentPos)) {
                scrollPos = mViewInfo.getStartPosition();
                scroll = true;
            }
        }

        if (scroll) {
            animateScrollPos(this, scrollPos);
        }
    }

    /**
     * @return true if the current position is within scroll back range.
     */
    private boolean isWithinScrollBackRange(int currentPos) {
        return currentPos >= 0 && currentPos < AUTO_SCROLL_BACK_THRESHOLD;
    }

    private void animateScrollPos(View view, int scrollPos) {
        int animationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        AnimatorSet animationSet = new AnimatorSet();

        int currentPos = view.getScrollY();

        String property = "scrollY";
        // ObjectAnimator reaches View.setScrollY through the "scrollY" property name.
        ObjectAnimator anim = ObjectAnimator.ofInt(view, property, currentPos, scrollPos);
        animationSet.play(anim);

        animationSet.setDuration(animationDuration);
        animationSet.start();
    }

    private boolean isParallaxType(ParallaxType... parallaxTypes) {
        boolean match = false;
        for (ParallaxType type : parallaxTypes) {
            if (type == mViewInfo.getParallaxType()) {
                match = true;
                break;
            }
        }
        return match;
    }

    /**
     * @return the absolute max scroll position.
     */
    private int getMaxScroll() {
        int threshold = 0;
        if (mViewInfo != null) {
            View footerView = mViewInfo.getFooterView();
            if (footerView != null) {
                // This is the footer bottom minus the view height. It can be negative, in which
                // case every positive scroll counts as beyond the footer.
                float posY = footerView.getY() + footerView.getHeight();
                threshold = (int)posY - getHeight();
            }
        }
        return threshold;
    }
}
