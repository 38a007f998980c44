// Stand-in for Facebook Audience Network (not available here): settings; the placeholder ad is the same in test mode.
package com.facebook.ads;

public class AdSettings {
    public static void setTestMode(boolean testMode) {
    }
}
