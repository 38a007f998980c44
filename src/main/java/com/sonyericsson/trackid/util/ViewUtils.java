package com.sonyericsson.trackid.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.TextView;
import android.widget.Toast;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.components.AnimationListenerAdapter;
import com.velnenor.trackidcommon.font.Font;
import com.velnenor.trackidcommon.util.DateUtils;
import com.velnenor.trackidcommon.util.ListUtils;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.Screen;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Utility methods for View objects.
 */
public class ViewUtils {

    /**
     * Checks if the view is visible.
     *
     * @param v the view.
     * @return {@code true} if visible, {@code false} otherwise.
     */
    public static boolean isVisible(View v) {
        // A null view counts as not visible. INVISIBLE and GONE both give false.
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    /**
     * Set a View to be visible.
     *
     * @param v the view.
     */
    public static void setVisible(View v) {
        if (v != null) {
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set a View to gone.
     *
     * @param v the view.
     */
    public static void setGone(View v) {
        if (v != null) {
            v.setVisibility(View.GONE);
        }
    }

    /**
     * Set the visibility of the view specified by ID.
     *
     * @param root The root view
     * @param id the Id in the root view of the view to set.
     * @param visibility the visibility the view will be change to.
     */
    public static void setVisibility(final View root, final int id, final int visibility) {
        // Does nothing when no view with that id is found.
        View view = Find.view(root, id);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Fade in a view using alpha value.
     *
     * @param v the view.
     */
    public static void fadeInView(View v) {
        if (v != null) {
            Context context = v.getContext();
            int duration = context.getResources().getInteger(
                    R.integer.fade_in_invisible_item_duration);
            // Duration comes from the fade_in_invisible_item_duration resource.
            fadeInView(v, duration);
        }
    }

    /**
     * Fade in a view using alpha value.
     *
     * @param v the view to fade in
     * @param duration of the fade in animation
     */
    public static void fadeInView(final View v, final int duration) {
        if (v != null) {
            Context context = v.getContext();
            if (context != null && context.getResources() != null) {
                Log.v("Fading in view " + v.getId());
                // Starts from the current alpha, so a partly faded view continues without jumping.
                // Visibility is not changed, so a GONE or INVISIBLE view stays hidden.
                ObjectAnimator.ofFloat(v, "alpha", v.getAlpha(), 1.0f)
                        .setDuration(duration)
                        .start();
            } else {
                // If the Context is null, just set visible without fading.
                v.setAlpha(1.0f);
                Log.d("Could not fade in view, setting alpha to 1");
            }
        }
    }

    /**
     * Fade in dynamically a series of views together for the same duration to reduce flicker.
     *
     * @param duration of the fade in animation
     * @param views to fade in together
     */
    public static void fadeInViewsTogether(final int duration, final View... views) {
        List<ObjectAnimator> fadeInAnimators = new ArrayList<>();
        // Views must be non-null. Views already at alpha 1 are skipped, and if all are, nothing is
        // started.
        for (View v : views) {
            float currentAlpha = v.getAlpha();
            if (currentAlpha != 1.0f) {
                // Check if the view is fading in at all
                ObjectAnimator animator = ObjectAnimator.ofFloat(v, "alpha", currentAlpha, 1.0f);
                fadeInAnimators.add(animator);
            }
        }
        if (!ListUtils.isEmpty(fadeInAnimators)) {
            ObjectAnimator[] fadeInAnimatorsArray = fadeInAnimators
                    .toArray(new ObjectAnimator[fadeInAnimators.size()]);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(fadeInAnimatorsArray);
            // The set's duration applies to every child, so they all finish together.
            animatorSet.setDuration(duration);
            animatorSet.start();
        }
    }

    /**
     * Fade out a view using alpha value.
     *
     * @param v the view to fade out.
     * @param duration the duration of the fade out animation.
     */
    public static void fadeOutView(View v, int duration) {
        if (v != null) {
            // Visibility is not changed. At alpha 0 the view still occupies layout space.
            ObjectAnimator.ofFloat(v, "alpha", v.getAlpha(), 0.0f)
                    .setDuration(duration)
                    .start();
        }
    }

    /**
     * Fade out a view using alpha value.
     *
     * @param v the view to fade out.
     * @param duration the duration of the fade out animation.
     * @param animListener the animation the animation end/start/cancel listener.
     */
    public static void fadeOutView(View v, int duration,
            Animator.AnimatorListener animListener) {
        if (v != null) {
            final ObjectAnimator animator =
                    ObjectAnimator.ofFloat(v, "alpha", v.getAlpha(), 0.0f);
            animator.addListener(animListener);
            animator.setDuration(duration)
                    .start();
        }
    }

    /**
     * Show a short toast with the text correspondingly of the string resource id.
     *
     * @param context the context.
     * @param stringResid the string resource id.
     */
    public static void showShortToast(Context context, int stringResid) {
        Toast.makeText(context, stringResid, Toast.LENGTH_SHORT).show();
    }

    /**
     * Show a short toast with the given text.
     *
     * @param context the context.
     * @param text the text to show.
     */
    public static void showShortToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Show a long toast with the text correspondingly of the string resource id.
     *
     * @param context the context.
     * @param stringResid the string resource id.
     */
    public static void showLongToast(Context context, int stringResid) {
        Toast.makeText(context, stringResid, Toast.LENGTH_LONG).show();
    }

    /**
     * Show a long toast with the given text.
     *
     * @param context the context.
     * @param text the text to show.
     */
    public static void showLongToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows a toast with the specified text string centered on the screen.
     *
     * @param context the context
     * @param text the text to show
     */
    public static void showToast(Context context, String text) {
        // Always LENGTH_LONG, centered on the screen.
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Add a on global layout listener to a view and notify the listener when a global layout changes
     * event is received.
     *
     * @param view the view to layout.
     * @param onGlobalLayoutListener the on global layout listener.
     * @see android.view.ViewTreeObserver.OnGlobalLayoutListener#onGlobalLayout().
     */
    public static void addOnGlobalLayoutListener(final View view,
            final ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener) {
        if (view != null) {
            ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
            // The wrapper removes itself before calling the callback, so the callback runs once.
            viewTreeObserver.addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The observer is fetched again, because the one obtained at
                            // registration can be replaced once the view is attached.
                            final ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                viewTreeObserver.removeOnGlobalLayoutListener(this);
                            } else {
                                // The pre-API-16 name of the same removal method.
                                viewTreeObserver.removeGlobalOnLayoutListener(this);
                            }
                            onGlobalLayoutListener.onGlobalLayout();
                        }
                    });
        }
    }

    /**
     * Set the text color of all TextViews in the view.
     *
     * @param color the text color to be set.
     * @param parent the parent layout.
     * @param viewIds the views Ids to set the the text color on.
     * --------------------------------------------------------------------------------------------
     */
    public static void setTextColorOnTextView(final int color, final View parent,
            final int... viewIds) {
        if (parent != null) {
            for (final int viewId : viewIds) {
                final View v = parent.findViewById(viewId);
                // Ids that are missing or are not TextViews are skipped.
                if (v instanceof TextView) {
                    ((TextView)v).setTextColor(color);
                }
            }
        }
    }

    /**
     * Sets the background color of specified views.
     *
     * @param color the background color to be set.
     * @param parent the top level view
     * @param viewIds the ids of the views that should get the background color set.
     * --------------------------------------------------------------------------------------------
     */
    public static void setViewBackgroundColor(final int color, final View parent,
            final int... viewIds) {
        if (parent != null) {
            for (final int viewId : viewIds) {
                final View view = parent.findViewById(viewId);
                if (view != null) {
                    view.setBackgroundColor(color);
                }
            }
        }
    }

    /**
     * Sets a drawable as the view's background.
     * <p>
     * Use android.view.View#setBackgroundDrawable(Drawable) if SDK version < 16
     * Use android.view.View#setBackground(Drawable) if SDK version >= 16
     * </p>
     * @param view    The view to set drawable as background.
     * @param drawable The drawable to set as background.
     */
    public static void setViewBackground(View view, Drawable drawable) {
        if (view != null) {
            // setBackground exists only from API 16.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackgroundDrawable(drawable);
            } else {
                view.setBackground(drawable);
            }
        }
    }

    /**
     * Returns the current text color of a TextView.
     *
     * @param rootView the root view where to search for the TextView.
     * @param id the id of the TextView.
     * @return the current text color, or null if the TextView not was found.
     * ------------------------------------------------------------------------------------------
     */
    public static Integer getTextColor(View rootView, int id) {
        // rootView must be non-null. Returns null when the id is not found.
        View v = rootView.findViewById(id);
        return v instanceof TextView ? ((TextView)v).getCurrentTextColor() : null;
    }

    /**
     * Returns the current background color of the view, either the color of the {@link
     * ColorDrawable} if any else null if no ColorDrawable found.
     *
     * @param view the view to get the color from.
     * @return the current background color, or null if the view does not have any color drawable
     * ------------------------------------------------------------------------------------------
     */
    public static Integer getViewBackgroundColor(View view) {
        // view must be non-null. Non-color backgrounds such as gradients give null.
        final Drawable background = view.getBackground();
        return background instanceof ColorDrawable ? ((ColorDrawable)background).getColor() : null;
    }

    /**
     * Will collapse a view to 0 height using an animation.
     *
     * @param view the view to collapse.
     */
    public static void animateViewCollapse(final View view) {
        if (view != null) {
            // Uses the height measured when this is called. If that is 0, nothing shrinks visibly
            // and the view ends GONE.
            final int initialHeight = view.getMeasuredHeight();

            Animation anim = new Animation() {
                @Override
                public boolean willChangeBounds() {
                    return true;
                }

                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // The final frame sets GONE instead of height 0. The height stays at the last
                    // intermediate value, so it must be reset before showing the view again.
                    if (interpolatedTime == 1) {
                        view.setVisibility(View.GONE);
                    } else {
                        // E.g. 300 px at 0.25 gives 300 - 75 = 225.
                        view.getLayoutParams().height = initialHeight
                                - (int)(initialHeight * interpolatedTime);
                        view.requestLayout();
                    }
                }
            };
            // Falls back to 200 ms when no resources are available, otherwise uses
            // config_shortAnimTime.
            long duration = 200;
            Resources resources = view.getResources();
            if (resources != null) {
                duration = resources
                        .getInteger(android.R.integer.config_shortAnimTime);
            }
            anim.setDuration(duration);
            anim.setInterpolator(new LinearInterpolator());
            view.requestLayout();
            view.startAnimation(anim);
        }
    }

    /**
     * Expands a view. The view is measured using {@link android.view.View#measure(int, int)} and if
     * not available a default height of 200 dp is used.
     *
     * @param v The view to expand
     * @param startOffset The start offset of the animation
     * @param duration The duration of the animation
     * @param listener The animation listener
     */
    public static void expand(final View v, final int startOffset, final int duration,
            final AnimationListenerAdapter listener) {
        int measuredHeight = 0;
        try {
            // Do the measuring in an try-catch since measure is known to occasionally
            // throw an ArithmeticException
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            if (v.getParent() instanceof View && ((View)v.getParent()).getWidth() > 0) {
                widthSpec = View.MeasureSpec.makeMeasureSpec(((View)v.getParent()).getWidth(),
                        View.MeasureSpec.EXACTLY);
            }
            v.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            measuredHeight = v.getMeasuredHeight();
        } catch (ArithmeticException e) {
            e.printStackTrace();
        }

        final int targetHeight;
        // A non-positive measurement falls back to 200 dp.
        if (measuredHeight > 0) {
            targetHeight = measuredHeight;
        } else {
            targetHeight = (int)Screen.getPxFromDp(200);
        }

        // Older versions of android (pre API 21) cancel animations with duration 0.
        // Use 1 as initial height to avoid this. This is corrected in animation.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        v.requestLayout();

        final Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // E.g. a target of 400 at 0.5 gives 200. A computed 0 becomes 1 for the same
                // reason as above.
                int newHeight = (int)(targetHeight * interpolatedTime);
                v.getLayoutParams().height = newHeight == 0 ? 1 : newHeight;
                v.requestLayout();
            }
        };
        a.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                // Set correct target height before notifying caller.
                v.getLayoutParams().height = targetHeight;
                v.requestLayout();
                if (listener != null) {
                    listener.onAnimationEnd(a);
                }
            }
        });
        // During the offset the view is visible at a height of 1.
        a.setStartOffset(startOffset);
        a.setDuration(duration);
        v.startAnimation(a);
    }

    /**
     * Animate view height. Sets the height of the view identified by the parameter to the target
     * height using a animation with linear interpolation.
     *
     * @param view the view to animate.
     * @param targetHeight the target height to reach after the animation.
     * @param duration the duration of the animation.
     */
    public static void animateHeight(final View view, int targetHeight, final int duration) {
        // Uses the laid-out height, which is 0 before layout. An equal target starts no animation.
        int currentHeight = view.getHeight();
        if (targetHeight != currentHeight) {
            ValueAnimator anim = ValueAnimator.ofInt(currentHeight, targetHeight)
                    .setDuration(duration);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int value = (Integer)valueAnimator.getAnimatedValue();
                    setHeight(view, value);
                }
            });
            anim.start();
        }
    }

    /**
     * Set a view to height specified in the heightPixels parameter.
     *
     * @param view the view to set the height on.
     * @param heightPixels the height to set.
     */
    public static void setHeight(View view, int heightPixels) {
        // The view must already have LayoutParams.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = heightPixels;
        view.requestLayout();
    }

    /**
     * Animates the translation of a view so it slides in from the bottom of the screen.
     *
     * @param view the view to slide.
     * @param duration the duration of the animation.
     */
    public static void animateTranslationY(final View view, final int duration) {
        if (view != null) {
            float currentHeight = view.getHeight();
            // Screen width is used as the slide distance when the view has no height yet.
            if (currentHeight <= 0) {
                currentHeight = Screen.getWidth();
            }
            ValueAnimator anim = ValueAnimator.ofFloat(currentHeight, 0)
                    .setDuration(duration);
            // The start offset is set immediately so the view does not show at its final place
            // before the first frame.
            view.setTranslationY(currentHeight);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float value = (Float)valueAnimator.getAnimatedValue();
                    view.setTranslationY(value);
                }
            });
            anim.start();
        }
    }

    /**
     * Sets the hotspot on the view background.
     *
     * @param view the view to set the spot on.
     * @param spot the point to set as spot in local coordinates.
     */
    public static void setHotspot(View view, PointF spot) {
        // Drawable hotspots exist only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Drawable background = view.getBackground();
            if (background != null) {
                background.setHotspot(spot.x, spot.y);
            }
        }
    }

    /**
     * Set the provided text on the provided TextView.
     *
     * @param textView the TextView to set the text on
     * @param text the text to set
     */
    public static void setTextViewText(TextView textView, String text) {
        // Avoid TextView to set "null" in the text field.
        textView.setText(text == null ? "" : text);
    }

    /**
     * Sets a text on a TextView in all uppercase.
     * Uses caller's locale for setting all to uppercase.
     * Since the String to get passed is at the moment(and probably always) always in
     * English(locale reasons) the ambiguity of uppercasing according to locale isn't an issue
     *
     * @param view The TextView to get set
     * @param text The Text to set
     */
    public static void setTextToUpperCase(TextView view, String text) {
        if (view != null) {
            if (!TextUtils.isEmpty(text)) {
                view.setText(text.toUpperCase());
            } else {
                // Null or empty text clears the view.
                view.setText(null);
            }
        }
    }

    /**
     * Fades away the specified view. Fades the view away (from 1 to 0 in alpha)
     * and sets visibility to gone when the animation is complete.
     *
     * @param view The view to fade away, can't be null
     * @param duration The duration the effect should last
     */
    public static void fadeAwayToGone(final View view, final int duration) {
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation transformation) {
                // Alpha is set on the view itself and stays at 0 after the view is GONE. Setting
                // it visible again shows nothing until alpha is restored.
                view.setAlpha(1 - interpolatedTime);
            }
        };
        animation.setDuration(duration);
        animation.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

        });
        view.startAnimation(animation);
    }

    /**
     * Fade in a view that previously had visibility GONE. Sets visibility to visible, sets alpha to
     * 0.0f and fades the view in.
     *
     * @param view The view to fade in, can't be null
     * @param duration the duration the animation should last
     */
    public static void fadeInFromGone(final View view, final int duration) {
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation transformation) {
                view.setAlpha(interpolatedTime);
            }
        };
        animation.setDuration(duration);
        animation.setAnimationListener(new AnimationListenerAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Alpha is set to 0 before VISIBLE so the view does not flash at full opacity.
                view.setAlpha(0.0f);
                view.setVisibility(View.VISIBLE);
            }
        });
        view.startAnimation(animation);
    }

    /**
     * Returns a String of the timestamp formatted in the best way for the history layout.
     *
     * @param timestamp long of the timestamp
     * @return formatted timestamp
     */
    public static String getFormattedTimestamp(long timestamp) {
        String stamp = "";
        Calendar cal = Calendar.getInstance();
        // yyyyMMdd strings are equal only for the same calendar day in the default time zone.
        SimpleDateFormat DayFormat = new SimpleDateFormat("yyyyMMdd");
        String today = DayFormat.format(cal.getTime());

        // Calendar.add handles month and year boundaries. A timestamp on any other day, including
        // the future, gets the short date format.
        cal.add(Calendar.DATE, -1);
        String yesterday = DayFormat.format(cal.getTime());

        Date timeStampDate = (new Date(timestamp));
        String day = DayFormat.format(timeStampDate);

        if (today.equals(day)) {
            String time = DateUtils.getShortTimeFormat().format(timeStampDate);
            stamp = Res.string(R.string.history_today, time);
        } else if (yesterday.equals(day)) {
            String time = DateUtils.getShortTimeFormat().format(timeStampDate);
            stamp = Res.string(R.string.history_yesterday, time);
        } else {
            stamp = DateUtils.getShortDateFormat().format(timeStampDate);
        }
        return stamp;
    }

    /**
     * Finds a text view with specified id and sets the text to the provided String.
     * The font of the TextView is also updated to Roboto Light
     *
     * @param root The root view to get the TextView inside
     * @param viewId The ID of the view, must be a TextView
     * @param text The text to set, if null or empty nothing will be set
     */
    public static void updateText(View root, int viewId, String text) {
        TextView view = Find.view(root, viewId);
        if (view != null && !TextUtils.isEmpty(text)) {
            view.setText(text);
        }
        // The font is applied whether or not the text was changed.
        Font.setRobotoLightOn(view);
    }

    /**
     * Finds a text view with specified id and sets the text to text with given resource Id.
     * The font of the TextView is also updated to Roboto Regular
     *
     * @param root The root view to get the TextView inside
     * @param viewId The ID of the view, must be a TextView
     * @param textRes The string resource for text to set
     */
    public static void updateTextRegular(View root, int viewId, int textRes) {
        updateTextRegular(root, viewId, Res.string(textRes));
    }

    /**
     * Finds a text view with specified id and sets the text to the given string.
     * The font of the TextView is also updated to Roboto Regular
     *
     * @param root The root view to get the TextView inside
     * @param viewId The ID of the view, must be a TextView
     * @param text The text to set, if null or empty nothing will be set
     */
    public static void updateTextRegular(View root, int viewId, String text) {
        TextView view = Find.view(root, viewId);
        if (view != null && !TextUtils.isEmpty(text)) {
            view.setText(text);
        }
        Font.setRobotoRegularOn(view);
    }

    /**
     * Sets the translation for the parent (if present) of the view to the given int.
     *
     * @param view the view
     * @param translatonY the translation to set
     */
    public static void setParentTranslationY(View view, int translatonY) {
        if (view != null) {
            final ViewParent parent = view.getParent();
            // The parent of a root view is not a View, so it is left alone.
            if (parent instanceof View) {
                View parentView = (View)parent;
                parentView.setTranslationY(translatonY);
            }
        }
    }
}
