// Stand-in for the recognition SDK's licence input modes (SDK not available here).
package com.ixdavan.gnsdk;

public enum GnLicenseInputMode {
    kLicenseInputModeString
}
