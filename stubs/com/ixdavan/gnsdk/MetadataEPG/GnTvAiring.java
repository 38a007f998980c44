// Stand-in for the recognition SDK's TV airing (SDK not available here): a view of its metadata.
package com.ixdavan.gnsdk.MetadataEPG;

import com.ixdavan.gnsdk.Manager.GnException;
import com.ixdavan.gnsdk.Metadata.GnMetadataObject;

public class GnTvAiring extends GnMetadataObject implements IGnTvAiring {

    public GnTvAiring(GnMetadataObject metadata) throws GnException {
        super(metadata);
    }
}
