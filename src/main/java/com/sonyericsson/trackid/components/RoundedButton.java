package com.sonyericsson.trackid.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.util.Find;
import com.sonyericsson.trackid.util.ViewUtils;
import com.velnenor.trackidcommon.util.Log;

/**
 * Custom composite view which presents some text, an icon and an default button
 * background with a rounded rectangle.
 */
public class RoundedButton extends FrameLayout {

    private static final float ALPHA_BUTTON_TEXT_DISABLED_VALUE = 0.75f;

    private static final float ALPHA_BUTTON_DISABLED_VALUE = 0.35f;

    private ProgressBar mProgressBar;

    private LinearLayout mTextAndIconLinearLayout;

    private static final int MAX_ROWS = 2;

    private ImageView mIconView;

    private ImageView mBackgroundView;

    private TextView mTextView;

    private boolean mEnabled = true;

    private int mFadeInDuration;

    /**
     * Create a rounded button.
     *
     * @param context The Context the view is running in, through which it can
     *            access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    public RoundedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Create a rounded button.
     *
     * @param context The Context the view is running in, through which it can
     *            access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     * @param defStyle The default style to apply to this view. If 0, no style
     *            will be applied (beyond what is included in the theme). This
     *            may either be an attribute resource, whose value will be
     *            retrieved from the current theme, or an explicit style
     *            resource.
     */
    public RoundedButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Views are looked up before the attribute loop because the setters it calls write to them.
     */
    private void init(Context context, AttributeSet attrs) {
        inflate(getContext(), R.layout.rounded_button, this);
        mTextAndIconLinearLayout = Find.view(this, R.id.rounded_button_text_and_icon);
        mBackgroundView = Find.view(this, R.id.rounded_button_background);
        mIconView = Find.view(this, R.id.rounded_button_icon);
        mTextView = Find.view(this, R.id.rounded_button_text);
        mProgressBar = Find.view(this, R.id.progress_bar);

        // Read before the attribute loop, since setDrawableBackground and setButtonEnabled both
        // call updateEnabledState, which fades with this duration.
        mFadeInDuration = context.getResources().getInteger(R.integer.fade_in_duration);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundedButton);
        int attributes = typedArray.getIndexCount();
        for (int i = 0; i < attributes; i++) {
            int attr = typedArray.getIndex(i);
            // The case numbers are indexes into R.styleable.RoundedButton: 0 text, 1 text color, 2
            // background, 3 icon, 4 enabled. Only attributes set in XML are visited, so a missing
            // one leaves the layout's default in place.
            switch (attr) {
                case R.styleable.RoundedButton_roundedButtonText:
                    String buttonText = typedArray.getString(attr);
                    setText(buttonText);
                    break;
                case R.styleable.RoundedButton_roundedButtonTextColor:
                    int color = typedArray.getColor(attr, Color.WHITE);
                    setTextColor(color);
                    break;
                case R.styleable.RoundedButton_roundedButtonBackground:
                    Drawable background = typedArray.getDrawable(R.styleable.RoundedButton_roundedButtonBackground);
                    setDrawableBackground(background);
                    break;
                case R.styleable.RoundedButton_roundedButtonIcon:
                    Drawable icon = typedArray.getDrawable(R.styleable.RoundedButton_roundedButtonIcon);
                    setIcon(icon);
                    break;
                case R.styleable.RoundedButton_roundedButtonEnabled:
                    boolean enabled = typedArray.getBoolean(attr, true);
                    setButtonEnabled(enabled);
                    break;
            }
        }
        // The typed array must not be read after this call.
        typedArray.recycle();
        // Registered last, after the text has been set from XML.
        setMaxLinesForLabel();
    }

    /**
     * Set the drawable which will be drawn as the background image.
     *
     * @param drawable the drawable to be draw as the background.
     */
    public void setDrawableBackground(Drawable drawable) {
        mBackgroundView.setImageDrawable(drawable);
        updateEnabledState();
    }

    /**
     * Set the text color.
     *
     * @param color the color to use.
     */
    private void setTextColor(int color) {
        mTextView.setTextColor(color);
    }

    /**
     * If provided the label should display <code>text</code>.
     *
     * @param text text to display.
     */
    public void setText(String text) {
        mTextView.setText(text);
    }

    /**
     * Enable the button if <code>enableButton</code> otherwise disable the button.
     *
     * @param enableButton <code>true</code> enable please, if not disable the button.
     */
    public void setButtonEnabled(boolean enableButton) {
        mEnabled = enableButton;
        updateEnabledState();
    }

    /**
     * Reports the flag kept by setButtonEnabled. View.setEnabled does not change it.
     */
    @Override
    public boolean isEnabled() {
        return mEnabled;
    }

    /**
     * Show the progress bar signifying that we are currently working on something.
     * This will hide all the content.
     */
    public void showProgressBar() {
        // The content is GONE rather than hidden, so the progress bar takes its place in the
        // layout.
        mTextAndIconLinearLayout.setVisibility(GONE);
        mProgressBar.setVisibility(VISIBLE);
    }

    /**
     * Hide the progress bar ,got finished loading.
     * This will show all the content.
     */
    public void hideProgressBar() {
        mProgressBar.setVisibility(GONE);
        mTextAndIconLinearLayout.setVisibility(VISIBLE);
    }

    /**
     * The listener is never removed and runs on every layout pass. Each pass that finds more than
     * two lines shrinks the text by 1 px, which causes another layout. A 40 px label on three
     * lines is tried at 39, then 38 and so on, until it fits in two lines.
     */
    private void setMaxLinesForLabel() {
        ViewTreeObserver viewTreeObserver = getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int currentTextLineCount = mTextView.getLineCount();
                if (currentTextLineCount > MAX_ROWS) {
                    float textSize = mTextView.getTextSize();
                    // we need to restrict max so we go max two rows.
                    mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize - 1);
                }
            }
        });
    }

    /**
     * This is the only place the icon view is made visible.
     */
    private void setIcon(Drawable icon) {
        mIconView.setImageDrawable(icon);
        mIconView.setVisibility(VISIBLE);
    }

    /**
     * Enabling fades the three children and the button itself in. Disabling sets fixed alphas with
     * no animation: 0.35 for the background and 0.75 for the icon and text.
     */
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
        Log.d("Background alpha = " + mBackgroundView.getAlpha());
    }

}
