package com.velnenor.acr.sdk;

import com.velnenor.acr.sdk.api.AcrStatus;

/**
 * The Class InitialStateStatus is a status that carries an initial state.
 *
 */
public class InitialStateStatus extends SdkStatus {

    final private States state;

    /**
     * Instantiates a new initial state status.
     *
     * @param state the state
     */
    public InitialStateStatus(States state) {
        // Every instance passes the same fixed values to SdkStatus; only the carried state
        // differs.
        super(AcrStatus.RECOGNITION_INITIAL_STATE, AcrStatus.STATUS_TYPE_STATE, "", -1.0);
        this.state = state;
    }

    /**
     * Gets the state used for initialization.
     *
     * @return the state
     */
    public States getState() {
        return state;
    }

}
