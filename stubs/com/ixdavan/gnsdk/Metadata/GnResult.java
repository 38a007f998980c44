// Stand-in for the recognition SDK's lookup result (SDK not available here): metadata holding the ACR matches of a lookup.
package com.ixdavan.gnsdk.Metadata;

import com.ixdavan.gnsdk.Manager.GnException;
import com.ixdavan.gnsdk.MetadataACR.GnAcrMatch;

public class GnResult extends GnMetadataObject {

    /** Key of the matches among the result's children. */
    public static final String KEY_ACR_MATCH = "gnsdk_ctx_acr_match!";

    public GnResult() {
        super();
    }

    public int getAcrMatchCount() {
        return gdoChildCount(KEY_ACR_MATCH);
    }

    /** @return the ordinal-th (from 1) match, null when there is none. */
    public GnAcrMatch getAcrMatch(int ordinal) throws GnException {
        GnMetadataObject match = gdoChildGet(KEY_ACR_MATCH, ordinal);
        return match != null ? new GnAcrMatch(match) : null;
    }
}
