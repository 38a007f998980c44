/*
 * Shows a shared world-map bitmap inside a scroll container and plays one animation per live item,
 * chaining them so that each finished animation fetches the next item. LiveItemsManager drives it
 * through the Listener callbacks. onLiveItemsAvailable starts the chain, and addLiveItem fetches
 * an item and maps its country code to Coordinates. setupAnimation then combines a redraw
 * animation and a trail from the previous coordinates, plus a pan and title text when not scaled
 * to the view. resume and pause register and clear the listener, and mIsPaused decides whether the
 * chain continues. Map placement is known only after a layout with nonzero sizes, so items that
 * arrive earlier wait on a one-shot listener.
 */
package com.sonyericsson.trackid.live;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.color.ColorOffset;
import com.sonyericsson.trackid.components.AnimationListenerAdapter;
import com.sonyericsson.trackid.model.LiveItem;
import com.sonyericsson.trackid.util.Res;
import com.sonyericsson.trackid.util.ViewUtils;
import com.velnenor.trackidcommon.font.Font;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.util.NetworkMonitor;

/**
 * Presents world map and animates new items being added.
 * 
 */
public class LiveView extends NestedScrollView implements LiveItemsManager.Listener {

    /**
     * Duration in milliseconds of the offline overlay fading in or out.
     */
    private static final int CONNECTION_ANIMATION_DURATION = 500;
    /**
     * Default length in milliseconds of one item's whole animation. With 1000, the pan takes 333
     * and each text fade takes 166.
     */
    private static final int DEFAULT_ITEMS_ANIMATION_DURATION = 1000;
    /**
     * Static, so every LiveView shares one map bitmap and dot list; it is created once and set
     * back to null if a constructor runs out of memory.
     */
    private static WorldMap sWorldMap;
    /**
     * Recreated for each item in setupAnimation when not scaling to the view; onDraw skips it
     * while it is null.
     */
    private Skywriting mSkywriter;
    private Chemtrails mChemtrails;
    /**
     * Item being animated; setupAnimation reads it to build the Skywriting text, so addLiveItem
     * sets it first.
     */
    private LiveItem mCurrentItem;
    /**
     * End point of the previous item's trail, used as the next trail's start; it is set to the
     * START position when the map is first centered.
     */
    private Coordinates mLastCoordinates;
    /**
     * Offline overlay; it exists only when mScaleToView is false, so every callback null-checks
     * it.
     */
    private TextView mStatusView;
    // notified whenever a new item is added to the map
    private ItemAddedListener mListener;
    /** Should caller scale the view to itself */
    private boolean mScaleToView = false;

    /**
     * Starts true and becomes true again after pause, after going offline, or when the manager has
     * no next item. While it is true, addLiveItem fetches nothing and the chain stops.
     */
    private boolean mIsPaused = true;
    /**
     * Set once centerMapInView has seen positive view and map sizes; onLiveItemsAvailable waits
     * for it.
     */
    private boolean mMapIsInitialized = false;
    /**
     * One-shot callback stored when items arrive before the map is placed; it clears itself when
     * it fires.
     */
    private MapInitializedListener mMapListener;
    private int mAnimationDuration = DEFAULT_ITEMS_ANIMATION_DURATION;

    /**
     * To translate part of map out of screen.
     */
    private float mTranslationX;
    /**
     * To translate part of map out of screen.
     */
    private float mTranslationY;
    /**
     * Canvas transform used in onDraw, holding only the current pan translation; it stays identity
     * in scale-to-view mode, where neither centering nor translateTo touches it.
     */
    private Matrix mScaleTranslationMatrix = new Matrix();
    /**
     * Set when init throws OutOfMemoryError and reported through oom().
     */
    private boolean mOomDuringInitialization;

    /**
     * Listens for changes in the LiveItem list.
     * 
     */
    public interface ItemAddedListener {
        /**
         * Called when a new LiveItem has been added.
         * 
         * @param item the new item
         */
        void onItemAdded(LiveItem item);
    }

    /**
     * Constructor matching layout instantiation.
     * 
     * @param context Context
     * @param attrs other attributes defined in xml
     */
    public LiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttrs(context, attrs);
        // On OutOfMemoryError the shared map and the trails are dropped. onMeasure and onDraw then
        // skip map work, resume never registers the listener, and callers can check oom().
        try {
            init();
        } catch (OutOfMemoryError e) {
            sWorldMap = null;
            mChemtrails = null;
            mOomDuringInitialization = true;
        }
    }

    /**
     * Should be called after instantiation.
     * 
     * @param listener the listener.
     */
    public void setItemAddedListener(ItemAddedListener listener) {
        mListener = listener;
    }

    /**
     * Indicates state of OutOfMemory during initialization.
     * 
     * @return true if the view has encountered an OutOfMemory during init.
     */
    public boolean oom() {
        return mOomDuringInitialization;
    }

    /**
     * Must run before init, because WorldMap, Chemtrails and the overlay decision all depend on
     * mScaleToView. When the attribute is absent, the field keeps false; the true passed to
     * getBoolean is only its fallback.
     */
    private void applyAttrs(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LiveView);

        final int N = a.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = a.getIndex(i);

            switch (attr) {
                // first attribute of the LiveView styleable: scale items to the view
                case R.styleable.LiveView_scaleToView:
                    mScaleToView = a.getBoolean(attr, true);
                    break;
                default:
                    break;
            }
        }
        // Returns the TypedArray to its shared pool; it must not be read afterwards.
        a.recycle();
    }

    /**
     * Only the first instance to get here creates the map, using its own scaling flag; later
     * instances reuse that map whatever their flag is.
     */
    private void init() {
        if (sWorldMap == null) {
            sWorldMap = new WorldMap(mScaleToView);
        }
        mChemtrails = new Chemtrails(mScaleToView);
        if (!mScaleToView) {
            setupNoConnectionOverlay();
        }
        centerMapInViewAfterLayout();
        // View groups skip onDraw by default; clearing the flag lets onDraw paint the map, dots
        // and trails.
        setWillNotDraw(false);
    }

    /**
     * Builds a full-size, centered text layer shown while offline; it starts visible and is hidden
     * at once if the network monitor reports online.
     */
    private void setupNoConnectionOverlay() {
        mStatusView = new TextView(getContext());
        FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        mStatusView.setText(Res.string(R.string.track_saved_title));
        mStatusView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        mStatusView.setGravity(Gravity.CENTER);
        Font.setRobotoRegularOn(mStatusView);
        mStatusView.setBackgroundColor(Res.color(R.color.white_transparent_background_light_color));
        if (NetworkMonitor.getInstance().isOnline()) {
            mStatusView.setVisibility(GONE);
        }
        addView(mStatusView, textParams);
    }

    /**
     * Defers centering to a global layout pass, when getWidth and getHeight hold real sizes.
     */
    private void centerMapInViewAfterLayout() {
        ViewUtils.addOnGlobalLayoutListener(this, new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                centerMapInView();
            }
        });
    }

    /**
     * Translate the canvas so the map in the center of the view
     */
    private void centerMapInView() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        int mapWidth = sWorldMap.getWidth();
        int mapHeight = sWorldMap.getHeight();

        // Guards against a view that has not been laid out yet, or an empty map bitmap.
        if ((viewWidth > 0
                && viewHeight > 0
                && mapHeight > 0
                && mapWidth > 0)) {
            // center in view
            if (viewWidth < mapWidth) {
                // The negative offset shifts the map by half its overflow: a 2000-wide map in a
                // 1000-wide view gives -500. When the view is wider, the translation keeps its
                // previous value, which is initially 0.
                mTranslationX = -(mapWidth - viewWidth) / 2;
            }
            if (viewHeight < mapHeight) {
                mTranslationY = -(mapHeight - viewHeight) / 2;
            }
            // sets the last known coordinate to the start position
            mLastCoordinates = Coordinates.get("START", mapWidth, mapHeight);
            // In scale mode the matrix is left untouched, so these translations are computed but
            // never drawn.
            if (!mScaleToView) {
                mScaleTranslationMatrix.reset();
                mScaleTranslationMatrix.preTranslate(mTranslationX, mTranslationY);
                invalidate();
            }
            mMapIsInitialized = true;
            // Fires the callback queued by onLiveItemsAvailable, which then starts the first item.
            if (mMapListener != null) {
                mMapListener.onMapInitialized();
            }
        } else {
            // Not laid out yet, try again after the next layout pass.
            centerMapInViewAfterLayout();
        }
    }

    @Override
    public void onNoNetworkConnection() {
        // Going offline pauses the chain, so when the running animation ends, addLiveItem fetches
        // nothing.
        mIsPaused = true;
        if (mStatusView != null) {
            ViewUtils.fadeInFromGone(mStatusView, CONNECTION_ANIMATION_DURATION);
        }
    }

    @Override
    public void onNetworkConnected() {
        // Reconnecting does not unpause; the chain restarts only when onLiveItemsAvailable
        // arrives.
        if (mStatusView != null && mStatusView.getVisibility() == VISIBLE) {
            ViewUtils.fadeAwayToGone(mStatusView, CONNECTION_ANIMATION_DURATION);
        }
    }

    @Override
    public void onLiveItemsAvailable() {
        // Only a paused view starts a chain, so repeated availability calls during an animation do
        // not start parallel chains.
        if (mIsPaused) {
            mIsPaused = false;
            if (mMapIsInitialized) {
                addLiveItem();
            } else {
                // Map not placed yet, so the first item is deferred; only the latest such callback
                // is kept.
                mMapListener = new MapInitializedListener() {

                    @Override
                    public void onMapInitialized() {
                        mMapListener = null;
                        addLiveItem();
                    }
                };
            }
        }
    }

    /**
     * Re-registers this view to listen on
     * {@link LiveItemsManager#setListener(LiveItemsManager.Listener)}.
     */
    public void resume() {
        // After an out-of-memory init the map is null, so the view never registers and no
        // animation starts.
        if (sWorldMap != null) {
            LiveItemsManager.getInstance().setListener(this);
        }
    }

    /**
     * Sets LiveItemsManager listener to null
     */
    public void pause() {
        // With mIsPaused set, the end of the running animation fetches nothing and the chain ends
        // there.
        LiveItemsManager.getInstance().setListener(null);
        mIsPaused = true;
    }

    /**
     * Set items animation duration.
     * 
     * @param animationDuration how long the whole event should last.
     */
    public void setAnimationDuration(int animationDuration) {
        // Takes effect from the next item's setupAnimation; the running animation keeps its
        // durations.
        mAnimationDuration = animationDuration;
    }

    /**
     * Returns 0, a fully transparent color that makes the dot invisible, when the track has no
     * image link or dominant color. Otherwise the color is passed through ColorOffset.darker and
     * then ColorOffset.lighter with 0.2.
     */
    private int getColor(LiveItem item) {
        int color = 0;
        Link link = item.track.getImageLink();
        if (link != null && link.getDominantColor() != null) {
            color = link.getDominantColor();
            color = ColorOffset.lighter(ColorOffset.darker(color), 0.2);
        }
        return color;
    }

    private void addLiveItem() {
        LiveItem item = null;
        // mIsPaused may have changed to true while the item was created so
        // make a re-check here
        if (!mIsPaused) {
            item = LiveItemsManager.getInstance().getNextItem();
        }
        // A null item, from the manager or because the view is paused, ends the chain and marks it
        // paused, so the next onLiveItemsAvailable restarts it.
        if (item != null) {
            mCurrentItem = item;
            // Coordinates are in map-bitmap pixels, the same space that the matrix translates in
            // onDraw.
            Coordinates dest = Coordinates.get(item.countryCode, sWorldMap.getWidth(),
                    sWorldMap.getHeight());
            if (mListener != null) {
                mListener.onItemAdded(item);
            }
            dest.color = getColor(item);
            // The trail runs from the previous destination, and the assignment after it makes this
            // item the next one's source.
            setupAnimation(dest, mLastCoordinates);
            mLastCoordinates = dest;
        } else {
            mIsPaused = true;
        }
    }

    /**
     * All parts go into one AnimationSet, whose end listener calls addLiveItem; this is what
     * chains items one after another. With 1000 ms, the redraw animation runs 1000, the trail and
     * pan 333, the text fade-in 166, and the fade-out 166 starting at 834.
     */
    private void setupAnimation(final Coordinates dest, Coordinates source) {
        // true makes all child animations share the set's interpolator.
        AnimationSet animationSet = new AnimationSet(true);
        // Spans the whole duration, so every frame is redrawn even after the shorter parts have
        // finished.
        animationSet.addAnimation(baseAnimation(mAnimationDuration));
        Animation chemtrails = mChemtrails.create(mAnimationDuration / 3, dest, source);
        chemtrails.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // The dot joins the shared map only when the trail reaches its destination.
                sWorldMap.addDot(dest);
            }
        });
        animationSet.addAnimation(chemtrails);
        animationSet.addAnimation(mChemtrails.fade(mAnimationDuration * 2 / 3, mAnimationDuration / 3));
        // Pan and text are used only in the non-scaled mode, where the map can be larger than the
        // view.
        if (!mScaleToView) {
            mSkywriter = new Skywriting(mCurrentItem);
            animationSet.addAnimation(translateTo(dest, mAnimationDuration / 3));
            final int fadeDuration = mAnimationDuration / 6;
            animationSet.addAnimation(mSkywriter.fadeInText(fadeDuration, dest, source));
            animationSet.addAnimation(mSkywriter.fadeOutText(fadeDuration,
                    mAnimationDuration - fadeDuration));
        }
        animationSet.setAnimationListener(
                new AnimationListenerAdapter() {

            @Override
            public void onAnimationEnd(Animation animation) {
                addLiveItem();
            }
        });
        startAnimation(animationSet);
    }

    /**
     * Once the map exists, exact specs are kept. Otherwise the width is a quarter of the map width
     * and the height follows the map's aspect ratio: a 2000x1000 map gives 500x250, and an exact
     * width of 800 gives a height of 400.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (sWorldMap != null) {
            final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            int width = sWorldMap.getWidth();
            int height = sWorldMap.getHeight();
            final int measuredWidth = widthMode == MeasureSpec.EXACTLY ? widthSize : width / 4;
            final int measuredHeight = heightMode == MeasureSpec.EXACTLY ? heightSize :
                measuredWidth * height / width;
            setMeasuredDimension(measuredWidth, measuredHeight);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restore limit the pan matrix to this drawing, so children drawn afterwards,
        // such as the overlay, are not shifted.
        canvas.save();
        canvas.concat(mScaleTranslationMatrix);
        if (sWorldMap != null) {
            // Drawing order sets the layers: map and dots at the bottom, then text, then the trail
            // on top.
            sWorldMap.draw(canvas);
            if (!mScaleToView && mSkywriter != null) {
                mSkywriter.draw(canvas);
            }
            if (mChemtrails != null) {
                mChemtrails.draw(canvas);
            }
        }
        canvas.restore();
    }

    /**
     * The base animation just invalidates the view.
     * 
     * @param duration the length of the animation
     * @return the base animation
     */
    private Animation baseAnimation(int duration) {
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Ignores the transformation; its only effect is one redraw per frame.
                invalidate();
            }
        };
        animation.setDuration(duration);
        return animation;
    }

    /**
     * Picks a target pan, clamped to the map, and animates to it linearly from the current
     * translation. Because translations are negative, the step is diff = x + current. For example,
     * with a 1000x500 view, a 3000x1500 map and dest (1500,800), x is 1300 and y is 550; from
     * -1000 the diffX is 300, ending at -1300.
     */
    private Animation translateTo(final Coordinates dest, int duration) {
        // Place the destination a fifth in from the left, vertically centered
        float x = dest.x - getWidth() / 5;
        float y = dest.y - getHeight() / 2;

        float maxXTranslation = sWorldMap.getWidth() - getWidth();
        float maxYTranslation = sWorldMap.getHeight() - getHeight();

        if (x > maxXTranslation) {
            x = maxXTranslation;
        } else if (x < 0) {
            x = 0;
        }

        if (y > maxYTranslation) {
            y = maxYTranslation;
        } else if (y < 0) {
            y = 0;
        }

        // Captures the start values so each frame interpolates from a fixed origin, not from the
        // field it keeps overwriting.
        final float currentTranslationX = mTranslationX;
        final float currentTranslationY = mTranslationY;

        final float diffX = x + mTranslationX;
        final float diffY = y + mTranslationY;

        Animation animation = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Ignores interpolated times beyond 1, which overshooting interpolators can
                // produce.
                if (interpolatedTime <= 1f) {
                    mTranslationX = currentTranslationX - (diffX * interpolatedTime);
                    mTranslationY = currentTranslationY - (diffY * interpolatedTime);
                    // Only the matrix changes here; the base animation's invalidate triggers the
                    // redraw.
                    mScaleTranslationMatrix.reset();
                    mScaleTranslationMatrix.preTranslate(mTranslationX, mTranslationY);
                }
            }
        };
        animation.setDuration(duration);
        return animation;
    }

    /**
     * Internal one-shot hook between centerMapInView and onLiveItemsAvailable.
     */
    private interface MapInitializedListener {
        void onMapInitialized();
    }
}
