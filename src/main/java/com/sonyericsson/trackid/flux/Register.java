/*
 * Maps each supported flux view type id to the card class and the layout resource used to build
 * it. A static initializer fills one SparseArray once, when the class is initialized, through
 * registerType, so every public method sees the full table. isSupported is the gate: getClass and
 * getLayoutResource look the type up with no null check, so callers must confirm support first.
 * Class and layout are chosen per type independently, so one card class can pair with several
 * layouts and one layout with several classes.
 */
package com.sonyericsson.trackid.flux;

import android.util.SparseArray;

import com.sonyericsson.trackid.R;
import com.sonyericsson.trackid.flux.cards.ActionButtonCard;
import com.sonyericsson.trackid.flux.cards.ActionListCard;
import com.sonyericsson.trackid.flux.cards.AdListCard;
import com.sonyericsson.trackid.flux.cards.BlurredImageCard;
import com.sonyericsson.trackid.flux.cards.ColorCard;
import com.sonyericsson.trackid.flux.cards.DoubleRowCard;
import com.sonyericsson.trackid.flux.cards.FacebookAdCard;
import com.sonyericsson.trackid.flux.cards.FullHeightCard;
import com.sonyericsson.trackid.flux.cards.GenericCard;
import com.sonyericsson.trackid.flux.cards.GridCard;
import com.sonyericsson.trackid.flux.cards.HistoryCard;
import com.sonyericsson.trackid.flux.cards.ImageButtonCard;
import com.sonyericsson.trackid.flux.cards.ImageTextCard;
import com.sonyericsson.trackid.flux.cards.ListCard;
import com.sonyericsson.trackid.flux.cards.MiniPlayerSpacerCard;
import com.sonyericsson.trackid.flux.cards.ParallaxListCard;
import com.sonyericsson.trackid.flux.cards.SpacerCard;
import com.sonyericsson.trackid.flux.cards.TextShadowCard;
import com.velnenor.trackidcommon.util.Log;

/**
 * The register of supported flux view types and card types.
 *
 * Associations between type IDs and card classes or layout resources.
 */
public class Register {

    /**
     * Keyed by view type id; written only by registerType, which is private and called only from
     * the static block below, so entries are never added or removed after initialization.
     */
    private static SparseArray<RegisterData> sRegister = new SparseArray<RegisterData>();

    static {
        // Runs once at class initialization, before any static method can return. Each type id
        // appears once here; if one were repeated, the later registration would replace the
        // earlier one.
        registerType(ViewType.SOLID_CARD, ListCard.class, R.layout.card_101);
        registerType(ViewType.PARALLAX_CARD, ParallaxListCard.class, R.layout.card_list);
        registerType(ViewType.AD_CARD, AdListCard.class, R.layout.card_103);
        // TRANSPARENT_CARD shares card_list with PARALLAX_CARD but binds ListCard instead of
        // ParallaxListCard, so the class, not the layout, separates these two types.
        registerType(ViewType.TRANSPARENT_CARD, ListCard.class, R.layout.card_list);
        registerType(ViewType.SOLID_NARROW_CARD, ListCard.class, R.layout.card_105);
        registerType(ViewType.FOOTER_CARD, DoubleRowCard.class, R.layout.card_107);
        registerType(ViewType.HISTORY_CARD, HistoryCard.class, R.layout.card_list);
        registerType(ViewType.HEADER, GenericCard.class, R.layout.card_1001);
        registerType(ViewType.ORDERED, GenericCard.class, R.layout.card_1002);
        registerType(ViewType.IMAGE, GenericCard.class, R.layout.card_1003);
        registerType(ViewType.TITLE, GenericCard.class, R.layout.card_1006);
        registerType(ViewType.TEXT, GenericCard.class, R.layout.card_1007);
        registerType(ViewType.ACTIONBAND, ActionListCard.class, R.layout.card_list);
        registerType(ViewType.ACTIONBAND_CHILD, ActionButtonCard.class, R.layout.card_1010);
        registerType(ViewType.HEADER_IMAGE, GenericCard.class, R.layout.card_1011);
        registerType(ViewType.PICTURE_IN_PICTURE, BlurredImageCard.class, R.layout.card_1012);
        registerType(ViewType.HEADER_WITH_BUTTON, GenericCard.class, R.layout.card_1013);
        registerType(ViewType.WRAPPING_GRID, GridCard.class, R.layout.card_list);
        registerType(ViewType.GRID_CHILD, ColorCard.class, R.layout.card_1015);
        registerType(ViewType.PADDING, SpacerCard.class, R.layout.card_1016);
        registerType(ViewType.FOOTER_IMAGE, GenericCard.class, R.layout.card_1017);
        registerType(ViewType.HEADER_IMAGE_WITH_TEXT_ITEM, TextShadowCard.class, R.layout.card_1020);
        registerType(ViewType.CENTERED_ITEM, GenericCard.class, R.layout.card_1021);
        registerType(ViewType.LARGE_IMAGE_ITEM, ImageTextCard.class, R.layout.card_1022);
        registerType(ViewType.HEADER_WITH_IMAGE_ITEM, GenericCard.class, R.layout.card_1023);
        registerType(ViewType.BANNER_WITH_RIGHT_IMAGE_ITEM, TextShadowCard.class, R.layout.card_1024);
        // The four ad types all use FacebookAdCard and differ only in their layout resource.
        registerType(ViewType.AD_SMALL, FacebookAdCard.class, R.layout.card_1102);
        registerType(ViewType.AD_MEDIA, FacebookAdCard.class, R.layout.card_1103);
        registerType(ViewType.NARROW_AD_SMALL, FacebookAdCard.class, R.layout.card_1104);
        registerType(ViewType.NARROW_AD_MEDIA, FacebookAdCard.class, R.layout.card_1105);
        // Both padding types inflate card_10003 but are bound by different card classes.
        registerType(ViewType.PREDICTION_PADDING_CARD, FullHeightCard.class, R.layout.card_10003);
        registerType(ViewType.MINIPLAYER_PADDING_CARD, MiniPlayerSpacerCard.class, R.layout.card_10003);
        registerType(ViewType.CONVERTED_CARD, ListCard.class, R.layout.card_list);
        registerType(ViewType.DROPSHADOW_CARD, GenericCard.class, R.layout.card_10006);
        registerType(ViewType.ACTIONBAND_EXP, ImageButtonCard.class, R.layout.card_11001);
    }

    /**
     * Check if the given view type is supported by the card system.
     *
     * @param viewType The type to check.
     * @return True if the view type is supported.
     */
    public static boolean isSupported(int viewType) {
        // SparseArray.get returns null for an absent key, so any id not registered above gives
        // false and logs the id. For example, ViewType.DUMMY (99999) has no entry and is reported
        // as unsupported.
        boolean ok = sRegister.get(viewType) != null;
        if (!ok) {
            Log.d("FLUX##########################################");
            Log.d("FLUX       ViewType not supported: " + viewType);
            Log.d("FLUX##########################################");
        }
        return ok;
    }

    /**
     * Get the registered card class.
     *
     * @param viewType The type to get the class for.
     * @return the card class registered for the type.
     *
     * @see #isSupported(int)
     */
    static Class getClass(int viewType) {
        // Precondition: isSupported(viewType) must be true, otherwise get returns null and reading
        // cls throws NullPointerException.
        return sRegister.get(viewType).cls;
    }

    /**
     * Get the layout resource for a card.
     *
     * @param viewType The type to get the resource for.
     * @return layout resource id.
     *
     * @see #isSupported(int)
     */
    public static int getLayoutResource(int viewType) {
        // Same precondition as getClass: an unregistered type makes this throw instead of
        // returning a default id.
        return sRegister.get(viewType).resourceId;
    }

    private static void registerType(int viewType, Class cls, int resourceId) {
        // SparseArray.put overwrites any existing entry for the same key, so the last registration
        // of a type wins.
        sRegister.put(viewType, new RegisterData(cls, resourceId));
    }

    /**
     * A bean class for containing the values from registration.
     */
    private static class RegisterData {

        /**
         * Card class for the type; kept raw and assigned once in the constructor.
         */
        private Class cls;
        /**
         * Layout resource id inflated for the type.
         */
        private int resourceId;

        RegisterData(Class cls, int resourceId) {
            this.cls = cls;
            this.resourceId = resourceId;
        }
    }

}
