// Stand-in for the recognition SDK's video work (SDK not available here): a view of its metadata.
package com.ixdavan.gnsdk.MetadataVideo;

import com.ixdavan.gnsdk.Manager.GnException;
import com.ixdavan.gnsdk.Metadata.GnMetadataObject;

public class GnVideoWork extends GnMetadataObject implements IGnVideoWork {

    public GnVideoWork(GnMetadataObject metadata) throws GnException {
        super(metadata);
    }
}
