package com.sonyericsson.trackid.flux;

import com.velnenor.trackidcommon.volley.FluxNetwork;

/**
 * The types of views in the flux directory.
 *
 * Type id:s equals the id:s found in flux directory JSON fields
 */
public class ViewType extends FluxNetwork.Type {

    /**
     * Values must match the type IDs in the flux directory JSON, and each needs an entry in
     * Register to be usable.
     */
    static final int SOLID_CARD = 101;
    static final int PARALLAX_CARD = 102;
    static final int AD_CARD = 103;
    public static final int TRANSPARENT_CARD = 104;
    static final int SOLID_NARROW_CARD = 105;

    static final int FOOTER_CARD = 107;
    public static final int HISTORY_CARD = 109;

    static final int ORDERED = 1002;
    public static final int IMAGE = 1003;
    static final int TITLE = 1006;
    public static final int TEXT = 1007;

    static final int ACTIONBAND = 1009;
    static final int ACTIONBAND_CHILD = 1010;
    public static final int HEADER_IMAGE = 1011;
    static final int PICTURE_IN_PICTURE = 1012;
    public static final int HEADER_WITH_BUTTON = 1013;
    static final int WRAPPING_GRID = 1014;
    public static final int GRID_CHILD = 1015;
    static final int PADDING = 1016;
    static final int FOOTER_IMAGE = 1017;
    static final int HEADER_IMAGE_WITH_TEXT_ITEM = 1020;
    public static final int CENTERED_ITEM = 1021;
    static final int LARGE_IMAGE_ITEM = 1022;
    public static final int HEADER_WITH_IMAGE_ITEM = 1023;
    public static final int BANNER_WITH_RIGHT_IMAGE_ITEM = 1024;

    public static final int AD_SMALL = 1102;
    public static final int AD_MEDIA = 1103;
    public static final int NARROW_AD_SMALL = 1104;
    public static final int NARROW_AD_MEDIA = 1105;

    static final int PREDICTION_PADDING_CARD = 10002;
    static final int MINIPLAYER_PADDING_CARD = 10003;
    static final int CONVERTED_CARD = 10005;
    static final int DROPSHADOW_CARD = 10006;

    /**
     * 11001 is outside the card ranges, so isCard treats it as a child view and not a card.
     */
    public static final int ACTIONBAND_EXP = 11001;

    /**
     * A dummy view type to use natively.
     */
    public static final int DUMMY = 99999;

    /**
     * The header view.
     */
    public static final int HEADER = 1001;

    /**
     * Get if the given view type is a card or not.
     *
     * Cards are the types below 1000 and the types from 10001 to 10999.
     *
     * @param viewType The type to check.
     * @return True if a card, otherwise false.
     */
    public static boolean isCard(int viewType) {
        // && binds tighter than ||, so this reads "below 1000, or 10001 to 10999". For example,
        // 101 and 10002 are cards, while 1002, 10000, 11000 and 11001 are not.
        return viewType < 1000 || viewType > 10000 && viewType < 11000;
    }

    /**
     * Get if the view type can hold children or not.
     *
     * @param viewType the view type to check.
     * @return true if the type can hold children.
     */
    public static boolean holdsChildren(int viewType) {
        // Every card can hold children. Among the non-card types, only the grid and the action
        // band can.
        boolean ok = isCard(viewType);
        if (!ok && (viewType == WRAPPING_GRID || viewType == ACTIONBAND)) {
             ok = true;
        }
        return ok;
    }

    /**
     * The padding cards that reserve space at the bottom of the list.
     */
    static boolean isBottomPadding(int viewType) {
        return viewType == PREDICTION_PADDING_CARD || viewType == MINIPLAYER_PADDING_CARD;
    }

    /**
     * Get whether the card background should be used on the container instead of the card or not.
     *
     * This is used for right aligning the views without the background collapsing.
     *
     * @param viewType the view type to check.
     * @return true if the card background should be used on the container instead.
     */
    public static boolean shouldUseCardBackgroundAsContainerBackground(int viewType) {
        // Only the converted card moves its background to the container.
        return viewType == CONVERTED_CARD;
    }

    /**
     * Get whether the card supports height specification.
     *
     * @param viewType check for this viewType.
     * @return true if height is supported.
     */
    public static boolean supportsHeight(int viewType) {
        switch (viewType) {
            // Only these three types honor a height specification; every other type returns false.
            case PICTURE_IN_PICTURE: // fall-through
            case PADDING: // fall-through
            case FOOTER_IMAGE:
                return true;
        }
        return false;
    }
}
