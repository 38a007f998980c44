package com.sonyericsson.trackid.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.ViewUtils;

/**
 * A custom view wrapping a title TextView, a description TextView
 * and two ImageViews used for showing the up and down arrow.
 * It is used inside an instance of DialogLayout.
 *
 */
public class DialogView extends LinearLayout {
    private TextView mTextView;
    private TextView mTitleView;
    public static final int NO_PENDING_VIEW_HEIGHT = 0;
    /**
     * Passed to showDialog as the header to hide the title instead of looking up a string.
     */
    public static final int NO_TITLE = -1;

    public DialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.dialog_view, this);
        mTitleView = Find.view(this, R.id.dialog_title);
        mTextView = Find.view(this, R.id.dialog_text);
        ImageView imageView = Find.view(this, R.id.dialog_image_view);
        // The tint is applied once at inflation, and only if the image view exists.
        final int color = getResources().getColor(R.color.dialog_color);
        if (imageView != null) {
            imageView.setColorFilter(color);
        }
    }

    /**
     * Set title of the DialogView (either gone or visible with a title).
     *
     * @param title The text to display
     */
    public void setTitle(String title) {
        if (mTitleView != null) {
            // Null hides the title; an empty string keeps it visible with no text.
            if (title != null) {
                mTitleView.setVisibility(VISIBLE);
                mTitleView.setText(title);
            } else {
                mTitleView.setVisibility(GONE);
            }
        }

    }

    /**
     * Set description of the DialogView.
     *
     * @param text The text to display
     */
    public void setDescription(String text) {
        if (mTextView != null) {
            mTextView.setText(text);
        }

    }

    /**
     * Show up arrow.
     */
    public void showUpArrow() {
        // Set correct arrow
        ImageView mTopArrow = Find.view(this, R.id.view_top_arrow);
        ImageView mBottomArrow = Find.view(this, R.id.view_bottom_arrow);
        // Show top and hide the bottom
        ViewUtils.setGone(mBottomArrow);
        ViewUtils.setVisible(mTopArrow);
        // Set new gravity
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // New params replace the old ones, so a bottom margin left by showDownArrow is dropped.
        // Gravity only takes effect inside a FrameLayout parent.
        params.gravity = Gravity.TOP;
        setLayoutParams(params);
    }

    /**
     * Show down arrow.
     */
    public void showDownArrow(int margin) {
        ImageView topArrow = Find.view(this, R.id.view_top_arrow);
        ImageView bottomArrow = Find.view(this, R.id.view_bottom_arrow);

        // Show bottom and hide the top
        ViewUtils.setGone(topArrow);
        ViewUtils.setVisible(bottomArrow);

        // Set new gravity
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // The margin is the distance from the parent's bottom, in pixels.
        params.setMargins(0, 0, 0, margin);
        params.gravity = Gravity.BOTTOM;
        setLayoutParams(params);
    }

    /**
     * Check if we have a pending dialog, shown with the up arrow, or not.
     *
     * @return True if we have a pending dialog, false if not.
     */
    public boolean isPendingDialog() {
        // Pending means the top arrow is visible, which holds after showUpArrow until
        // showDownArrow runs.
        return ViewUtils.isVisible(Find.<View>view(this, R.id.view_top_arrow));

    }
}
