/*
 * Draws the tracking button and moves it between a small idle position low in this layout and a
 * full-size position centered in it, together with a sound-bar surface and a pulsing label.
 * startAnimate animates the image up to scale 1.0, creates a TrackingAnimationController for the
 * sound bars, and posts this Runnable so the bars start once the move has finished. stopAnimate
 * cancels that post, stops the bars and animates the button back. The controller field is the
 * shared state: non-null means tracking, and layout, touch feedback and volume updates all branch
 * on it.
 */
package com.sonyericsson.trackid.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.TrackIdApplication;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.Res;
import com.sonyericsson.trackid.util.TrackingAnimationController;
import com.sonyericsson.trackid.util.ViewUtils;
import com.velnenor.trackidcommon.font.Font;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.Screen;

/**
 * This is a widget for the tracking button. Basically there are two states,
 * one where it is idle at the bottom and one where it is animating in the center.
 * The move between the states is animated.
 */
public class AnimatedButton extends FrameLayout implements Runnable {

    /**
     * Milliseconds for each move between the idle and centered states; startAnimate also uses it
     * as the delay before the sound bars start, so the bars begin when the button arrives.
     */
    public static final int BUTTON_MOVE_ANIMATION_DURATION = 500;

    /**
     * The image view is laid out at full tracking size and then scaled by these factors, so idle
     * shows it at half size and tracking at its natural size.
     */
    private static final float BUTTON_SCALE_DOWN_WHEN_NOT_TRACKING = 0.5f;
    private static final float BUTTON_SCALE_WHEN_TRACKING = 1.0f;
    /**
     * Extra margin in dp added to the idle button size to size the click-absorbing view; for
     * example a 100px idle button at density 2 gives 100 + 104 = 204px.
     */
    private static final int BUTTON_MARGIN_TO_PREVENT_ERRONEOUS_POINTER_EVENTS_DP = 52;
    private ImageView buttonImageView;
    private ImageView shadowImageView;
    private TextView listeningToMusicTextView;
    private View invalidPointerCatcherView;
    private SoundBarsSurface soundBarsSurface;
    /**
     * Non-null from startAnimate until stopAnimate; isAnimating reads only this field, so it is
     * the sole tracking flag.
     */
    private TrackingAnimationController trackingAnimationController;

    public AnimatedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Views must be looked up before the setup calls, since each setup writes the layout params of
     * a found view.
     */
    private void init() {
        inflate(getContext(), R.layout.animated_button, this);
        soundBarsSurface = Find.view(this, R.id.soundbarSurface);
        buttonImageView = Find.view(this, R.id.tracking_button_image);
        shadowImageView = Find.view(this, R.id.tracking_button_shadow);
        listeningToMusicTextView = Find.view(this, R.id.listening_to_music);
        invalidPointerCatcherView = Find.view(this, R.id.invalidPointerEventsCatcher);

        // FrameLayout skips its own drawing by default; turning that off lets the draw override
        // below run.
        setWillNotDraw(false);
        invalidPointerCatcherView.setLayerType(LAYER_TYPE_SOFTWARE, null);

        setupInvalidPointerCatcher();
        setupButtonImageView();
        setupButtonShadowImageView();

        Font.setRobotoLightOn(listeningToMusicTextView);
    }

    public void setButtonListener(OnClickListener trackingButtonListener) {
        buttonImageView.setOnClickListener(trackingButtonListener);
    }

    /**
     * Only alpha changes, so a hidden button still takes touches and clicks; the touch listener
     * skips its press feedback unless alpha is exactly 1, as set by show.
     */
    public void hide() {
        buttonImageView.setAlpha(0);
    }

    public void show() {
        buttonImageView.setAlpha(1);
    }

    /**
     * @return The idle button size + erroneous pointer margin.
     */
    public int getButtonIdleClickSize() {
        // Example: a 200px drawable gives a 100px idle size, to which 52dp converted to px is
        // added.
        final int buttonSizeNormal = getButtonIdleStateSize();
        return (int) (buttonSizeNormal + Screen.getPxFromDp(BUTTON_MARGIN_TO_PREVENT_ERRONEOUS_POINTER_EVENTS_DP));
    }

    public int getDistanceFromBottomToTopOfButton() {
        // Catcher height minus half the space left around the idle-size button, e.g. catcher 160
        // and idle 100 give 160 - 30 = 130.
        return invalidPointerCatcherView.getHeight()
                - (invalidPointerCatcherView.getHeight() - getButtonIdleStateSize()) / 2;
    }

    /**
     * Sets up the view used as an invisible button in essence.
     */
    private void setupInvalidPointerCatcher() {
        // Makes the catcher square at the idle click size, with a click listener that only logs,
        // so taps around the button land here.
        int viewSize = getButtonIdleClickSize();
        ViewGroup.LayoutParams layoutParams = invalidPointerCatcherView.getLayoutParams();
        layoutParams.height = viewSize;
        layoutParams.width = viewSize;

        invalidPointerCatcherView.setLayoutParams(layoutParams);

        OnClickListener invisibleAreaClickListener = new InvisibleAreaClickListener();
        invalidPointerCatcherView.setOnClickListener(invisibleAreaClickListener);
    }

    private void setupButtonImageView() {

        // Sized to the full drawable height and then scaled to 0.5, so growing to 1.0 during
        // tracking needs no relayout.
        final int buttonSize = getButtonAnimationStateSize();

        ViewGroup.LayoutParams layoutParams = buttonImageView.getLayoutParams();
        layoutParams.height = buttonSize;
        layoutParams.width = buttonSize;

        buttonImageView.setLayoutParams(layoutParams);
        buttonImageView.setScaleX(BUTTON_SCALE_DOWN_WHEN_NOT_TRACKING);
        buttonImageView.setScaleY(BUTTON_SCALE_DOWN_WHEN_NOT_TRACKING);
        OnTouchListener buttonOnTouchListener = new ButtonOnTouchListener();
        buttonImageView.setOnTouchListener(buttonOnTouchListener);

        buttonImageView.setSoundEffectsEnabled(false);
    }

    private void setupButtonShadowImageView() {
        // The shadow is sized to half the full button size, matching the idle button, and then
        // drawn at 0.95 of that.
        shadowImageView.setImageResource(R.drawable.button_shadow);
        shadowImageView.setScaleX(0.95f);
        shadowImageView.setScaleY(0.95f);
        int buttonSize = getButtonAnimationStateSize();

        int shadowSize = (int) (buttonSize * BUTTON_SCALE_DOWN_WHEN_NOT_TRACKING);

        ViewGroup.LayoutParams layoutParams = shadowImageView.getLayoutParams();
        layoutParams.height = shadowSize;
        layoutParams.width = shadowSize;
        shadowImageView.setLayoutParams(layoutParams);
    }

    /**
     * Converts the sound-bar surface dimension into the circle diameter used by
     * TrackingAnimationController; it is only used to check the button drawable size.
     */
    private float getTrackingAnimationControllerCircleSize() {
        float soundBarSurfaceSize = getContext().getResources().getDimension(R.dimen.soundbar_surface_size);
        return TrackingAnimationController.getCircleSize(soundBarSurfaceSize);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // While tracking, the animator owns the image position, so a relayout must not snap the
        // button back to the idle spot; the label is repositioned either way.
        if (!isAnimating()) {
            int buttonIdleStateYpos = getButtonIdleStateYpos();
            buttonImageView.setY(buttonIdleStateYpos);

            int buttonShadowYpos = getButtonShadowYpos();
            shadowImageView.setY(buttonShadowYpos);
        }

        putListenToMusicTextViewCenteredBehindButton();
    }

    /**
     * Places the label at the button's idle y, shifted by half the height difference so both share
     * a vertical center; e.g. button 200 and label 40 give an offset of 80. Alpha is reset to 0 on
     * each call.
     */
    private void putListenToMusicTextViewCenteredBehindButton() {
        int buttonIdleStateYpos = getButtonIdleStateYpos();

        //yPos + half of the difference between the heights.
        int heightDiff = (buttonImageView.getHeight() - listeningToMusicTextView.getHeight()) / 2;
        int listeningToMusicTextYpos = buttonIdleStateYpos + heightDiff;
        listeningToMusicTextView.setY(listeningToMusicTextYpos);
        listeningToMusicTextView.setAlpha(0);
    }

    /**
     * Calculates the y pos for the button (for when we animate).
     *
     * @return y position of the button, centered in this view.
     */
    private int getButtonAnimationStateYpos() {
        // Uses the unscaled layout height, so with the default center pivot the scaled image also
        // stays centered.
        int yPos = (getHeight() - buttonImageView.getHeight()) / 2;
        return yPos;
    }

    /**
     * Calculates the y pos for the button when it is idle.
     *
     * @return y position of the button when idle.
     */
    private int getButtonIdleStateYpos() {
        // Adds half the height not taken by the catcher to the centered position, which puts the
        // button's center at getHeight() minus half the catcher height; e.g. height 1000, button
        // 200 and catcher 150 give 400 + 425 = 825, with the center at 925.
        int idleYpos = getButtonAnimationStateYpos() + (getHeight() - invalidPointerCatcherView.getHeight()) / 2;
        return idleYpos;
    }

    /**
     * @return The y-coordinate for the shadow.
     */
    private int getButtonShadowYpos() {
        // Centers the shadow vertically inside the catcher using the catcher's current y, which
        // super.onLayout has already set when onLayout calls this.
        int shadowSpaceBetweenButtonAndShadow = (invalidPointerCatcherView.getHeight() - shadowImageView.getHeight()) / 2;
        int shadowYpos = (int) (invalidPointerCatcherView.getY() + shadowSpaceBetweenButtonAndShadow);
        return shadowYpos;
    }

    /**
     * A height of zero means no layout pass has sized the image yet, so positions computed from
     * getHeight would be wrong.
     */
    private boolean hasViewBeenLaidOut() {
        return buttonImageView.getHeight() > 0;
    }

    private void moveButtonToCenterAnimationAfterLayout() {
        ViewUtils.addOnGlobalLayoutListener(this, new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Tracking may have been stopped before layout finished, so the move only runs if
                // the controller still exists.
                if (isAnimating()) {
                    moveButtonToCenterAnimation();
                }
            }
        });
    }

    private void moveButtonToCenterAnimation() {

        // On a start before layout, the move is deferred to a global layout listener; startAnimate
        // assigns the controller right after this call, so the listener's isAnimating check sees
        // it.
        if (!hasViewBeenLaidOut()) {
            moveButtonToCenterAnimationAfterLayout();
        } else {
            final int yPos = getButtonAnimationStateYpos();

            PropertyValuesHolder posY = PropertyValuesHolder.ofFloat("y", yPos);
            PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", BUTTON_SCALE_WHEN_TRACKING);
            PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", BUTTON_SCALE_WHEN_TRACKING);
            ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(buttonImageView, posY, scaleX, scaleY);
            objectAnimator.setInterpolator(new OvershootInterpolator(1.2f));
            objectAnimator.setDuration(BUTTON_MOVE_ANIMATION_DURATION);
            objectAnimator.start();

            // clearAnimation stops a running pulse before the fade. After the fade to 0.2, the
            // listener starts a pulse from 0.4 to 1.0 alpha over 1000 ms, reversing forever until
            // cleared.
            listeningToMusicTextView.clearAnimation();
            listeningToMusicTextView.animate().alpha(0.2f).setDuration(250)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            Animation pulseAnim = new Animation() {
                                @Override
                                protected void applyTransformation(float interpolatedTime, Transformation t) {
                                    listeningToMusicTextView.setAlpha(0.4f + .6f * interpolatedTime);
                                }
                            };
                            pulseAnim.setDuration(1000);
                            pulseAnim.setRepeatCount(Animation.INFINITE);
                            pulseAnim.setRepeatMode(Animation.REVERSE);

                            listeningToMusicTextView.startAnimation(pulseAnim);
                        }
                    });
        }
    }

    private void moveButtonToBottomAnimation(AnimatorListenerAdapter listener) {

        int yPos = getButtonIdleStateYpos();
        PropertyValuesHolder posY = PropertyValuesHolder.ofFloat("y", yPos);
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", BUTTON_SCALE_DOWN_WHEN_NOT_TRACKING);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", BUTTON_SCALE_DOWN_WHEN_NOT_TRACKING);

        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(buttonImageView, posY, scaleX, scaleY);
        objectAnimator.setDuration(BUTTON_MOVE_ANIMATION_DURATION);
        objectAnimator.setInterpolator(new OvershootInterpolator(0.8f));

        // The listener is attached only here, so callers of stopAnimate are notified only when the
        // move back actually runs.
        if (listener != null) {
            objectAnimator.addListener(listener);
        }

        objectAnimator.start();

        listeningToMusicTextView.clearAnimation();
        // Clearing the ViewPropertyAnimator listener keeps the pulse listener set in
        // moveButtonToCenterAnimation from firing when this fade ends.
        listeningToMusicTextView.animate().alpha(0).setDuration(BUTTON_MOVE_ANIMATION_DURATION).setListener(null);
    }

    /**
     * Starts the animation on the animated button.
     */
    public void startAnimate() {
        // Repeated calls while tracking do nothing, so only one controller and one delayed start
        // exist at a time.
        if (!isAnimating()) {
            moveButtonToCenterAnimation();
            soundBarsSurface.setVisibility(VISIBLE);
            trackingAnimationController = new TrackingAnimationController(soundBarsSurface);
            // run starts the bars after the move duration; it checks the field because stopAnimate
            // may have cleared it.
            postDelayed(this, BUTTON_MOVE_ANIMATION_DURATION);
        }
    }

    /**
     * Stops the animation on the animated button.
     *
     * @param listener An animator listener adapter.
     */
    public void stopAnimate(AnimatorListenerAdapter listener) {
        // Removing the pending run first keeps the bars from starting after a stop.
        removeCallbacks(this);
        // The button moves down and the listener is attached only when the controller reports
        // running; otherwise the field is just cleared and the listener is never called.
        if (trackingAnimationController != null && trackingAnimationController.isRunning()) {
            trackingAnimationController.killAnimation();
            moveButtonToBottomAnimation(listener);
        }
        trackingAnimationController = null;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        super.draw(canvas);
        // Logs against the application start timestamp on every draw of this view.
        Log.performanceExit(TrackIdApplication.performanceStartTimeStamp);
    }

    /**
     * @return If there is an running animation.
     */
    public boolean isAnimating() {
        return trackingAnimationController != null;
    }

    /**
     * Updates the sound bars volume.
     *
     * @param value The current volume.
     */
    public void updateVolume(float value) {
        // Volume values arriving while idle are dropped.
        if (trackingAnimationController != null) {
            trackingAnimationController.updateVolume(value);
        }

    }

    @Override
    public void run() {
        if (trackingAnimationController != null) {
            trackingAnimationController.startAnimation();
        }
    }

    private int getButtonAnimationStateSize() {
        Drawable buttonImage = Res.drawable(R.drawable.tracking_button);
        // The drawable's intrinsic height is the button size; a mismatch with the controller's
        // circle diameter only logs an error, and the drawable size is still returned.
        int size = buttonImage.getIntrinsicHeight();

        int innerCircleDiameter = (int) getTrackingAnimationControllerCircleSize();

        if (size != innerCircleDiameter) {
            Log.e("warning! button size not correctly set! " + size + " trackerSize " + innerCircleDiameter);
        }

        return size;
    }

    private int getButtonIdleStateSize() {
        // The cast truncates, e.g. 201px gives 100.
        return (int) (getButtonAnimationStateSize() * BUTTON_SCALE_DOWN_WHEN_NOT_TRACKING);
    }

    public void onPause() {
        soundBarsSurface.onPause();
    }

    public void onResume() {
        soundBarsSurface.onResume();
    }

    private boolean isVisible() {
        // Exact comparison against the value set by show; any alpha in between counts as not
        // visible.
        return buttonImageView.getAlpha() == 1;
    }

    /**
     * Gives press feedback by shrinking the image 0.05 below its state scale on down, and growing
     * it back on up or cancel.
     */
    private class ButtonOnTouchListener implements OnTouchListener {

        private static final float SCALE_DIFF_FOR_PRESSED_STATE = 0.05f;
        private final AccelerateInterpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (isVisible()) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        setButtonDownState();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        setButtonNormalState();
                        break;
                    default:
                        Log.v("Action " + action + " will be ignored.");
                        break;
                }
            }
            // Returns the layout's own onTouchEvent result; a true result stops the image view's
            // own touch handling, including its click listener.
            return AnimatedButton.this.onTouchEvent(event);
        }

        private void setButtonNormalState() {
            float scaleToNormal = BUTTON_SCALE_DOWN_WHEN_NOT_TRACKING; //0.5
            if (isAnimating()) {
                scaleToNormal = BUTTON_SCALE_WHEN_TRACKING; //1.0
            }

            // Animates from the pressed scale back to the state scale, e.g. 0.45 to 0.5 when idle
            // or 0.95 to 1.0 when tracking, and hides the shadow in both cases.
            float scaleFromNormal = scaleToNormal - SCALE_DIFF_FOR_PRESSED_STATE;
            scaleButton(scaleFromNormal, scaleToNormal);
            shadowImageView.setVisibility(GONE);
        }

        private void setButtonDownState() {
            float unpressedScale = BUTTON_SCALE_WHEN_TRACKING; //1.0

            if (!isAnimating()) {
                unpressedScale = BUTTON_SCALE_DOWN_WHEN_NOT_TRACKING; //0.5
                // The shadow is shown only for presses on the idle button.
                shadowImageView.setVisibility(VISIBLE);
            }
            // E.g. idle goes from 0.5 to 0.45.
            float pressedScale = unpressedScale - SCALE_DIFF_FOR_PRESSED_STATE;
            scaleButton(unpressedScale, pressedScale);
        }

        private void scaleButton(float scaleFrom, float scaleTo) {
            AnimatorSet animatorSet = new AnimatorSet();
            // Both axes run together over 50 ms with an accelerate curve, starting from scaleFrom
            // rather than the current scale.
            ObjectAnimator scaleXanimator = ObjectAnimator.ofFloat(buttonImageView, "scaleX", new float[]{scaleFrom, scaleTo});
            ObjectAnimator scaleYanimator = ObjectAnimator.ofFloat(buttonImageView, "scaleY", new float[]{scaleFrom, scaleTo});
            animatorSet.playTogether(scaleXanimator, scaleYanimator);
            animatorSet.setInterpolator(ACCELERATE_INTERPOLATOR);
            animatorSet.setDuration(50);
            animatorSet.start();
        }
    }

    /**
     * Clicks here only log, but the clickable catcher consumes taps near the button so they do not
     * reach views behind it.
     */
    private class InvisibleAreaClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            Log.d("Clicked on invisible area");
        }
    }
}
