// Stand-in for Crashlytics (not available here): records nothing.
package com.crashlytics.android;

public class Crashlytics {
    public static void setUserIdentifier(String identifier) {
    }
}
