/*
 * Forwards option settings to a native EPG options object. Changes go straight to native state,
 * and no Java fields hold option values. When the object comes from GnEpg.options, this wrapper
 * does not own it, so delete only clears swigCPtr.
 */
package com.ixdavan.gnsdk;

public class GnEpgOptions {
	private transient long swigCPtr;
	protected transient boolean swigCMemOwn;

	protected GnEpgOptions(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	protected static long getCPtr(GnEpgOptions obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	protected void finalize() {
		delete();
	}

	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				gnsdk_javaJNI.delete_GnEpgOptions(swigCPtr);
			}
			swigCPtr = 0;
		}
	}
	
	/**
	 * lookup is passed as its swigValue integer, and enable switches that kind of lookup data on
	 * or off.
	 */
	public void lookupData(GnLookupData lookup, boolean enable) throws GnException {
		gnsdk_javaJNI.GnEpgOptions_lookupData(swigCPtr, this, lookup.swigValue(), enable);
	}

	/**
	 * The no-argument overload below returns the interface name from native code.
	 */
	public void networkInterface(String network_interface_name) throws GnException {
		gnsdk_javaJNI.GnEpgOptions_networkInterface__SWIG_0(swigCPtr, this, network_interface_name);
	}

	public String networkInterface() throws GnException {
		return gnsdk_javaJNI.GnEpgOptions_networkInterface__SWIG_1(swigCPtr, this);
	}

	public void custom(String name, String value) throws GnException {
		gnsdk_javaJNI.GnEpgOptions_custom(swigCPtr, this, name, value);
	}

}
