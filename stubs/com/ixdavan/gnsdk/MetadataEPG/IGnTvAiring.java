// Stand-in for the recognition SDK's TV airing interface (SDK not available here).
package com.ixdavan.gnsdk.MetadataEPG;

public interface IGnTvAiring {
}
