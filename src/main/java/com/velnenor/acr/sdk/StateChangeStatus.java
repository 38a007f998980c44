package com.velnenor.acr.sdk;

import com.velnenor.acr.sdk.api.AcrStatus;

/**
 * An {@link com.velnenor.acr.sdk.api.AcrStatus} that holds information about the current service state.
 * <p/>
 * For more information about service states please see {@link States}.
 */
public class StateChangeStatus extends SdkStatus {

    final private States mState;

    /**
     * Used to construct a state change status.
     *
     * @param state The current (new) service state
     */
    public StateChangeStatus(final States state) {
        // Same fixed type and placeholder message and value as SilenceStatus, but a different
        // code. The new state is carried in mState.
        super(AcrStatus.RECOGNITION_STATE_CHANGE, AcrStatus.STATUS_TYPE_STATE, "", -1);
        mState = state;
    }

    /**
     * @return The current (new)  service state
     */
    public States getState() {
        return mState;
    }
}
