package com.sonyericsson.trackid.helpbubbles;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.SystemBarsUtil;
import com.sonyericsson.trackid.util.VersionHelper;
import com.sonyericsson.trackid.util.ViewUtils;
import com.velnenor.trackidcommon.util.Log;
import com.velnenor.trackidcommon.util.Screen;
import com.velnenor.trackidcommon.util.ThreadUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 *  In search of a good name, this corresponds to a "speaker", web programmers think "popup".
 *  Create this to display a text to the user in a bubble with an arrow pointing up to an
 *  optional target.
 *
 *  How to use it.
 *  Basically create a DialogFragment and use the factory methods in this class to set parameters
 *  needed.
 *  Decide which arrow position to use and calculate the x offset on your own. This is due to the
 *  min width being 55% of the screen width. You could of course take that into account and
 *  manipulate that itself.
 *  Decide the id of the root view to use to calculate a y offset.
 *  And finally define texts. Just make sure it doesn't span more than 3 lines, the algo implemented
 *  to adjust width according do the amount of text will not work properly.
 */
public class Bubble extends DialogFragment {

    /**
     * Argument keys; every setting lives in the fragment arguments so it survives the fragment
     * being re-created, and onCreateView refuses to run without them.
     */
    private static final String MESSAGES_ID_ARG = "messages-id";
    private static final String ARROW_POSITION = "arrow-position-id";
    private static final String TARGET_VIEW_ID = "parent-id";
    private static final String ROOT_VIEW_ID = "rootview-id";
    private static final String ADJUSTMENT_X = "fine-adjustment-x";
    private static final String ADJUSTMENT_Y = "fine-adjustment-y";

    private static final int FADE_IN_DURATION = 800;
    private static final int FADE_OUT_DURATION = 400;
    private static final int DISMISS_DURATION = 100;

    /**
     * Milliseconds, since it is passed straight to Timer.schedule: the bubble stays up for 7
     * seconds unless clicked or paused first.
     */
    private static final int SHOW_DURATION = 7000;

    /**
     * Use this value on targetViewId to position the arrow just below
     * the action bar. Only to be used when having no title in the
     * action bar.
     */
    public static final int BELOW_ACTION_BAR = -1;

    private ViewTreeObserver.OnScrollChangedListener scrollListener;
    private View mRootView;
    private Timer mTimer;
    private TimerTask mDismissTask;
    /**
     * Set once under the lock in dismissBubble, so a click and the timer firing together still
     * fade out and disable the feature only once.
     */
    private boolean mDismissed = false;

    /** Position arrow to left, center or right */
    public class ArrowPosition {
        /** Anchor arrow to left */
        public static final int LEFT = 1;
        /** Anchor arrow to center */
        public static final int CENTER = 2;
        /** Anchor arrow to right */
        public static final int RIGHT = 3;
    }

    /**
     * Attach the bubble to menu item in action bar. No item in the action bar,
     * use Bubble.BELOW_ACTION_BAR.
     * E.g. if the menu item has id menu_some_item_id then call method passing
     * that id as first argument.
     *
     * @param targetViewId the id of the view to point at and calculate arrow position from.
     * @param rootViewId the id of the root view to calculate y-offset from.
     *                  It's possible to use root if all of it is visible
     * @param arrowPosition which position in x direction the arrow should point at
     * @param messagesId the message to show, ensure less than 3 rows of text
     * @param xOffset fine adjustment of the x offset, use positive values to move to the right
     * @param yOffset fine adjustment of the y offset, use positive values to move down.
     */
    public static Bubble atView(int targetViewId, int rootViewId, int arrowPosition, int messagesId,
            int xOffset, int yOffset) {
        return init(targetViewId, rootViewId, arrowPosition, messagesId, xOffset, yOffset);
    }

    /**
     * Display a bubble just below the action bar. To be used when there is no title
     * in the action bar.
     *
     * @param arrowPosition which x position direction the arrow should point at
     * @param messagesId the message to show, ensure less than 3 rows of text
     * @param xOffset fine adjustment of the x offset, use positive values to move to the right
     * @param yOffset fine adjustment of the y offset, use positive values to move down.
    */
    public static Bubble belowActionBarWithoutTitle(int arrowPosition, int messagesId, int xOffset,
            int yOffset) {
        // Root view id 0 is never looked up, because the scroll listener that reads it is only
        // registered for a real target view.
        return init(BELOW_ACTION_BAR, 0, arrowPosition, messagesId,
                xOffset, yOffset);
    }

    private static Bubble init(int targetViewId, int rootViewId, int arrowPosition, int messagesId,
            int xOffset, int yOffset) {
        Bubble bubble = new Bubble();
        Bundle args = new Bundle();
        args.putInt(TARGET_VIEW_ID, targetViewId);
        args.putInt(ROOT_VIEW_ID, rootViewId);
        args.putInt(ARROW_POSITION, arrowPosition);
        args.putInt(ADJUSTMENT_X, xOffset);
        args.putInt(ADJUSTMENT_Y, yOffset);
        args.putInt(MESSAGES_ID_ARG, messagesId);
        bubble.setArguments(args);
        return bubble;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bubble_layout, container, false);
        // A Bubble must come from atView or belowActionBarWithoutTitle; one built with the bare
        // constructor has no arguments and fails here.
        if (getArguments() == null) {
            throw new IllegalArgumentException();
        }

        mRootView = Find.view(view, R.id.bubble_root);

        // Order matters: setTheme calls requestFeature, which is only allowed before the dialog's
        // content is set, and the arrow rules and window flags are set before the deferred layout
        // callback shows the bubble.
        setTheme();
        setTexts();
        adjustWidthAndShowWhenReady();
        setArrowPosition();
        allowClickOutside(view);

        return view;
    }

    private void allowClickOutside(View view) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Touches outside the bubble's window pass through to the windows behind it
                // instead of being swallowed by the dialog.
                window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                view.invalidate();
            }
        } else {
            Log.d("no dialog");
        }
    }

    /**
     * Cancelling the dialog finishes the whole hosting activity, not just the bubble.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        Activity activity = getActivity();
        if (activity != null) {
            getActivity().finish(); // Finish the hosting activity.
        }
    }

    private void setTheme() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private void setTexts() {
        final TextView dialogMessage = (TextView)Find.view(mRootView, R.id.bubble_explanation);
        dialogMessage.setText(getArguments().getInt(MESSAGES_ID_ARG));
    }

    private void adjustWidthAndShowWhenReady() {
        final View bubble = Find.view(mRootView, R.id.dialog_container);
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)bubble
                .getLayoutParams();

        // Start at the minimum width; the layout listener below widens it while the text wraps to
        // more than three lines.
        params.width = getMinWidth();

        final TextView dialogMessage = Find.view(bubble, R.id.bubble_explanation);
        ViewUtils.addOnGlobalLayoutListener(dialogMessage, new
                ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int lineCount = dialogMessage.getLineCount();
                        Log.d("lineCount " + lineCount + " params.width " + params.width);
                        // Each pass adds 10% of the current width, capped at screen width. On a
                        // 1080 px screen: 594, 653, 718, and so on, until the text fits in three
                        // lines or the cap is hit. Only then is the window placed and shown, so
                        // the bubble never appears mid-resize.
                        if (lineCount > 3 && params.width < Screen.getWidth()) {
                            params.width = params.width + (int) Math.round(params.width * 0.1);
                            if (params.width > Screen.getWidth()) {
                                params.width = Screen.getWidth();
                            }
                            Log.d("new width = " + params.width);
                            ViewUtils.addOnGlobalLayoutListener(dialogMessage, this);
                            dialogMessage.requestLayout();
                        } else {
                            adjustWindow();
                            showBubble();
                        }
                    }
                });
    }

    private int getMinWidth() {
        // E.g. a 1080 px screen gives round(594.0) = 594 px.
        return (int) Math.round(Screen.getWidth() * 0.55); // dialog should span 55% of screen width
    }


    private void adjustWindow() {
        Log.d("adjustWindow");
        final View bubble = Find.view(mRootView, R.id.dialog_container);
        final RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) bubble
                .getLayoutParams();

        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams windowParams = window.getAttributes();
                // The window width must be final before setWindowXOffset, which derives the free
                // space from it.
                windowParams.width = containerParams.width; // window as wide as dialog
                windowParams.gravity = Gravity.TOP | Gravity.LEFT;
                // A dim amount of zero keeps the background visually unchanged while the dim flag
                // is set.
                windowParams.dimAmount = 0.0f; // don't dim the background.

                windowParams.flags = windowParams.flags |
                        WindowManager.LayoutParams.FLAG_DIM_BEHIND;

                setWindowYOffset(windowParams);
                setWindowXOffset(windowParams);

                window.setAttributes(windowParams);
            }
        }
    }

    /**
     * Gravity.LEFT is absolute, so x counts from the left edge in both layout directions. The
     * adjustment is in dp and converted to pixels. E.g. screen 1080, window 594, unused 486:
     * CENTER gives 243 plus the adjustment; in LTR other positions give 486 minus the adjustment,
     * which is 390 for 96 px.
     */
    private void setWindowXOffset(WindowManager.LayoutParams windowParams) {
        int fineAdjustment = getArguments().getInt(ADJUSTMENT_X, 0);
        fineAdjustment = (int) Screen.getPxFromDp(fineAdjustment);
        int unusedSpace = Screen.getWidth() - windowParams.width;
        int arrowPosition = getArguments().getInt(ARROW_POSITION);
        if (ViewCompat.getLayoutDirection(mRootView) == ViewCompat.LAYOUT_DIRECTION_RTL) {
            // In RTL everything is flipped
            if (arrowPosition == ArrowPosition.CENTER) {
                // center is centered
                windowParams.x = unusedSpace / 2 - fineAdjustment;
            } else { // any other position, the arrow is on right. So don't move bubble here
                // Mirrors the LTR case: the window hugs the left edge, shifted only by the
                // adjustment.
                windowParams.x = fineAdjustment;
            }
        } else { // in LTR it is as expected
            if (arrowPosition == ArrowPosition.CENTER) {
                // center is centered
                windowParams.x = unusedSpace / 2 + fineAdjustment;
            } else { // any other position, the arrow is on right. So move left the size of the
                     // unused space and adjust with given adjustment.
                windowParams.x = unusedSpace - fineAdjustment;
            }
        }
    }

    /**
     * Also re-run from the scroll listener, so y follows the target as it moves. Only the visible
     * part of the target counts: top 200, visible height 150 and spacing 20 give y = 330.
     */
    private void setWindowYOffset(WindowManager.LayoutParams windowParams) {
        int targetViewId = getArguments().getInt(TARGET_VIEW_ID);
        int yPosition = 0;
        if (targetViewId == BELOW_ACTION_BAR) {
            yPosition = SystemBarsUtil.getActionBarHeight();
        } else {
            Activity activity = getActivity();
            if (activity != null) {
                View target = activity.findViewById(targetViewId);
                // No-op once a listener exists, so repeated calls from scroll callbacks never
                // stack listeners.
                setScrollListener();

                int[] location = new int[2];
                target.getLocationInWindow(location);
                Rect r = new Rect();
                target.getGlobalVisibleRect(r);

                float bubbleBottomSpacing = activity.getResources()
                        .getDimensionPixelSize(R.dimen.bubble_bottom_spacing);

                // place the bubble at the visible bottom of the target
                yPosition = (int)(location[1] + r.height() - bubbleBottomSpacing);
            }
        }
        int fineAdjustment = getArguments().getInt(ADJUSTMENT_Y, 0);
        // The yOffset argument is in dp and converted to pixels before being added.
        if (fineAdjustment != 0) {
            yPosition += Screen.getPxFromDp(fineAdjustment);
        }
        windowParams.y = yPosition;
    }

    private void setScrollListener() {
        if (scrollListener == null) {
            // The root view id must exist in the activity's layout, or registering the listener
            // fails.
            final View targetRootView = getActivity().findViewById(getArguments()
                    .getInt(ROOT_VIEW_ID));
            scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    Dialog dialog = getDialog();
                    if (dialog != null) {
                        Window window = dialog.getWindow();
                        if (window != null) {
                            WindowManager.LayoutParams windowParams = window.getAttributes();
                            setWindowYOffset(windowParams);
                            window.setAttributes(windowParams);
                        }
                    }
                }
            };
            targetRootView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        }
    }

    /**
     * The listener is only cleared while an activity is attached; otherwise the field stays set.
     */
    private void removeScrollListener() {
        if (scrollListener != null) {
            Activity activity = getActivity();
            if (activity != null) {
                final View targetRootView = activity.findViewById(getArguments()
                        .getInt(ROOT_VIEW_ID));
                targetRootView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
                scrollListener = null;
            }
        }
    }

    private void setArrowPosition() {
        Log.d("setArrowPosition");
        ImageView arrow = (ImageView)Find.view(mRootView, R.id.up_arrow);
        arrow.bringToFront(); // In case ARROW_POSITION.CENTER

        int position = getArguments().getInt(ARROW_POSITION);

        RelativeLayout.LayoutParams arrowLayoutParams = (RelativeLayout.LayoutParams)arrow
                .getLayoutParams();
        if (position == ArrowPosition.LEFT) {
            arrowLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
                    RelativeLayout.TRUE);
            // The start and end rules are only added where VersionHelper reports a version above
            // Jelly Bean; the left and right rules are always set. Any other position value adds
            // no rule at all.
            if (VersionHelper.isHigherThanJellyBean()) {
                arrowLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START,
                        RelativeLayout.TRUE);
            }
        } else if (position == ArrowPosition.CENTER) {
            arrowLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,
                    RelativeLayout.TRUE);
        } else if (position == ArrowPosition.RIGHT) {
            arrowLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
                    RelativeLayout.TRUE);
            if (VersionHelper.isHigherThanJellyBean()) {
                arrowLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END,
                        RelativeLayout.TRUE);
            }
        }
        arrow.setLayoutParams(arrowLayoutParams);
    }

    private void showBubble() {
        Log.d("showBubble");
        View bubble = Find.view(mRootView, R.id.dialog_container);
        bubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This works if a view in dialog container is clicked, but not
                // anywhere on the scrim. There overrride onCancel
                Log.d("onClick");
                // Only clicks on the container land here; touches outside reach the windows behind
                // or cancel the dialog.
                dismissBubble(DISMISS_DURATION);
            }
        });
        ViewUtils.fadeInFromGone(mRootView, FADE_IN_DURATION);
        mTimer = new Timer();
        mDismissTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so the view work is posted to the UI
                // thread.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissBubble(FADE_OUT_DURATION);
                        mDismissTask = null;
                        mTimer.cancel();
                    }
                });
            }
        };
        mTimer.schedule(mDismissTask, SHOW_DURATION);
    }

    /**
     * Removal waits for the fade to finish. The feature is disabled right away using the fragment
     * tag, which HelpBubble.show sets to the feature name.
     */
    private void dismissBubble(final int duration) {
        synchronized (this) {
            if (!mDismissed) {
                mDismissed = true;
                Log.d("dismissBubble " + duration);
                ViewUtils.fadeOutView(mRootView, duration, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        close();
                    }
                });
                HelpBubble.disable(getTag());
            }
        }
    }

    /**
     * A pause removes the bubble without calling dismissBubble, so the feature stays enabled and
     * the bubble can show again later.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.d("onPause");
        if (mDismissTask != null) {
            mDismissTask.cancel();
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
        close();
    }


    /**
     * This can run twice, from the fade end and from onPause. A commit after the state is saved
     * throws IllegalStateException; it is swallowed and the removal is skipped, but the scroll
     * listener is still removed.
     */
    private void close() {
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            Fragment fragment = fm.findFragmentByTag(getTag());
            if (fragment != null) {
                Log.d("found fragment to remove");
                try {
                    fm.beginTransaction().remove(fragment).commit();
                } catch (IllegalStateException e) {
                    Log.d("IllegalStateException");
                }
            }
        }

        removeScrollListener();
    }
}
