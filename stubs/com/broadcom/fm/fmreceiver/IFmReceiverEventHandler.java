// Stand-in for the Broadcom FM radio API (not available here): receiver events.
package com.broadcom.fm.fmreceiver;

public interface IFmReceiverEventHandler {
    void onStatusEvent(int frequency, int rssi, int pi, boolean radioIsOn, int rdsProgType,
            String rdsProgServ, String rdsRadioText, String rdsProgTypeNam, boolean isStereo);

    void onWorldRegionEvent(int worldRegion);

    void onVolumeEvent(int volumeInDb, int volumeLevel);

    void onSeekCompleteEvent(int seekFreq, int status, int rssi, boolean isStereoStatus);

    void onRdsModeEvent(int rdsMode, int rdsStatus);

    void onRdsDataEvent(int rdsEvent, int status, String data);

    void onLiveAudioQualityEvent(int cqi, int multipath);

    void onEstimateNoiseFloorLevelEvent(int noiseFloorLevel);

    void onAudioPathEvent(int enables);

    void onAudioModeEvent(int mono);
}
