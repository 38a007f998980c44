/*
 * Holds one constant, the property name used as the history size key.
 */
package com.sonyericsson.trackid.fluximpl;

public class NativeProperty {
    public static final String PROPERTY_HISTORY_SIZE = "historySize";
}
