// Stand-in for Facebook Audience Network (not available here): styling sent with an ad.
package com.facebook.ads;

public class NativeAdViewAttributes {
    private final int mBackgroundColor;

    public NativeAdViewAttributes(int backgroundColor) {
        mBackgroundColor = backgroundColor;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }
}
