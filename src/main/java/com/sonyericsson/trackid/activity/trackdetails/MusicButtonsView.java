/*
 * Packs up to four music buttons into fixed placeholder slots so that buttons with near-zero alpha
 * move behind the visible ones, leaving no gaps between visible buttons. The constructors inflate
 * the layout and collect the four slots. update() re-sorts the buttons and hides either the whole
 * view or its second row, and updated() reports whether that pass has run.
 */
package com.sonyericsson.trackid.activity.trackdetails;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.util.Find;

import java.util.ArrayList;

public class MusicButtonsView extends LinearLayout {

    private static final String TAG = MusicButtonsView.class.getSimpleName();

    /**
     * Slots in layout order; update() fills them from index 0 upward, so index order is display
     * order.
     */
    private LinearLayout[] mPlaceHolders = new LinearLayout[4];

    private boolean mUpdated = false;

    /**
     * A child whose alpha is below this counts as hidden and is moved after the visible ones.
     */
    public static float TRANSPARENT_ALPHA_LIMIT = 0.001f;

    public MusicButtonsView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MusicButtonsView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(final Context context, final AttributeSet attrs) {
        inflate(context, R.layout.music_buttons_layout, this);
        mPlaceHolders[0] = Find.view(this, R.id.place1);
        mPlaceHolders[1] = Find.view(this, R.id.place2);
        mPlaceHolders[2] = Find.view(this, R.id.place3);
        mPlaceHolders[3] = Find.view(this, R.id.place4);
    }

    /**
     * Re-arrange buttons. This is needed because the button placeholders are changed dynamic. A
     * placeholder that is not used provides "space" for the next placeholder.
     */
    public void update() {
        ArrayList<View> visible = new ArrayList<View>();
        ArrayList<View> invisible = new ArrayList<View>();

        //Remove all children
        int i;
        for (i = 0; i < mPlaceHolders.length; i++) {
            // Only a slot's first child is taken, so at most one view per slot is collected and
            // visible plus invisible never exceeds the four slots refilled below.
            if (mPlaceHolders[i].getChildCount() > 0) {
                View child = mPlaceHolders[i].getChildAt(0);
                mPlaceHolders[i].removeViewAt(0);
                if (child.getAlpha() < TRANSPARENT_ALPHA_LIMIT) {
                    invisible.add(child);
                } else {
                    visible.add(child);
                }
            }
        }
        //Add the visible first
        for (i = 0; i < visible.size(); i++) {
            mPlaceHolders[i].addView(visible.get(i));
        }
        //Add the invisible last
        for (i = 0; i < invisible.size(); i++) {
            LinearLayout musicButtonPlaceHolder = mPlaceHolders[visible.size() + i];
            musicButtonPlaceHolder.addView(invisible.get(i));
        }

        // Example: slots holding alpha 1, 0, 1 and nothing give visible A and C and invisible B,
        // refilled as A, C, B; with two visible, the second row container is hidden.
        if (visible.size() == 0) {
            setVisibility(View.GONE);
        } else if (visible.size() > 0 && visible.size() <= 2) {
            View musicButtonsRowContainer = Find.view(this, R.id.music_buttons_row_container_2);
            musicButtonsRowContainer.setVisibility(View.GONE);
        }
        mUpdated = true;
    }

    public boolean updated() {
        return mUpdated;
    }
}
