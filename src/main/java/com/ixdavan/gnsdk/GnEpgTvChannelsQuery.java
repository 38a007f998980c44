/*
 * Collects DVB triplets into a native channel query and runs it. addDvbTriplet calls come first,
 * then findTvChannels returns a GnResponseEpgChannels that owns its native result.
 */
package com.ixdavan.gnsdk;

public class GnEpgTvChannelsQuery {
	private transient long swigCPtr;
	protected transient boolean swigCMemOwn;

	protected GnEpgTvChannelsQuery(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	protected static long getCPtr(GnEpgTvChannelsQuery obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	protected void finalize() {
		delete();
	}

	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				gnsdk_javaJNI.delete_GnEpgTvChannelsQuery(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	/**
	 * Both strings are forwarded unchanged, with no Java-side format check on dvbTriplet.
	 */
	public void addDvbTriplet(String dvbTriplet, String externalTVChannelID) throws GnException {
		gnsdk_javaJNI.GnEpgTvChannelsQuery_addDvbTriplet(swigCPtr, this, dvbTriplet, externalTVChannelID);
	}

	public GnResponseEpgChannels findTvChannels() throws GnException {
		return new GnResponseEpgChannels(gnsdk_javaJNI.GnEpgTvChannelsQuery_findTvChannels(swigCPtr, this), true);
	}

}
