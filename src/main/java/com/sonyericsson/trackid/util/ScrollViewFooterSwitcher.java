package com.sonyericsson.trackid.util;

import android.view.View;
import android.widget.ImageView;

/**
 * This class handles the visibility of image views used as footers.
 * When one footer is clipped by the screen size, a footer is shown at the bottom of the screen.
 * In order to make this possible we need to keep track of the y- position
 * of the footer within the scrollview.
 * The position, in turn, needs to be updated upon interests such as scrolling etc.
 */
public class ScrollViewFooterSwitcher {

    private ImageView mScreenFooter;
    private ImageView mListFooter;
    private boolean mStealthMode;

    /**
     * Instantiates the ScrollViewFooterSwitcher class.
     * @param screenFooter - an image view for footer image at the bottom of the scrollable content
     * @param listFooter - an image view for footer shown instead of screenFooter when the
     * latter is clipped underneath the screen
     */
    public ScrollViewFooterSwitcher(final ImageView screenFooter,
                                    final ImageView listFooter) {
        this(screenFooter, listFooter, false);
    }

    /**
     * Instantiates the ScrollViewFooterSwitcher class.
     * @param screenFooter - an image view for footer image at the bottom of the scrollable content
     * @param listFooter - an image view for footer shown instead of screenFooter when the
     * latter is clipped underneath the screen
     * @param stealthMode - indicates that no footer images should show. e.g. a progress screen
     *                    is showing with no background and footers, and upon exit of that state
     *                    the stealth mode should be toggled off again.
     */
    public ScrollViewFooterSwitcher(final ImageView screenFooter,
                                    final ImageView listFooter, final boolean stealthMode) {
        mScreenFooter = screenFooter;
        mListFooter = listFooter;
        mStealthMode = stealthMode;

        // Without stealth mode, nothing changes here, and both footers keep their layout
        // visibility until update is called.
        if (mStealthMode) {
            update();
        }
    }

    /**
     * Allows for changing the stealth mode of the switcher instance.
     * @param stealthMode indicates that the footers should be invisible
     * e.g. the UI shows a progress screen over a white screen.
     */
    public void setStealthMode(final boolean stealthMode) {
        mStealthMode = stealthMode;
        // Leaving stealth mode re-reads both positions right away, which makes one footer visible
        // again.
        update();
    }

    /**
     * Tells the footercontroller to re-evaluate visibility of the two footers.
     */
    public void update() {
        //since the updater is called from possibly preliminarily set up views,
        //we need to be able to handle missing imageviews given to us.
        if (mScreenFooter == null || mListFooter == null) {
            return;
        }
        // In stealth mode both footers are hidden. Otherwise exactly one of them is visible after
        // this call.
        if (mStealthMode) {
            mListFooter.setVisibility(View.INVISIBLE);
            mScreenFooter.setVisibility(View.INVISIBLE);
        } else {
            //the y position of the image view currently at the bottom of the screen
            int listFooterYPos = 0;
            //the y position of the permanent footer image view
            int screenFooterYPos = 0;

            //holds the on-screen location of each footer
            int[] location = new int[2];
            // One array is reused for both reads, so each y must be copied out before the next
            // call overwrites it.
            mListFooter.getLocationOnScreen(location);
            listFooterYPos = location[1];

            mScreenFooter.getLocationOnScreen(location);
            screenFooterYPos = location[1];

            //if the position of footer image view dynamically placed at the bottom of the screen
            //is below the position for the screenfooter, then add footerview, else remove
            if (listFooterYPos > screenFooterYPos) {
                mListFooter.setVisibility(View.VISIBLE);
                mScreenFooter.setVisibility(View.INVISIBLE);
            } else {
                mListFooter.setVisibility(View.INVISIBLE);
                mScreenFooter.setVisibility(View.VISIBLE);
            }
        }
    }
}
