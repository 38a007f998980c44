// Stand-in for the recognition SDK's ACR match interface (SDK not available here).
package com.ixdavan.gnsdk.MetadataACR;

import com.ixdavan.gnsdk.Manager.GnException;
import com.ixdavan.gnsdk.MetadataEPG.IGnTvAiring;
import com.ixdavan.gnsdk.MetadataVideo.GnVideoTitle;
import com.ixdavan.gnsdk.MetadataVideo.IGnVideoWork;

public interface IGnAcrMatch {

    String getActualPosition() throws GnException;

    String getAdjustedPosition() throws GnException;

    GnVideoTitle getTitle() throws GnException;

    GnVideoTitle getSubTitle() throws GnException;

    IGnVideoWork getAvWork() throws GnException;

    IGnTvAiring getTvAiring() throws GnException;

    IGnCustomData getCustomData() throws GnException;

    String getFingerprintCreationDate() throws GnException;
}
