// Stand-in for Google Play services (not available here): OAuth scope names.
package com.google.android.gms.common;

public final class Scopes {
    public static final String PROFILE = "profile";
}
