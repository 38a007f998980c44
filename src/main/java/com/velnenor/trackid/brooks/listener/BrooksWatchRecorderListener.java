/*
 * Callbacks through which the recorder service reports recording start and stop, match outcomes,
 * errors, interruption and Google API connection to its client.
 */
package com.velnenor.trackid.brooks.listener;

public interface BrooksWatchRecorderListener {

    void onStartRecording();

    void onStopRecording();

    void onMatchReceived();

    void onNoMatchReceived();

    void onGeneralErrorReceived();

    void onServiceInterrupted();

    void onDisconnectedErrorReceived();

    void onNotInitializedReceived();

    void onNoNetworkReceived();

    void onGooglePlayApiConnected();
}
