// Stand-in for the recognition SDK's video title (SDK not available here): a view of its metadata with the text to display.
package com.ixdavan.gnsdk.MetadataVideo;

import com.ixdavan.gnsdk.Manager.GnException;
import com.ixdavan.gnsdk.Metadata.GnMetadataObject;

public class GnVideoTitle extends GnMetadataObject {

    /** Key of the text to display among the title's values. */
    public static final String KEY_DISPLAY = "gnsdk_val_display";

    public GnVideoTitle(GnMetadataObject metadata) throws GnException {
        super(metadata);
    }

    public String getDisplay() throws GnException {
        return gdoValueGet(KEY_DISPLAY, 1);
    }
}
