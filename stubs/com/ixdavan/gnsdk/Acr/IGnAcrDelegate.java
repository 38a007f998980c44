// Stand-in for the recognition SDK's ACR callback interface (SDK not available here).
package com.ixdavan.gnsdk.Acr;

import com.ixdavan.gnsdk.Metadata.GnResult;

public interface IGnAcrDelegate {

    void acrResultReady(GnResult result);

    void acrStatusReady(GnAcrStatus status);
}
