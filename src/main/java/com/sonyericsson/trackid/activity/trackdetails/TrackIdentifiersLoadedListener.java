package com.sonyericsson.trackid.activity.trackdetails;

import com.velnenor.trackidcommon.models.Identifier;

import java.util.List;

/**
 * Callback of the result of the identifier search
 */
public interface TrackIdentifiersLoadedListener {

    /**
     * Method that will be called when the identifiers have been loaded.
     *
     * @param identifiers List of identifiers
     */
    void onIdentifiersLoaded(List<Identifier> identifiers);
}
