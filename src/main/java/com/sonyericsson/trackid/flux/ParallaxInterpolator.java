/*
 * Returns animation progress either unchanged or raised to the fifth power, which stays near zero
 * early (0.5 gives 0.03125) and then rises sharply.
 */
package com.sonyericsson.trackid.flux;

import android.view.animation.Interpolator;

public class ParallaxInterpolator implements Interpolator {

    private boolean mLinear;

    public ParallaxInterpolator(boolean linear) {
        mLinear = linear;
    }

    @Override
    public float getInterpolation(float input) {
        return mLinear? input : (float) Math.pow(input, 5);
    }

}
