/*
 * Wraps one automatic content recognition match as a metadata object and reads its values and
 * child objects from the parent data it is built on. Scalar getters pass a fixed key, such as
 * gnsdk_val_match_pos_ms, to the inherited gdoValueGet and return the string unchanged. Child
 * getters look up a context key with gdoChildGet and wrap any object found as a video title, video
 * work, TV airing or custom data view. If no child is found, they return null. Every getter can
 * throw GnException from its lookup.
 */
package com.ixdavan.gnsdk.MetadataACR;

import com.ixdavan.gnsdk.Manager.GnException;
import com.ixdavan.gnsdk.Metadata.GnMetadataObject;
import com.ixdavan.gnsdk.MetadataEPG.GnTvAiring;
import com.ixdavan.gnsdk.MetadataEPG.IGnTvAiring;
import com.ixdavan.gnsdk.MetadataVideo.GnVideoTitle;
import com.ixdavan.gnsdk.MetadataVideo.GnVideoWork;
import com.ixdavan.gnsdk.MetadataVideo.IGnVideoWork;

public class GnAcrMatch extends GnMetadataObject implements IGnAcrMatch {

    /**
     * Constructor
     *
     * @param gnMetadata The parent metadata object providing the ACR results.
     */
    public GnAcrMatch(GnMetadataObject gnMetadata) throws GnException {
        super(gnMetadata);
    }

    @Override
    public String getActualPosition() throws GnException {
        // Reads the match position key, which is separate from the current position key that
        // getAdjustedPosition reads.
        return gdoValueGet("gnsdk_val_match_pos_ms", 1);
    }

    @Override
    public String getAdjustedPosition() throws GnException {
        return gdoValueGet("gnsdk_val_current_pos_ms", 1);
    }

    @Override
    public GnVideoTitle getTitle() throws GnException {

        // Title and subtitle share the gnsdk_ctx_title key prefix but use different suffixes, so
        // both are wrapped as GnVideoTitle.
        GnMetadataObject gnMetadataObject = gdoChildGet("gnsdk_ctx_title!off", 1);
        return gnMetadataObject != null ? new GnVideoTitle(gnMetadataObject) : null;
    }

    @Override
    public GnVideoTitle getSubTitle() throws GnException {

        GnMetadataObject gnMetadataObject = gdoChildGet("gnsdk_ctx_title!subtitle", 1);
        return gnMetadataObject != null ? new GnVideoTitle(gnMetadataObject) : null;
    }

    @Override
    public IGnVideoWork getAvWork() throws GnException {

        // The null check means callers get null, not an empty wrapper, when the match has no such
        // child.
        GnMetadataObject gnMetadataObject = gdoChildGet("gnsdk_ctx_video_work!", 1);
        return gnMetadataObject != null ? new GnVideoWork(gnMetadataObject) : null;
    }

    @Override
    public IGnTvAiring getTvAiring() throws GnException {

        GnMetadataObject gnMetadataObject = gdoChildGet("gnsdk_ctx_tvairing!", 1);
        return gnMetadataObject != null ? new GnTvAiring(gnMetadataObject) : null;
    }

    @Override
    public IGnCustomData getCustomData() throws GnException {

        GnMetadataObject gnMetadataObject = gdoChildGet("gnsdk_ctx_fplocal_custom_data!", 1);
        return gnMetadataObject != null ? new GnCustomData(gnMetadataObject) : null;
    }

    @Override
    public String getFingerprintCreationDate() throws GnException {
        // Returns the creation date string exactly as stored, without parsing it.
        return gdoValueGet("gnsdk_val_fp_creation_date", 1);
    }
}
