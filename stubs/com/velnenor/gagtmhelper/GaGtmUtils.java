// Stand-in for the GA/GTM analytics helper library (not available here): records nothing; the container load reports failure.
package com.velnenor.gagtmhelper;

import android.content.Context;

import java.util.Map;

public class GaGtmUtils {
    private static final GaGtmUtils INSTANCE = new GaGtmUtils();

    public interface OnContainerLoadedListener {
        void onContainerLoaded(boolean success);
    }

    public static GaGtmUtils getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String containerId, int defaultContainerResId,
            boolean refresh, int timeoutSeconds, OnContainerLoadedListener listener) {
        if (listener != null) {
            listener.onContainerLoaded(false);
        }
    }

    public void pushToDataLayer(Map<String, Object> data) {
    }

    public void pushAppView(String screenName) {
    }

    public void pushEvent(String category, String action, String label, long value) {
    }

    public void pushTiming(String category, long interval, String name, String label) {
    }

    public void pushException(String description) {
    }
}
