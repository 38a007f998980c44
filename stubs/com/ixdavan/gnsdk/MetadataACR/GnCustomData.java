// Stand-in for the recognition SDK's custom data of a local fingerprint (SDK not available here): a view of its metadata.
package com.ixdavan.gnsdk.MetadataACR;

import com.ixdavan.gnsdk.Manager.GnException;
import com.ixdavan.gnsdk.Metadata.GnMetadataObject;

public class GnCustomData extends GnMetadataObject implements IGnCustomData {

    public GnCustomData(GnMetadataObject metadata) throws GnException {
        super(metadata);
    }
}
