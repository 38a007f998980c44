package com.sonyericsson.trackid.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sonyericsson.trackid.R;
import com.velnenor.trackidcommon.util.Log;

/**
 * Custom button with a image background and label.
 */
public class RoundedButton extends FrameLayout {

    private static final String TAG = RoundedButton.class.getSimpleName();
    private static final int MAX_ROWS = 2;
    private ImageView mBackgroundView;
    private ImageView mIconView;
    private TextView mTextView;
    private LinearLayout mTextAndIconLinearLayout;
    private boolean mEnabled = true;
    private static float ALPHA_BUTTON_DISABLED_VALUE = 0.35f;
    private static float ALPHA_BUTTON_TEXT_DISABLED_VALUE = 0.75f;
    private int mFadeInDuration;
    private ProgressBar mProgressBar;

    /**
     * The constructor.
     * @param context the context.
     * @param attrs the attributes.
     */
    public RoundedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * The constructor.
     * @param context the context.
     * @param attrs the attributes.
     * @param defStyle the default style.
     */
    public RoundedButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Inflates the layout and applies the styled attributes.
     * @param context the context.
     * @param attrs the attributes.
     */
    private void init(Context context, AttributeSet attrs) {
        inflate(getContext(), R.layout.rounded_button, this);
        mTextAndIconLinearLayout =
                (LinearLayout)Find.view(this, R.id.rounded_button_text_and_icon);
        mBackgroundView = (ImageView)Find.view(this, R.id.rounded_button_background);
        mIconView = (ImageView)Find.view(this, R.id.rounded_button_icon);
        mTextView = (TextView)Find.view(this, R.id.rounded_button_text);
        mProgressBar = (ProgressBar)Find.view(this, R.id.progress_bar);
        mFadeInDuration = context.getResources().getInteger(R.integer.fade_in_duration);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedButton);
        int n = a.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);

            switch (attr) {
                case 0:
                    String buttonText = a.getString(attr);
                    setText(buttonText);
                    break;
                case 1:
                    Drawable background = a.getDrawable(1);
                    setDrawableBackground(background);
                    break;
                case 2:
                    Drawable icon = a.getDrawable(2);
                    setIcon(icon);
                    break;
                case 3:
                    boolean enabled = a.getBoolean(attr, true);
                    setButtonEnabled(enabled);
                    break;
            }
        }
        a.recycle();
        setMaxLinesForLabel();
    }

    /**
     * Makes sure the button text fits inside the button background by shrinking
     * the text while it spans more than MAX_ROWS lines.
     */
    private void setMaxLinesForLabel() {
        ViewTreeObserver viewTreeObserver = getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mTextView.getLineCount() > MAX_ROWS) {
                    float textSize = mTextView.getTextSize();
                    mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize - 1);
                }
            }
        });
    }

    private void setDrawableBackground(Drawable drawable) {
        mBackgroundView.setImageDrawable(drawable);
        updateEnabledState();
    }

    private void setIcon(Drawable icon) {
        mIconView.setImageDrawable(icon);
        mIconView.setVisibility(VISIBLE);
    }

    /**
     * Changes the text on the button.
     * @param text the text.
     */
    public void setText(String text) {
        mTextView.setText(text);
    }

    /**
     * Enables or disables the button.
     * @param enabled the enabled state. True for enable the button.
     */
    public void setButtonEnabled(boolean enabled) {
        mEnabled = enabled;
        updateEnabledState();
    }

    @Override
    public boolean isEnabled() {
        return mEnabled;
    }

    private void updateEnabledState() {
        if (mEnabled) {
            ViewUtils.fadeInViewsTogether(mFadeInDuration, mBackgroundView, mIconView, mTextView);
            ViewUtils.fadeInView(this, mFadeInDuration);
        } else {
            mBackgroundView.setAlpha(ALPHA_BUTTON_DISABLED_VALUE);
            mIconView.setAlpha(ALPHA_BUTTON_TEXT_DISABLED_VALUE);
            mTextView.setAlpha(ALPHA_BUTTON_TEXT_DISABLED_VALUE);
        }
        invalidate();
        Log.d(TAG, "Background alpha = " + mBackgroundView.getAlpha());
    }

    /**
     * Hides button text and shows progress bar.
     */
    public void showProgressBar() {
        mTextAndIconLinearLayout.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Hides progress bar and shows button text.
     */
    public void hideProgressBar() {
        mProgressBar.setVisibility(View.GONE);
        mTextAndIconLinearLayout.setVisibility(View.VISIBLE);
    }
}
