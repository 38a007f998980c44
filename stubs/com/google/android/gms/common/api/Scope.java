// Stand-in for Google Play services (not available here): an OAuth scope.
package com.google.android.gms.common.api;

public class Scope {
    private final String mScopeUri;

    public Scope(String scopeUri) {
        mScopeUri = scopeUri;
    }

    @Override
    public String toString() {
        return mScopeUri;
    }
}
