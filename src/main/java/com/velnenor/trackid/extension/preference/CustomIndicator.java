package com.velnenor.trackid.extension.preference;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.TrackIdApplication;

import java.util.ArrayList;

public class CustomIndicator extends LinearLayout {

    /**
     * The listener interface to implement when one want to get callbacks about
     * when the selected item is changed.
     */
    public interface ICustomIndicatorListener {
        /**
         * Called when the selected index is changed
         * 
         * @param previousIndex The previous index. Value from 0 to n.
         * @param newIndex The new index. Value from 0 to n.
         */
        void onIndexChanged(int previousIndex, int newIndex);
    }

    /**
     * Name of the theme accent color resource
     */
    private static final String SEMC_THEME_COLOR = "semc_theme_accent_color";
    /**
     * Name of the light theme accent color resource
     */
    private static final String SOMC_THEME_COLOR_LIGHT = "somc_theme_accent_color_light";

    /**
     * Identifier for the package to look for in the resources
     */
    private static final String DEF_PACKAGE = "com.sonyericsson.uxp";
    /**
     * Identifier for the color type to look for in the resources
     */
    private static final String DEF_TYPE_COLOR = "color";

    /**
     * Giving every dot the same weight spreads the dots evenly across the layout's width.
     */
    private static final float DEFAULT_WEIGHT = 1f;

    /**
     * The interface listener to fire callbacks to
     */
    private ICustomIndicatorListener mCustomIndicatorListener;

    /**
     * Resources id of the selected image
     */
    private int mResourceSelected = 0;
    /**
     * Resources id of the not selected image
     */
    private int mResourceNotSelected = 0;
    /**
     * Custom Resources id of the selected images
     */
    private ArrayList<Integer> mCustomSelectedItems;
    /**
     * Custom Resources id of the not selected images
     */
    private ArrayList<Integer> mCustomNotSelectedItems;

    /**
     * The currently selected index the indicator current show
     */
    private volatile int mSelectedIndex = 0;

    /**
     * The total number of items to show in the indicator
     */
    private int mNumberOfItems = 0;

    /**
     * A flag indicating if the indicator can be touched and change the
     * selection or not
     */
    private boolean mEnableTouch = true;

    /**
     * Whether we want to use the custom accent color for the active.
     */
    private boolean mUseAccentColor = false;

    /**
     * Listener for when the indicator touched
     */
    private OnClickListener mClickListener = new OnClickListener() {

        @Override
        public void onClick(final View view) {
            // Each dot's view id was set to its position in generateIndicator, so the id read here
            // is the index to select.
            int index = view.getId();
            updateViews(index);
        }
    };

    /**
     * Constructs a CustomIndicator by an xml description. It will try to read
     * the specific styleable attributes: <br>
     * selected - the selected image reference<br>
     * notSelected- the not selected image reference<br>
     * numberOfItems - the total number of items to show the user<br>
     * enableTouch - a flag indicating if touch is enabled or not<br>
     * <br>
     * The indicator generate and show the indicator views directly.
     * 
     * @param context the context to use to inflate the indicator
     * @param attrs the attributes to read from
     */
    public CustomIndicator(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme()
                .obtainStyledAttributes(attrs, R.styleable.CustomIndicator, 0, 0);

        try {
            // Styleable indices follow the order of the CustomIndicator attributes: 0 selected, 1
            // notSelected, 2 numberOfItems, 3 enableTouch, 4 the accent flag. From XML the accent
            // flag defaults to true, while the field itself starts as false.
            mNumberOfItems = a.getInt(R.styleable.CustomIndicator_numberOfItems, 0);
            mResourceSelected = a.getResourceId(R.styleable.CustomIndicator_selected, 0);
            mResourceNotSelected = a.getResourceId(R.styleable.CustomIndicator_notSelected, 0);
            mEnableTouch = a.getBoolean(R.styleable.CustomIndicator_enableTouch, true);
            mUseAccentColor = a.getBoolean(R.styleable.CustomIndicator_useAccentColor, true);
        } finally {
            // The TypedArray is recycled in finally so it is released even if reading an attribute
            // throws.
            a.recycle();
        }

        generateIndicator();
    }

    /**
     * Update the indicator views to fit the selected index.
     * 
     * @param index the current selected index.
     */
    private void updateViews(final int index) {
        int previousIndex = mSelectedIndex;
        // getChildAt returns null for a position with no child, for example after setNumberOfItems
        // without a rebuild, so these checks skip the drawing but still record the index.
        ImageView prevView = (ImageView)getChildAt(mSelectedIndex);
        if (prevView != null) {
            prevView.setImageResource(mResourceNotSelected);
            if (mUseAccentColor) {
                prevView.setColorFilter(Color.BLACK);
            }
        }

        mSelectedIndex = index;
        ImageView currentView = (ImageView)getChildAt(mSelectedIndex);
        if (currentView != null) {
            currentView.setImageResource(mResourceSelected);
            if (mUseAccentColor) {
                currentView.setColorFilter(getAccentColor());
            }
        }

        // This fires even when the new index equals the previous one, for example when the already
        // selected dot is tapped.
        if (mCustomIndicatorListener != null) {
            mCustomIndicatorListener.onIndexChanged(previousIndex, mSelectedIndex);
        }
    }

    /**
     * Generate the indicator views. It will delete all previous indicator
     * views and create as many as the number of items says it should.
     */
    public void generateIndicator() {
        // mSelectedIndex survives the rebuild, so the same position is drawn as selected again.
        removeAllViews();

        if (mNumberOfItems > 0) {
            for (int i = 0; i < mNumberOfItems; i++) {
                int resourceID = (mSelectedIndex == i) ? mResourceSelected : mResourceNotSelected;
                ImageView imageView = new ImageView(getContext());

                LayoutParams params =
                        new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, DEFAULT_WEIGHT);

                imageView.setLayoutParams(params);
                imageView.setImageResource(resourceID);
                imageView.setId(i);
                if (mSelectedIndex == i && mUseAccentColor) {
                    imageView.setColorFilter(getAccentColor());
                }
                // Touch is wired only when the views are built, so setTouchEnabled takes effect on
                // the next generateIndicator call.
                if (mEnableTouch) {
                    imageView.setOnClickListener(mClickListener);
                }
                addView(imageView);
            }
        }
    }

    /**
     * Get the currently selected index this indicator has.
     * 
     * @return int with the current index. Value from 0 to n, where n is the
     *         index at last position.
     */
    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    /**
     * Set the listener for when this indicators index is changed. A caller to
     * {@link #setIndex(int)} will also fire the listener.
     * 
     * @param listener the listener to fire callbacks to.
     */
    public void setCustomIndicatorListener(final ICustomIndicatorListener listener) {
        mCustomIndicatorListener = listener;
    }

    /**
     * Get the total number of items this indicator will try to show.
     * 
     * @return int the total number of items this indicator have.
     */
    public int getNumberOfItems() {
        return mNumberOfItems;
    }

    /**
     * Set the total number of items this indicator will show. Can only be
     * called with a value > 0. The value will not be set if the value is below
     * or 0.
     * 
     * @param numberOfItems the total number of items to show in the indicator.
     */
    public void setNumberOfItems(final int numberOfItems) {
        // The views are not rebuilt here, so generateIndicator must be called to show the new
        // count.
        if (numberOfItems > 0) {
            mNumberOfItems = numberOfItems;
        }
    }

    /**
     * Enables or disables the possibilities to touch the indicator to change
     * the selected index.
     * 
     * @param enabled true if touch is enabled, false if disabled.
     */
    public void setTouchEnabled(final boolean enabled) {
        mEnableTouch = enabled;
    }

    /**
     * Check if touch is enabled on the indicator or not.
     * 
     * @return boolean indicating if touch is enabled (true) or disabled (false)
     */
    public boolean isTouchEnabled() {
        return mEnableTouch;
    }

    /**
     * Whether the custom indicator should use the accent color.
     *
     * @param useAccentColor true if the indicator should use the accent color.
     */
    public void setUseAccentColor(final boolean useAccentColor) {
        mUseAccentColor = useAccentColor;
    }

    /**
     * Check if the custom indicator is using the accent color or not
     *
     * @return boolean indicating that it is using (true) or not (false).
     */
    public boolean isUsingAccentColor() {
        return mUseAccentColor;
    }

    /**
     * Set the static resource for selected and not selected
     * 
     * @param selected the resource id for selected image.
     * @param notSelected the resource id for not selected image.
     */
    public void setResources(final int selected, final int notSelected) {
        mResourceSelected = selected;
        mResourceNotSelected = notSelected;
    }

    /**
     * Set the custom resources for selected and not selected.
     * 
     * @param selectedItems the resource id's for selected items.
     * @param notSelectedItems the resource id's for not selected items.
     */
    public void setResources(ArrayList<Integer> selectedItems, ArrayList<Integer> notSelectedItems) {
        // The lists are copied, so later changes to the caller's lists are not seen here. Passing
        // null throws from the ArrayList constructor.
        mCustomSelectedItems = new ArrayList<Integer>(selectedItems);
        mCustomNotSelectedItems = new ArrayList<Integer>(notSelectedItems);
    }

    /**
     * Set the selected index manually. Setting the index will also fire
     * callbacks on the listener.
     * 
     * @param index the new index to set.
     */
    public void setIndex(final int index) {
        // Only 0 to count - 1 is accepted. With 4 items, 0 to 3 are valid, and anything else is
        // ignored without a callback.
        if (index >= 0 && index <= (mNumberOfItems - 1)) {
            updateViews(index);
        }
    }

    /**
     * Help method to get the accent color used in SOMC extension UI
     * 
     * @return the color found or default color if not found
     */
    public static int getAccentColor() {
        // Starts with the platform holo light blue, so a color is returned even when both accent
        // lookups below fail.
        int color = TrackIdApplication.getAppContext().getResources()
                .getColor(android.R.color.holo_blue_light);
        // getIdentifier returns 0 for a missing resource, and getColor(0) throws
        // NotFoundException, which is what moves the lookup on to the next fallback.
        try {
            color = TrackIdApplication
                    .getAppContext()
                    .getResources()
                    .getColor(
                            TrackIdApplication.getAppContext().getResources()
                                    .getIdentifier(SOMC_THEME_COLOR_LIGHT, DEF_TYPE_COLOR, DEF_PACKAGE));
        } catch (Resources.NotFoundException e) {
            try {
                color = TrackIdApplication
                        .getAppContext()
                        .getResources()
                        .getColor(
                                TrackIdApplication.getAppContext().getResources()
                                        .getIdentifier(SEMC_THEME_COLOR, DEF_TYPE_COLOR, DEF_PACKAGE));
            } catch (Resources.NotFoundException ex) {
                // Both accent names are missing here, so the holo blue default is returned.
                Log.d("TrackIdExtension", "Exception when trying to get color from resources: ", ex);
            }
        }
        return color;
    }
}
