// Stand-in for Facebook Audience Network (not available here): an ad.
package com.facebook.ads;

public interface Ad {
    void destroy();
}
