/*
 * String keys for stored values that are addressed by literal name rather than by a Feature
 * constant; the string is the stored key, so editing one loses the value kept under the old
 * string.
 */
package com.velnenor.trackidcommon.util;

/**
 * Legacy preference keys, collected in one class.
 */
public final class SettingsLegacy {
    public final class Key {
        public static final String GOOGLE_LOGIN_STATUS = "google-login-status";
        public static final String FACEBOOK_LOGIN_STATUS = "facebook-login-status";
        /**
         * The stored key "client-auth2-token" differs in wording from the constant name.
         */
        public static final String AUTHENTICATION_TOKEN = "client-auth2-token";
        public static final String ACCOUNT_USER_NAME = "account-user-name";
        public static final String COUNTRY_CODE = "country-code";
        public static final String USER_BEEN_WELCOMED = "user-been-welcomed";
        public static final String LIVE_FEED_ITEM_DISMISSED = "live-feed-item-dismissed";
        public static final String STREAMING_PROVIDER_TILE_DISMISSED
                = "streaming-provider-tile-dismissed";
    }
}
