/*
 * An empty padding row whose height is set in code. setHeight stores the value in mHeight and
 * applies it to the layout params when they exist. onAttachedToWindow applies it again, which
 * covers heights set before the view had layout params.
 */
package com.sonyericsson.trackid.list.views;

import android.content.Context;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import com.sonyericsson.trackid.R;

/**
 * A transparent list item with an adjustable height.
 */
public class TransparentView extends FrameLayout {
    protected int mHeight;

    public TransparentView(Context context) {
        super(context);
        inflate(context, R.layout.history_transparent_padding_list_item, this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = mHeight;
        }
    }

    public void setHeight(int height) {
        mHeight = height;
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = height;
        }
    }

    /**
     * The row starts at 1 px and grows linearly to targetHeight over duration milliseconds;
     * halfway through a 200 px expansion it is 100 px. Each frame calls setHeight, so subclass
     * overrides of setHeight also run.
     */
    public void expand(final float targetHeight, int duration) {
        setHeight(1);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                super.applyTransformation(interpolatedTime, t);
                setHeight((int)(targetHeight * interpolatedTime));
            }
        };
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(duration);
        startAnimation(animation);
    }
}
