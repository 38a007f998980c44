// Stand-in for the recognition SDK's custom data interface of a local fingerprint (SDK not available here).
package com.ixdavan.gnsdk.MetadataACR;

public interface IGnCustomData {
}
