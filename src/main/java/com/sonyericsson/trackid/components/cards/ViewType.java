/*
 * Integer view-type codes used to pick which card view a list row creates.
 */
package com.sonyericsson.trackid.components.cards;

/**
 * Class with view types
 */
public class ViewType {
    public static final int TRACK = 0;
    public static final int COUNTRY_SELECTOR = 1;
    public static final int TRANSPARENT_PADDING = 2;
    public static final int AD = 3;
}
