// Stand-in for the recognition SDK's video work interface (SDK not available here).
package com.ixdavan.gnsdk.MetadataVideo;

public interface IGnVideoWork {
}
