// Stand-in for the Facebook SDK (not available here): log categories.
package com.facebook;

public enum LoggingBehavior {
    INCLUDE_ACCESS_TOKENS
}
