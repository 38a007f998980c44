// Stand-in for the recognition SDK's fingerprint types (SDK not available here).
package com.ixdavan.gnsdk;

public enum GnFingerprintType {
    kFingerprintTypeStream6
}
