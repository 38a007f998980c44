// Stand-in for the recognition SDK's (manager API) types (SDK not available here).
package com.ixdavan.gnsdk.Metadata;

public class GnTypes {

    private GnTypes() {
    }

    public enum GnUserRegisterMode {
        Online
    }
}
