// Stand-in for the old account SDK (not available here): which generation of the account app the device has.
package com.sony.snei.np.android.account.oauth;

public enum InstallationStatus {
    NOT_INSTALLED,
    INSTALLED_2,
    INSTALLED_3
}
