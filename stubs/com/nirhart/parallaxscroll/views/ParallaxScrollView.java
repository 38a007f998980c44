// Stand-in for the parallax scroll view library (com.nirhart.parallaxscroll, not served by Maven Central): a ScrollView whose content's first child (the header) scrolls at a slower rate than the rest.
package com.nirhart.parallaxscroll.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

public class ParallaxScrollView extends ScrollView {
    /** The header moves 1 / factor as far as the content does. */
    private static final float DEFAULT_PARALLAX_FACTOR = 1.9f;

    private float mParallaxFactor = DEFAULT_PARALLAX_FACTOR;

    public ParallaxScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParallaxScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        View header = getParallaxView();
        if (header != null) {
            // The header scrolls away with the content by t; pushing it back down by
            // t * (1 - 1 / factor) leaves it moving t / factor on screen.
            float offset = Math.max(t, 0) * (1f - 1f / mParallaxFactor);
            header.setTranslationY(offset);
        }
    }

    private View getParallaxView() {
        if (getChildCount() == 0) {
            return null;
        }
        View content = getChildAt(0);
        if (content instanceof ViewGroup && ((ViewGroup) content).getChildCount() > 0) {
            return ((ViewGroup) content).getChildAt(0);
        }
        return null;
    }
}
