/*
 * Wraps a native custom data record as a GnDataObject subtype that exposes its ID, its byte
 * contents and their size. Instances come from the default constructor, the copy constructor or
 * from(), which converts a generic GnDataObject in native code. Each of these makes a wrapper that
 * owns its native object.
 */
package com.ixdavan.gnsdk;

public class GnFpLocalCustomData extends GnDataObject {
	private transient long swigCPtr;

	/**
	 * swigCPtr keeps the derived pointer, while the superclass holds the upcast pointer used for
	 * GnDataObject calls.
	 */
	protected GnFpLocalCustomData(long cPtr, boolean cMemoryOwn) {
		super(gnsdk_javaJNI.GnFpLocalCustomData_SWIGUpcast(cPtr), cMemoryOwn);
		swigCPtr = cPtr;
	}

	protected static long getCPtr(GnFpLocalCustomData obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	protected void finalize() {
		delete();
	}

	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				gnsdk_javaJNI.delete_GnFpLocalCustomData(swigCPtr);
			}
			swigCPtr = 0;
		}
		super.delete();
	}

	public static String gnType() {
		return gnsdk_javaJNI.GnFpLocalCustomData_gnType();
	}

	/**
	 * The returned wrapper owns its new native object, and dobj keeps its own pointer and
	 * ownership.
	 */
	public static GnFpLocalCustomData from(GnDataObject dobj) throws GnException {
		return new GnFpLocalCustomData(gnsdk_javaJNI.GnFpLocalCustomData_from(GnDataObject.getCPtr(dobj), dobj), true);
	}

	public GnFpLocalCustomData() {
		this(gnsdk_javaJNI.new_GnFpLocalCustomData__SWIG_0(), true);
	}

	/**
	 * getCPtr turns a null dobj into pointer 0 before the native copy.
	 */
	public GnFpLocalCustomData(GnFpLocalCustomData dobj) {
		this(gnsdk_javaJNI.new_GnFpLocalCustomData__SWIG_1(GnFpLocalCustomData.getCPtr(dobj), dobj), true);
	}

	public String dataID() {
		return gnsdk_javaJNI.GnFpLocalCustomData_dataID(swigCPtr, this);
	}

	/**
	 * The bytes arrive from native code as a Java array. dataSize is a separate native call.
	 */
	public byte[] data() throws GnException {
		return gnsdk_javaJNI.GnFpLocalCustomData_data(swigCPtr, this);
	}

	public long dataSize() throws GnException {
		return gnsdk_javaJNI.GnFpLocalCustomData_dataSize(swigCPtr, this);
	}

}
