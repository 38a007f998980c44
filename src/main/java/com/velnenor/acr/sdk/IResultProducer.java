package com.velnenor.acr.sdk;

import com.velnenor.acr.sdk.api.AcrStatus;
import com.velnenor.acr.sdk.api.TrackingResult;

/**
 * The Interface IResultProducer is used when a resultProducer, typically a recognizer should be able to reports it's Results.
 */
public interface IResultProducer {

    /**
     * Used to report if the state of the recognizer or similar object has changed.
     *
     * @param acrStatus the recognizer state.
     */
    void sendStatus(AcrStatus acrStatus);

    /**
     * Used to report any results from the recognizer or similar object that implements it.
     *
     * @param result the result
     */
    void sendResult(TrackingResult result);

}
