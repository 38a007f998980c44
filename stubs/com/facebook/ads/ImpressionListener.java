// Stand-in for Facebook Audience Network (not available here): impression events; the stand-in logs none.
package com.facebook.ads;

public interface ImpressionListener {
    void onLoggingImpression(Ad ad);
}
