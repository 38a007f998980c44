// Stand-in for Google Play services (not available here): thrown when Play services is missing.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        this.errorCode = errorCode;
    }
}
