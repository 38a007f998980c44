/*
 * Entry point for electronic program guide lookups, held as a native object created for a GnUser.
 * The find methods query TV providers, channels and programs, and each returns a response wrapper
 * that owns its native result. options, tvChannelsQuery and tvAiringsQuery return wrappers that do
 * not own their native objects, for settings and multi-step queries on this object. The status
 * handler and its proxy are kept in fields, so they stay referenced from Java for as long as this
 * object is.
 */
package com.ixdavan.gnsdk;

public class GnEpg extends GnObject {
	private transient long swigCPtr;
	private IGnStatusEventsProxyU eventHandlerProxy = null;
	private IGnStatusEvents pEventHandler = null;
	
	/**
	 * The superclass receives the upcast pointer for GnObject calls. swigCPtr keeps the derived
	 * pointer that every GnEpg native call uses.
	 */
	protected GnEpg(long cPtr, boolean cMemoryOwn) {
		super(gnsdk_javaJNI.GnEpg_SWIGUpcast(cPtr), cMemoryOwn);
		swigCPtr = cPtr;
	}

	protected static long getCPtr(GnEpg obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	protected void finalize() {
		delete();
	}

	/**
	 * swigCMemOwn is inherited. super.delete() runs even when swigCPtr was already zero, so the
	 * GnObject part is released on every call.
	 */
	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				gnsdk_javaJNI.delete_GnEpg(swigCPtr);
			}
			swigCPtr = 0;
		}
		super.delete();
	}

	/**
	 * Starts with pointer 0 and sets swigCPtr only after the native constructor returns. The proxy
	 * is built first because its pointer is passed to native code.
	 */
	public GnEpg(GnUser user, IGnStatusEvents eventHandler) throws GnException {
		this(0, true);
		eventHandlerProxy = new IGnStatusEventsProxyU(eventHandler);
		pEventHandler = eventHandler;
		swigCPtr = gnsdk_javaJNI.new_GnEpg__SWIG_0(GnUser.getCPtr(user), user, IGnStatusEventsProxyL.getCPtr(eventHandlerProxy), eventHandlerProxy);
	}

	/**
	 * No handler reaches native code, and pEventHandler stays null, so eventHandler() returns null
	 * for objects built this way.
	 */
	public GnEpg(GnUser user) throws GnException {
		this(0, true);
		eventHandlerProxy = new IGnStatusEventsProxyU(pEventHandler);
		pEventHandler = pEventHandler;
		swigCPtr = gnsdk_javaJNI.new_GnEpg__SWIG_1(GnUser.getCPtr(user), user);
	}

	public static String version() {
		return gnsdk_javaJNI.GnEpg_version();
	}

	public static String buildDate() {
		return gnsdk_javaJNI.GnEpg_buildDate();
	}

	/**
	 * The returned wrapper does not own its native object, so deleting it leaves the options
	 * inside this GnEpg untouched.
	 */
	public GnEpgOptions options() {
		return new GnEpgOptions(gnsdk_javaJNI.GnEpg_options(swigCPtr, this), false);
	}

	/**
	 * countryCode is passed to native code as its swigValue integer.
	 */
	public GnResponseEpgTvProvider findTvProvider(String postalCode, GnEpgPostalCodeCountry countryCode) throws GnException {
		return new GnResponseEpgTvProvider(gnsdk_javaJNI.GnEpg_findTvProvider(swigCPtr, this, postalCode, countryCode.swigValue()), true);
	}

	public GnResponseEpgChannels findTvChannels(GnDataObject tvProvider) throws GnException {
		return new GnResponseEpgChannels(gnsdk_javaJNI.GnEpg_findTvChannels__SWIG_0(swigCPtr, this, GnDataObject.getCPtr(tvProvider), tvProvider), true);
	}

	public GnResponseEpgChannels findTvChannels(GnTVChannel tvChannel) throws GnException {
		return new GnResponseEpgChannels(gnsdk_javaJNI.GnEpg_findTvChannels__SWIG_1(swigCPtr, this, GnTVChannel.getCPtr(tvChannel), tvChannel), true);
	}

	public GnResponseEpgChannels findTvChannels(GnTVProvider tvProvider) throws GnException {
		return new GnResponseEpgChannels(gnsdk_javaJNI.GnEpg_findTvChannels__SWIG_2(swigCPtr, this, GnTVProvider.getCPtr(tvProvider), tvProvider), true);
	}

	/**
	 * Returned without ownership. Add DVB triplets on it, then call its findTvChannels.
	 */
	public GnEpgTvChannelsQuery tvChannelsQuery() {
		return new GnEpgTvChannelsQuery(gnsdk_javaJNI.GnEpg_tvChannelsQuery(swigCPtr, this), false);
	}

	public GnResponseEpgProgram findTvPrograms(GnDataObject tvOrbitalObject) throws GnException {
		return new GnResponseEpgProgram(gnsdk_javaJNI.GnEpg_findTvPrograms__SWIG_0(swigCPtr, this, GnDataObject.getCPtr(tvOrbitalObject), tvOrbitalObject), true);
	}

	public GnResponseEpgProgram findTvPrograms(GnTVProgram tvProgram) throws GnException {
		return new GnResponseEpgProgram(gnsdk_javaJNI.GnEpg_findTvPrograms__SWIG_1(swigCPtr, this, GnTVProgram.getCPtr(tvProgram), tvProgram), true);
	}

	public GnEpgTvAiringsQuery tvAiringsQuery() {
		return new GnEpgTvAiringsQuery(gnsdk_javaJNI.GnEpg_tvAiringsQuery(swigCPtr, this), false);
	}
	
	public IGnStatusEvents eventHandler() {
		return pEventHandler;
	}
	
	/**
	 * The flag is stored natively, and isCancelled reads it back from native code, not from a Java
	 * field.
	 */
	public void setCancel(boolean flag) {
		gnsdk_javaJNI.GnEpg_setCancel(swigCPtr, this, flag);
	}
	
	public boolean isCancelled() {
		return gnsdk_javaJNI.GnEpg_isCancelled(swigCPtr, this);
	}
	
}
