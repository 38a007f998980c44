// Stand-in for the recognition SDK's (manager API) user (SDK not available here): a client id, tag and user id, serialized as text.
package com.ixdavan.gnsdk.Manager;

import com.ixdavan.gnsdk.Metadata.GnTypes;

import java.util.UUID;

/**
 * Keeps a client's id, tag, app version and user id. Nothing is registered with a service: the
 * user id is a random UUID made here, and the serialized form is plain newline-separated text.
 */
public class GnUser {

    private static final String PREFIX = "GnUser1";
    private static final String SEPARATOR = "\n";

    private final String mClientId;
    private final String mClientTag;
    private final String mAppVersion;
    private final String mUserId;

    /** Registers a new user for the client. */
    public GnUser(GnTypes.GnUserRegisterMode mode, String clientId, String clientTag,
            String appVersion) throws GnException {
        if (mode == null || clientId == null || clientId.isEmpty() || clientTag == null
                || clientTag.isEmpty()) {
            throw new GnException("No register mode, client ID or tag.");
        }
        mClientId = clientId;
        mClientTag = clientTag;
        mAppVersion = appVersion != null ? appVersion : "";
        mUserId = UUID.randomUUID().toString();
    }

    /** A user serialized before by getSerializedUser. */
    public GnUser(String serializedUser) throws GnException {
        String[] parts = serializedUser != null ? serializedUser.split(SEPARATOR, -1) : new String[0];
        if (parts.length != 5 || !PREFIX.equals(parts[0]) || parts[1].isEmpty()
                || parts[2].isEmpty() || parts[4].isEmpty()) {
            throw new GnException("Not a serialized user.");
        }
        mClientId = parts[1];
        mClientTag = parts[2];
        mAppVersion = parts[3];
        mUserId = parts[4];
    }

    public String getSerializedUser() {
        return PREFIX + SEPARATOR + mClientId + SEPARATOR + mClientTag + SEPARATOR + mAppVersion
                + SEPARATOR + mUserId;
    }

    public String getClientId() {
        return mClientId;
    }

    public String getClientTag() {
        return mClientTag;
    }

    public String getAppVersion() {
        return mAppVersion;
    }
}
