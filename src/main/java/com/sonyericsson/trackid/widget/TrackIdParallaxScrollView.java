package com.sonyericsson.trackid.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.ViewUtils;

/**
 * {@link ScrollView} implementation with parallax effects. Depending on the
 * {@link ParallaxType} it can insert a view filled with the dominant color on top of the content,
 * start in a scrolled position, and pan and zoom the album art while scrolling. It also keeps the
 * Ixdavan logo at the bottom of the screen when possible.
 */
public class TrackIdParallaxScrollView extends ScrollView implements ViewTreeObserver.OnGlobalLayoutListener {

    private static final int AUTO_SCROLL_BACK_THRESHOLD = 20;
    private static final float PARALLAX_FACTOR = 0.5f;
    private static final float ZOOM_SCALE_FACTOR_IN_START_POSITION = 1.2f;

    private TrackIdParallaxObserver mTrackIdParallaxObserver;
    private boolean mScreenHasBeenTouchedOnce = false;
    private View mInsertedTopView;
    private int mPositionToIdentifyStopScrolling;
    private boolean mHasScrolledToTopPosition = false;
    private Runnable mStopScrollingRunnable;

    /**
     * Creates a {@link com.sonyericsson.trackid.widget.TrackIdParallaxScrollView}
     *
     * @param context the context
     */
    public TrackIdParallaxScrollView(Context context) {
        super(context);
    }

    /**
     * Creates a {@link com.sonyericsson.trackid.widget.TrackIdParallaxScrollView}
     *
     * @param context the context
     * @param attrs   the attributes
     */
    public TrackIdParallaxScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Sets the {@link com.sonyericsson.trackid.widget.TrackIdParallaxScrollView.TrackIdParallaxObserver}
     *
     * @param observer the observer
     */
    public void setParallaxObserver(TrackIdParallaxObserver observer) {
        // Must be called before the first layout or touch, because the other methods use the
        // observer without a null check.
        mTrackIdParallaxObserver = observer;
        ViewTreeObserver viewTreeObserver = getViewTreeObserver();
        viewTreeObserver.removeOnGlobalLayoutListener(this);
        viewTreeObserver.addOnGlobalLayoutListener(this);
        // The stop detector runnable exists only after this call.
        setupScrollStopDetector();
    }

    /**
     * Call when dominant color has changed
     */
    public void dominantColorHasChanged() {
        if (mInsertedTopView != null) {
            Integer dominantColor = mTrackIdParallaxObserver.parallaxGetDominantColor();
            if (dominantColor != null) {
                mInsertedTopView.setBackgroundColor(dominantColor);
            }
        }
    }

    @Override
    public void onGlobalLayout() {
        int translateY = getTranslateYForContentView();
        View contentView = mTrackIdParallaxObserver.parallaxGetContentView();
        View ixdavanView = mTrackIdParallaxObserver.parallaxGetIxdaVanView();
        // Shifts content and logo up by half the inserted top view; with a 60 px label the top
        // view is 120 px and the shift is 60 px.
        contentView.setTranslationY(-translateY);
        ixdavanView.setTranslationY(-translateY);
        ensureIxdavanLogoIsAtBottom();
        // Runs before the zoom so the zoom reads the start scroll position.
        scrollToStartPosition();
        zoomImageWhileScrolling(getScrollY());
    }

    private int getTranslateYForContentView() {
        // Zero for every type except INSERT_TOP_VIEW.
        return (int) (getSizeOfTopView() * PARALLAX_FACTOR);
    }

    /*
     * Compensate margin for the Ixdavan logo to prevent it from taking extra space in order to
     * bring it to the bottom of the screen if possible.
     */
    private void ensureIxdavanLogoIsAtBottom() {
        View contentView = mTrackIdParallaxObserver.parallaxGetContentView();
        View albumArtsContainerView = mTrackIdParallaxObserver.parallaxGetAlbumArtsContainerView();
        View ixdavanView = mTrackIdParallaxObserver.parallaxGetIxdaVanView();

        int contentViewHeight = contentView.getHeight();
        int albumArtViewHeight = albumArtsContainerView.getHeight();
        int ixdavanViewHeight = ixdavanView.getHeight();
        int albumArtTextLabelHeight = getAlbumArtTextLabelHeight();
        // For example, with content 500, album art 300, logo 50 and label 60, the total is 790; in
        // a 1000 px view the logo gets a top margin of 210.
        int totalContentHeight = contentViewHeight + albumArtViewHeight + ixdavanViewHeight - albumArtTextLabelHeight;
        int thisHeight = getHeight();
        int ixdavanExtraTopMargin = thisHeight - totalContentHeight;
        // Content taller than the view gives no extra margin, never a negative one.
        if (ixdavanExtraTopMargin < 0) {
            ixdavanExtraTopMargin = 0;
        }
        MarginLayoutParams params = (MarginLayoutParams) ixdavanView.getLayoutParams();
        // Only changed params are set, because setLayoutParams requests a new layout, which would
        // fire onGlobalLayout again and loop.
        if (params.topMargin != ixdavanExtraTopMargin) {
            params.topMargin = ixdavanExtraTopMargin;
            ixdavanView.setLayoutParams(params);
        }
    }

    private void scrollToStartPosition() {
        if (isParallaxType(ParallaxType.START_IN_SCROLLED_POSITION, ParallaxType.START_IN_SCROLLED_AND_ZOOMED_POSITION)) {
            // Stops applying after the first touch, so later layouts don't pull the user back. A
            // saved position wins over the start position.
            if (!mScreenHasBeenTouchedOnce) {
                int scrollPosition;
                if (mTrackIdParallaxObserver.parallaxGetSavedPosition() != null) {
                    scrollPosition = mTrackIdParallaxObserver.parallaxGetSavedPosition();
                } else {
                    scrollPosition = mTrackIdParallaxObserver.parallaxGetStartPosition();
                }
                scrollTo(0, scrollPosition);
            }
        }
    }

    private int getSizeOfTopView() {
        int distance = 0;
        if (isParallaxType(ParallaxType.INSERT_TOP_VIEW)) {
            /*
                Calculate the amount of pixels the album art image need to be scrolled/panned in
                order to use the same distance as the content.

                As the content has a translationY on 50% factor, divide the height by the
                PARALLAX_FACTOR of it to get the same distance
             */
            distance = (int) (getAlbumArtTextLabelHeight() / PARALLAX_FACTOR);
        }
        return distance;
    }

    private int getAlbumArtTextLabelHeight() {
        View albumArtLabel = Find.view(this, R.id.image_label_container);
        int albumArtLabelHeight = albumArtLabel.getHeight();
        MarginLayoutParams params = (MarginLayoutParams) albumArtLabel.getLayoutParams();
        // The label's layout params must be MarginLayoutParams.
        return albumArtLabelHeight + params.topMargin;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        boolean reachedEnd = dontScrollBeyondIxdavanLogo(t);
        // Once touched, a scroll past the logo is snapped back and skips the album art pan and the
        // super call. A programmatic scroll before the first touch still passes through.
        if (!reachedEnd || !mScreenHasBeenTouchedOnce) {
            scrollAlbumArt(t);
            super.onScrollChanged(l, t, oldl, oldt);
        }
    }

    private boolean dontScrollBeyondIxdavanLogo(int scrollY) {
        boolean result;
        int maxScroll = getMaxScroll();
        if (scrollY > maxScroll) {
            // This always lands on maxScroll, for example 900 + (800 - 900) = 800. The snap is
            // skipped while maxScroll is within the label height.
            int goBackScroll = maxScroll - scrollY;
            int newScroll = scrollY + goBackScroll;
            if (newScroll > getAlbumArtTextLabelHeight()) {
                this.setScrollY(newScroll);
            }
            result = true;
        } else {
            result = false;
        }
        return result;
    }


    /**
     * Responsible for scrolling/panning the album arts container view and zooming the
     * corresponding album art image.
     *
     * @param scrollY The amount of pixels that we have scrolled in the vertical direction.
     */
    private void scrollAlbumArt(int scrollY) {
        if (!mHasScrolledToTopPosition) {
            mHasScrolledToTopPosition = mScreenHasBeenTouchedOnce && scrollY < AUTO_SCROLL_BACK_THRESHOLD;
        }
        View albumArtsContainerView = mTrackIdParallaxObserver.parallaxGetAlbumArtsContainerView();
        int maxScrollDistance = getSizeOfTopView();
        // Pans at half speed. With a 120 px top view, scrollY 0 gives 60, scrollY 120 gives 0, and
        // scrollY 320 gives -100. Integer division rounds toward zero.
        albumArtsContainerView.setScrollY(-(scrollY - maxScrollDistance) / 2);

        zoomImageWhileScrolling(scrollY);
    }

    private void zoomImageWhileScrolling(int scrollY) {
        if (isParallaxType(ParallaxType.START_IN_SCROLLED_AND_ZOOMED_POSITION)) {
            ImageView albumArtView = mTrackIdParallaxObserver.parallaxGetAlbumArtView();
            if (albumArtView != null) {
                // Must not be null, because it is unboxed below.
                Integer startPosition = mTrackIdParallaxObserver.parallaxGetStartPosition();

                // With start 300, scrollY 300 gives scale 1.2, scrollY 150 gives 1.1 and scrollY 0
                // gives 1.0.
                float fractionOfMaxDownScroll = (float) (startPosition - scrollY) / startPosition;
                float newScale = ZOOM_SCALE_FACTOR_IN_START_POSITION - (ZOOM_SCALE_FACTOR_IN_START_POSITION - 1) * fractionOfMaxDownScroll;

                // Scales outside 1.0 to 1.2 come from scrolling past either end and leave the last
                // scale in place. A start of 0 gives NaN or infinity and fails this check.
                if (newScale >= 1.0f && newScale <= ZOOM_SCALE_FACTOR_IN_START_POSITION) {
                    albumArtView.setScaleX(newScale);
                    albumArtView.setScaleY(newScale);
                }
            }
        }
    }

    private void insertTopViewAndScroll() {
        insertTopView();
        ViewUtils.addOnGlobalLayoutListener(this, new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Scrolls down by the new view's height once the layout includes it, so the
                // visible content does not jump.
                int scrollDistance = getSizeOfTopView();
                scrollTo(0, scrollDistance);
            }
        });
    }

    private void insertTopView() {
        View view = getChildAt(0);
        // Nothing is inserted unless the first child is a ViewGroup. In that case the field stays
        // null and insertion is retried on the next touch.
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int sizeOfTopView = getSizeOfTopView();
            mInsertedTopView = new View(getContext());
            mInsertedTopView.setLayoutParams(new ViewGroup.LayoutParams(getWidth(), sizeOfTopView));

            Integer dominantColor = mTrackIdParallaxObserver.parallaxGetDominantColor();
            if (dominantColor != null) {
                mInsertedTopView.setBackgroundColor(dominantColor);
            }
            // Index 0 places the colored view above the existing content.
            viewGroup.addView(mInsertedTopView, 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The top view is inserted lazily on the first touch, not at layout time.
        if (mInsertedTopView == null) {
            if (isParallaxType(ParallaxType.INSERT_TOP_VIEW)) {
                insertTopViewAndScroll();
            }
        }

        if (ev.getAction() != MotionEvent.ACTION_DOWN && ev.getAction() != MotionEvent.ACTION_MOVE) {
            // Every other action, such as up or cancel, starts polling for the end of a fling.
            resetPositionWhenScrollingHasStopped();
        } else {
            mScreenHasBeenTouchedOnce = true;
            // Clearing the saved position means later layouts fall back to the start position.
            mTrackIdParallaxObserver.parallaxClearSavedPosition();
        }
        return super.onTouchEvent(ev);
    }

    private void resetPositionWhenScrollingHasStopped() {
        mPositionToIdentifyStopScrolling = getScrollY();
        // Samples the scroll again after 50 ms. Scrolling counts as stopped only when two samples
        // are equal.
        postDelayed(mStopScrollingRunnable, 50);
    }

    private void setupScrollStopDetector() {
        mStopScrollingRunnable = new Runnable() {
            @Override
            public void run() {
                int newPosition = getScrollY();
                if ((mPositionToIdentifyStopScrolling - newPosition) == 0) {
                    resetToOriginPosition();
                } else {
                    resetPositionWhenScrollingHasStopped();
                }
            }
        };
    }

    private void resetToOriginPosition() {
        int scrollY = getScrollY();

        boolean scrollBack = false;
        int scrollBackPositionForParallaxView = 0;
        int scrollBackPositionForImageView = 0;
        if (isParallaxType(ParallaxType.INSERT_TOP_VIEW)) {
            // Resting inside the inserted top view snaps back to its bottom edge. Pan 0 matches
            // scrollAlbumArt at that scroll.
            if (scrollY < getSizeOfTopView()) {
                scrollBack = true;
                scrollBackPositionForParallaxView = getSizeOfTopView();
                scrollBackPositionForImageView = 0;
            }
        } else if (isParallaxType(ParallaxType.START_IN_SCROLLED_POSITION, ParallaxType.START_IN_SCROLLED_AND_ZOOMED_POSITION)) {
            if (isWithinScrollBackRange(scrollY)) {
                scrollBack = true;
                scrollBackPositionForParallaxView = mTrackIdParallaxObserver.parallaxGetStartPosition();
                // Matches scrollAlbumArt with a top view size of 0: start 300 gives a pan of -150.
                scrollBackPositionForImageView = -(mTrackIdParallaxObserver.parallaxGetStartPosition() / 2);
            }
        }

        if (scrollBack) {
            View albumArtsContainerView = mTrackIdParallaxObserver.parallaxGetAlbumArtsContainerView();
            animateScrollPos(this, scrollBackPositionForParallaxView);
            animateScrollPos(albumArtsContainerView, scrollBackPositionForImageView);
        }
    }

    private boolean isWithinScrollBackRange(int scrollY) {
        // Only a rest within 20 px of the very top snaps back; a rest anywhere else stays.
        return scrollY >= 0 && scrollY < AUTO_SCROLL_BACK_THRESHOLD;
    }

    private void animateScrollPos(View view, int scrollY) {
        int animationTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        AnimatorSet scrollAnimation = new AnimatorSet();
        int currentScrollY = view.getScrollY();
        // The "scrollY" property animates through setScrollY. On this view each frame goes through
        // onScrollChanged.
        ObjectAnimator scrollYAnimator = ObjectAnimator.ofInt(view, "scrollY", currentScrollY, scrollY);
        scrollAnimation.play(scrollYAnimator);
        scrollAnimation.setDuration(animationTime);
        scrollAnimation.start();
    }

    private boolean isParallaxType(ParallaxType... parallaxType) {
        boolean result = false;

        // True if any given type matches; an empty list gives false.
        for (ParallaxType pt : parallaxType) {
            if (pt == mTrackIdParallaxObserver.parallaxGetParallaxType()) {
                result = true;
                break;
            }
        }
        return result;
    }

    private int getMaxScroll() {
        View ixdaVanView = mTrackIdParallaxObserver.parallaxGetIxdaVanView();

        // getY includes translationY. For example, a logo at Y 1200 with height 50 in a 1000 px
        // view gives 250.
        return (int) (ixdaVanView.getY() + ixdaVanView.getHeight()) - getHeight();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mTrackIdParallaxObserver != null) {
            ViewTreeObserver viewTreeObserver = getViewTreeObserver();
            viewTreeObserver.removeOnGlobalLayoutListener(this);
            viewTreeObserver.addOnGlobalLayoutListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops a pending stop check so it never runs after detach.
        removeCallbacks(mStopScrollingRunnable);
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
        super.onDetachedFromWindow();
    }

    /**
     * The observer responsible for getting and setting information from the state
     */
    public interface TrackIdParallaxObserver {

        /**
         * Gets the albumArtView to zoom.
         *
         * @return the view
         */
        ImageView parallaxGetAlbumArtView();

        /**
         * Gets the albumArtsContainerView to pan while scrolling.
         *
         * @return the view
         */
        View parallaxGetAlbumArtsContainerView();

        /**
         * Gets the contentView to translate while scrolling
         *
         * @return the view
         */
        View parallaxGetContentView();

        /**
         * Gets the ixdaVanView to scroll vertically
         *
         * @return the view
         */
        View parallaxGetIxdaVanView();

        /**
         * To identify which {@link com.sonyericsson.trackid.widget.TrackIdParallaxScrollView.ParallaxType}
         * has been set
         *
         * @return the parallax type
         */
        ParallaxType parallaxGetParallaxType();

        /**
         * Gets the dominant color set corresponding to the album art image
         *
         * @return the dominant color
         */
        Integer parallaxGetDominantColor();

        /**
         * Gets the position to start as a vertical scroll offset
         *
         * @return the scroll Y position on Y axis
         */
        Integer parallaxGetStartPosition();


        /**
         * Gets the saved position on the Y axis.
         *
         * @return null if not saved or exists. Returns exact amount of pixels otherwise
         */
        Integer parallaxGetSavedPosition();

        /**
         * Clear the saved position
         */
        void parallaxClearSavedPosition();
    }

    /**
     * Type of supported Parallax scroll effects
     */
    public enum ParallaxType {
        DEFAULT,
        INSERT_TOP_VIEW,
        START_IN_SCROLLED_POSITION,
        START_IN_SCROLLED_AND_ZOOMED_POSITION
    }
}
