/*
 * Builds a vertical stack of round buttons: a main button anchored at the bottom shows the current
 * choice as "Nx", and mRange selector buttons labelled "1x" upward are created once the view has
 * been laid out. Tapping the main button swaps its label for a close icon and fades the selectors
 * in, bottom first. Tapping a selector reports its value to the SelectListener, copies its label
 * onto the main button and fades the stack away again. Attributes are read before init because the
 * main button's label uses mSelected and the selector loop uses mRange.
 */
package com.sonyericsson.trackid.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.util.Res;
import com.sonyericsson.trackid.util.VersionHelper;
import com.sonyericsson.trackid.util.ViewUtils;
import com.velnenor.trackidcommon.util.Screen;

public class VerticalFabs extends RelativeLayout {

    /**
     * Actual id number as an int.
     */
    private static int sId = 1;

    /**
     * Notified with the chosen value, from 1 to mRange; it may stay null, in which case a
     * selection only updates the main label.
     */
    private SelectListener mListener;

    /**
     * Nbr of selector buttons.
     */
    private int mRange = 0;

    /**
     * The selected value.
     * 0 if main button.
     */
    private int mSelected = 0;

    /**
     * Previous id in the hierarchy.
     */
    private int lastId;

    /**
     * Array of the selector buttons.
     */
    private RelativeLayout[] mSelectors;

    /**
     * Main fab button.
     */
    private RelativeLayout mMainButton;

    /**
     * text in the middle of the main fab button.
     */
    private TextView mSelectButtonTextView;

    /**
     *  Close icon of the main fab button.
     */
    private ImageView mCloseImage;

    /**
     * Reads selectorCount and selectedValue from XML first, then builds the main button and defers
     * selector creation until after layout.
     */
    public VerticalFabs(Context context, AttributeSet atts) {
        super(context, atts);
        applyAttrs(context, atts);
        init(context);
    }

    public interface SelectListener {
        void onSelected(int selection);
    }

    public void setListener(SelectListener l) {
        mListener = l;
    }

    private void applyAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VerticalFabs);
        int attributes = typedArray.getIndexCount();
        for (int i = 0; i < attributes; i++) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                case R.styleable.VerticalFabs_selectorCount:
                    // A missing attribute leaves mRange at 0, so no selectors are created and the
                    // main button only toggles its own icon and label.
                    mRange = typedArray.getInteger(attr, 0);
                    break;
                case R.styleable.VerticalFabs_selectedValue:
                    // Used only for the main button's initial label, so the default of 0 shows
                    // "0x".
                    mSelected = typedArray.getInteger(attr, 0);
                    break;
            }
        }
        typedArray.recycle();
    }

    private void init(Context context) {
        setupMainButton(context);
        adjustSelectorsAfterLayout();
    }

    private void setupMainButton(Context context) {
        // This is the same square size every selector gets, so the main button and the selectors
        // line up in one column.
        int fabSizeInPxs = calcFabSizeInPxs();
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(fabSizeInPxs, fabSizeInPxs);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        layoutParams.topMargin = (int) calcSpacing();

        mMainButton = new RelativeLayout(context);
        mMainButton.setBackgroundResource(R.drawable.live_hz_button);
        mMainButton.setLayoutParams(layoutParams);
        // This id starts the chain that setupSelectors extends: the first selector is laid out
        // ABOVE it.
        lastId = generateId();
        mMainButton.setId(lastId);

        RelativeLayout.LayoutParams textParams =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The close icon and the text share the centred params, and only one of them is visible at
        // a time; showHideSelectors swaps them.
        mCloseImage = new ImageView(context);
        mCloseImage.setImageResource(R.drawable.close_white_24dp);
        mCloseImage.setVisibility(GONE);
        mMainButton.addView(mCloseImage, textParams);

        mSelectButtonTextView = new TextView(context);
        mSelectButtonTextView.setLayoutParams(textParams);
        mSelectButtonTextView.setText(mSelected + "x");
        mSelectButtonTextView.setTypeface(null, Typeface.BOLD);
        mSelectButtonTextView.setTextColor(
                getResources().getColor(R.color.primary_text_light));
        mMainButton.addView(mSelectButtonTextView);

        mMainButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showHideSelectors();
            }
        });

        addView(mMainButton);
    }

    private void adjustSelectorsAfterLayout() {
        // Selectors are built only after layout because calcMaxNumberOfSelectors needs the
        // measured heights of this view and the main button, and both are 0 in the constructor.
        ViewUtils.addOnGlobalLayoutListener(this, new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                setupSelectors();
                // Adds fab_shadow_offset to the current translation, moving the whole stack down
                // by the shadow offset.
                setTranslationY(getTranslationY() + Res.dimen(R.dimen.fab_shadow_offset));
            }
        });
    }

    private float calcSpacing() {
        return Res.dimen(R.dimen.fab_spacing);
    }

    private int calcFabSizeInPxs() {
        // Side length in px is fab_size plus the shadow offset, twice the maximal shadow padding,
        // and fab_spacing; for example, dimens of 56, 2, 4 and 8 give 56 + 2 + 8 + 8 = 74.
        return (int) (Res.dimen(R.dimen.fab_size) +
                Res.dimen(R.dimen.fab_shadow_offset) +
                2 *
                Res.dimen(R.dimen.fab_shadow_max_padding) + calcSpacing());
    }

    private int calcMaxNumberOfSelectors() {
        // Counts how many selectors fit above the main button: each needs one button height plus
        // spacing, and one such slot goes to the main button. For example, a height of 1000 with a
        // 100 button and 20 spacing gives (1000 − 120) / 120 = 7.33, truncated to 7.
        float minSpacePerFab = mMainButton.getHeight() + calcSpacing();
        int maxFabs = (int) ((getHeight() - minSpacePerFab) / minSpacePerFab);
        return maxFabs;
    }

    private void setupSelectors() {
        // The array holds every selector, including any left out of the layout on small screens,
        // and showHideSelectors iterates all mRange entries.
        mSelectors = new RelativeLayout[mRange];
        Context context = getContext();
        LayoutParams textParams =
                new LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        int spacing = (int) calcSpacing();
        int maxNbrSelectors = calcMaxNumberOfSelectors();
        int fabSize = calcFabSizeInPxs();
        for (int i = 0; i < mRange; i++) {
            RelativeLayout selector = new RelativeLayout(context);
            // Selector i offers the value i + 1, captured as final for the click listener, so the
            // values run from 1 to mRange going up the stack.
            final int fValue = i + 1;
            int id = generateId();
            selector.setId(id);
            selector.setBackgroundResource(R.drawable.live_hz_select_button);
            TextView textView = new TextView(context);
            textView.setText(fValue + "x");
            textView.setTypeface(null, Typeface.BOLD);
            selector.addView(textView, textParams);
            selector.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is notified first; then the main label takes the chosen value
                    // and the stack closes.
                    if (mListener != null) mListener.onSelected(fValue);
                    mSelectButtonTextView.setText(fValue + "x");
                    showHideSelectors();
                }
            });
            mSelectors[i] = selector;
            // Selectors start hidden, and showHideSelectors fades them in.
            selector.setVisibility(GONE);

            RelativeLayout.LayoutParams layoutParams =
                    new LayoutParams(fabSize, fabSize);
            // Each selector sits ABOVE the previous id with spacing below it, so the buttons stack
            // upward from the main button.
            layoutParams.addRule(ABOVE, lastId);
            layoutParams.topMargin = 0;
            layoutParams.bottomMargin = spacing;
            // On small screens only the first maxNbrSelectors are added; on other screens all of
            // them are added, whatever the available height.
            if (!Screen.isSmall() || i < maxNbrSelectors) {
                addView(selector, layoutParams);
            }
            // lastId advances even for a selector that is not added; the following ones are
            // skipped too, since i only grows.
            lastId = id;
        }
    }

    private void showHideSelectors() {
        // The close icon's visibility records whether the stack is open, so no separate flag is
        // kept.
        boolean closeMenu = (mCloseImage.getVisibility() == VISIBLE);
        if (closeMenu){
            ViewUtils.setGone(mCloseImage);
            ViewUtils.fadeInFromGone(mSelectButtonTextView, 100);
        }
        else {
            ViewUtils.setGone(mSelectButtonTextView);
            ViewUtils.fadeInFromGone(mCloseImage, 100);
        }
        // The timing value passed to ViewUtils grows by 150 per step. When opening, selector 0
        // (the lowest) gets 150 and the top one gets mRange × 150. Closing reverses this, so with
        // mRange 3 the top selector gets 150 and the lowest gets 450.
        for (int i = 0; i < mSelectors.length; i++) {
            if (closeMenu) {
                ViewUtils.fadeAwayToGone(mSelectors[i], (mRange - i) * 150);
            }
            else {
                ViewUtils.fadeInFromGone(mSelectors[i], (i + 1) * 150);
            }
        }
    }

    private int generateId() {
        final int id;
            // Uses the platform id generator where the version check allows it; otherwise it scans
            // for a free id.
            if (VersionHelper.isHigherThanJellyBean())
                id = View.generateViewId();
            else id = findId();
        return id;
    }

    private int findId() {
        // Starting from the shared static counter, skips every id that findViewById already finds
        // in this view's tree. The free id is returned and the counter is moved past it: with ids
        // 1 and 2 in use, the call returns 3 and leaves sId at 4.
        for (View v = findViewById(sId); v != null;
             v = findViewById(++sId)) { }
        return sId++;
    }
}
