/*
 * Builds a column of round buttons: a main button pinned to the bottom shows the current value,
 * such as "2x", and tapping it opens or closes a stack of selectors labelled 1x up to the range
 * attribute. The range and the initial value come from XML attributes. The selectors are built
 * from a global layout callback, because the small-screen limit needs measured heights. Each
 * selector is placed above the previous one through a chain of view ids kept in lastId. Picking a
 * selector tells the SelectListener, relabels the main button and closes the stack, and the close
 * image's visibility serves as the open or closed state.
 */
package com.sonyericsson.trackid.fab;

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

/**
 * This class is for multiple FLOATING ACTION BUTTONS
 * placed vertically.
 */
public class VerticalFabs extends RelativeLayout {

    /**
     * This interface is for callbacks concerned with the vertical fabs
     */
    public interface SelectListener {

        /**
         * Used for the the selector buttons
         * @param selectP the selected value
         */
        void onSelected(int selectP);
    }

    /**
     * Shared by all instances and only ever increased; findId uses it as the starting point of its
     * search for a free id on older platforms.
     */
    private static int sId = 1;
    /**
     * Id of the view that the next selector is placed ABOVE; it starts as the main button's id and
     * moves up one selector at a time.
     */
    private int lastId;
    /**
     * Number of selectors; with the default 0, none are created.
     */
    private int mRange = 0;
    /**
     * Used only for the main button's first label; later labels come from the selector that was
     * clicked.
     */
    private int mSelected = 0;
    private RelativeLayout[] mSelectors;
    private RelativeLayout mMainButton;
    private TextView mSelectButtonTextView;
    private ImageView mCloseImage;
    private SelectListener mListener;

    /**
     * Create Vertical Fabs.
     *
     * @param context The context
     * @param attrs Layout xml attributes
     */
    public VerticalFabs(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttrs(context, attrs);
        init(context);
    }

    /**
     * Set the listener for selection events.
     *
     * @param listener listener
     */
    public void setListener(SelectListener listener) {
        mListener = listener;
    }

    private void applyAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.VerticalFabs);
        int count = typedArray.getIndexCount();
        for (int i = 0; i < count; i++) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                case R.styleable.VerticalFabs_range:
                    mRange = typedArray.getInteger(attr, 0);
                    break;
                case R.styleable.VerticalFabs_selected:
                    mSelected = typedArray.getInteger(attr, 0);
                    break;
                default: //Do nothing. Ignore.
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
        // Each button is a square that holds the fab itself, its shadow offset, padding on both
        // sides and the spacing; for example 56 + 2 + 2 × 4 + 8 = 74 px.
        int fabSize = calcFabSizeInPxs();

        RelativeLayout.LayoutParams mainButtonParams =
                new RelativeLayout.LayoutParams(fabSize, fabSize);
        // Pinned to the bottom, so the selectors, each placed ABOVE the previous view, stack
        // upward from it.
        mainButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mainButtonParams.topMargin = (int) calcSpacing();

        mMainButton = new RelativeLayout(context);
        mMainButton.setBackgroundResource(R.drawable.live_hz_button);
        mMainButton.setLayoutParams(mainButtonParams);

        lastId = generateId();
        mMainButton.setId(lastId);

        RelativeLayout.LayoutParams textParams =
                new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // These params are shared by the close image and the text; both are centred, and only one
        // of them is visible at a time.
        textParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        mCloseImage = new ImageView(context);
        mCloseImage.setImageResource(R.drawable.close_white_24dp);
        // Hidden at first; showHideSelectors reads its visibility to decide whether the stack is
        // open.
        mCloseImage.setVisibility(GONE);
        mMainButton.addView(mCloseImage, textParams);

        mSelectButtonTextView = new TextView(context);
        mSelectButtonTextView.setLayoutParams(textParams);
        mSelectButtonTextView.setText(mSelected + "x");
        mSelectButtonTextView.setTypeface(null, Typeface.BOLD);
        mSelectButtonTextView.setTextColor(getResources().getColor(R.color.primary_text_light));
        mMainButton.addView(mSelectButtonTextView);

        mMainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHideSelectors();
            }
        });

        addView(mMainButton);
    }

    private void adjustSelectorsAfterLayout() {
        ViewUtils.addOnGlobalLayoutListener(this,
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        // Selectors are created only here, because calcMaxNumberOfSelectors needs
                        // the heights after layout; each callback also adds fab_shadow_offset to
                        // the current translation.
                        setupSelectors();
                        float translationY = getTranslationY() + Res.dimen(R.dimen.fab_shadow_offset);
                        setTranslationY(translationY);
                    }
                });
    }

    private float calcSpacing() {
        return Res.dimen(R.dimen.fab_spacing);
    }

    private int calcFabSizeInPxs() {
        return (int)(Res.dimen(R.dimen.fab_size)
                + Res.dimen(R.dimen.fab_shadow_offset)
                + (2 * Res.dimen(R.dimen.fab_shadow_max_padding))
                + calcSpacing());
    }

    private int calcMaxNumberOfSelectors() {
        // Counts how many selector slots fit above the main button; with a height of 600, a button
        // of 74 and spacing of 8, the slot is 82 and (600 − 82) / 82 = 6.3, which truncates to 6.
        float selectorSize = mMainButton.getHeight() + calcSpacing();
        int res = (int)((getHeight() - selectorSize) / selectorSize);
        return res;
    }

    private void setupSelectors() {
        // The array always has mRange entries, including selectors skipped on small screens, and
        // showHideSelectors animates all of them.
        mSelectors = new RelativeLayout[mRange];
        Context context = getContext();

        RelativeLayout.LayoutParams selectorTextParams =
                new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
        selectorTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        int spacing = (int)calcSpacing();
        int maxNbrSelectors = calcMaxNumberOfSelectors();
        int fabSize = calcFabSizeInPxs();

        for (int i = 0; i < mRange; i++) {
            RelativeLayout selectorLayout = new RelativeLayout(context);
            // Each selector gets its own id so that the next one can be anchored above it.
            int id = generateId();

            selectorLayout.setId(id);
            selectorLayout.setBackgroundResource(R.drawable.live_hz_select_button);

            // Set up text view
            TextView selectorTextView = new TextView(context);
            selectorTextView.setText((i + 1) + "x");
            selectorTextView.setTypeface(null, Typeface.BOLD);
            selectorLayout.addView(selectorTextView, selectorTextParams);

            // Selectors report 1-based values: index i reports i + 1, matching its "x" label.
            final int fValue = i + 1;
            selectorLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onSelected(fValue);
                    }

                    mSelectButtonTextView.setText(fValue + "x");
                    showHideSelectors();
                }
            });

            mSelectors[i] = selectorLayout;

            // Calculate margins
            selectorLayout.setVisibility(GONE);
            LayoutParams params =
                    new LayoutParams(fabSize, fabSize);
            params.addRule(RelativeLayout.ABOVE, lastId);
            params.topMargin = 0;
            params.bottomMargin = spacing;

            // On small screens do not add more then maxNbrSelectors selectors
            if (!Screen.isSmall() || i < maxNbrSelectors) {
                addView(selectorLayout, params);
            }
            // This advances even for a selector that was not added, but the selectors that anchor
            // to it are skipped as well.
            lastId = id;
        }
    }

    /**
     * Either hides(FadeOut) or show(fadeIn) the multi-live hz selectors.
     * If the selectors are visible then close them otherwise open them.
     */
    private void showHideSelectors() {
        // An open stack is recognised by the close image being visible; at that point the main
        // label is hidden.
        boolean isSelectorsVisible = mCloseImage.getVisibility() == VISIBLE;
        if (isSelectorsVisible) {
            ViewUtils.setGone(mCloseImage);

            ViewUtils.fadeInFromGone(mSelectButtonTextView, 100);
        } else {
            ViewUtils.setGone(mSelectButtonTextView);

            ViewUtils.fadeInFromGone(mCloseImage, 100);
        }

        for (int i = 0; i < mSelectors.length; i++) {
            // The timing values run opposite ways: with mRange 3, closing passes 450, 300 and 150
            // for indexes 0, 1 and 2, while opening passes 150, 300 and 450.
            if (isSelectorsVisible) {
                // Start from below when we want them to go away.
                ViewUtils.fadeAwayToGone(mSelectors[i],(mRange - i) * 150);
            } else {
                ViewUtils.fadeInFromGone(mSelectors[i], (i + 1) * 150);
            }
        }
    }

    /**
     * Generate a value suitable for use in {@link #setId(int)}.
     *
     * @return a generated ID value
     */
    private int generateId() {
        // View.generateViewId is used only when VersionHelper reports a newer platform; otherwise
        // findId searches this layout for an unused id.
        if (VersionHelper.isHigherThanJellyBean()) {
            return View.generateViewId();
        } else {
            return findId();
        }
    }

    /**
     * Finds an id not used in this layout, for older OS versions.
     * @return int
     */
    private int findId() {
        // Moves sId forward until findViewById finds no view with that id in this layout, returns
        // that id and increments past it, so the next search starts after it.
        for (View v = findViewById(sId); v != null; v = findViewById(++sId)) {
        }
        return sId++;
    }
}
