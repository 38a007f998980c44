/*
 * Builds a native TV airings query one setting per call: channels, an airing start and end time, a
 * result range and a program title. findTvAirings then runs the query and returns a response that
 * owns its native result. All settings live in native state, not in Java fields. When the object
 * comes from GnEpg.tvAiringsQuery, this wrapper does not own it.
 */
package com.ixdavan.gnsdk;

public class GnEpgTvAiringsQuery {
	private transient long swigCPtr;
	protected transient boolean swigCMemOwn;

	protected GnEpgTvAiringsQuery(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	protected static long getCPtr(GnEpgTvAiringsQuery obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	protected void finalize() {
		delete();
	}

	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				gnsdk_javaJNI.delete_GnEpgTvAiringsQuery(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	/**
	 * externalTVChannelID is forwarded together with the channel pointer.
	 */
	public void addTvChannel(GnTVChannel tvChannel, String externalTVChannelID) throws GnException {
		gnsdk_javaJNI.GnEpgTvAiringsQuery_addTvChannel(swigCPtr, this, GnTVChannel.getCPtr(tvChannel), tvChannel, externalTVChannelID);
	}

	/**
	 * Each date and time part goes to native code as a separate value, with no range check on the
	 * Java side.
	 */
	public void setAiringStartTime(long year, long month, long day, long hour, long minute) throws GnException {
		gnsdk_javaJNI.GnEpgTvAiringsQuery_setAiringStartTime(swigCPtr, this, year, month, day, hour, minute);
	}

	public void setAiringEndTime(long year, long month, long day, long hour, long minute) throws GnException {
		gnsdk_javaJNI.GnEpgTvAiringsQuery_setAiringEndTime(swigCPtr, this, year, month, day, hour, minute);
	}

	/**
	 * Start and size are forwarded unchanged. No Java-side check is made for zero or negative
	 * values.
	 */
	public void setRangeStart(long rangeStart) throws GnException {
		gnsdk_javaJNI.GnEpgTvAiringsQuery_setRangeStart(swigCPtr, this, rangeStart);
	}

	public void setRangeSize(long rangeSize) throws GnException {
		gnsdk_javaJNI.GnEpgTvAiringsQuery_setRangeSize(swigCPtr, this, rangeSize);
	}

	public void setProgramTitle(String mediumTitle) throws GnException {
		gnsdk_javaJNI.GnEpgTvAiringsQuery_setProgramTitle(swigCPtr, this, mediumTitle);
	}

	/**
	 * Call after the setters. The returned response owns its native result and frees it in its own
	 * delete.
	 */
	public GnResponseEpgTvAirings findTvAirings() throws GnException {
		return new GnResponseEpgTvAirings(gnsdk_javaJNI.GnEpgTvAiringsQuery_findTvAirings(swigCPtr, this), true);
	}

}
