// Stand-in for Google Play services (not available here): callback for a pending result.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
