// Stand-in for Google Play services (not available here): a pending result that may be done at once.
package com.google.android.gms.common.api;

public class OptionalPendingResult<R> extends PendingResult<R> {
    public OptionalPendingResult(R result) {
        super(result);
    }
}
