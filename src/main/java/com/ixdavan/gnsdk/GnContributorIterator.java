/*
 * Wraps a native contributor iterator through the raw pointer swigCPtr, and each method passes
 * that pointer plus this to gnsdk_javaJNI. delete frees the native object only when this wrapper
 * owns it. next returns a GnContributor that owns its native object, while __ref__ returns one
 * that does not.
 */
package com.ixdavan.gnsdk;

public class GnContributorIterator {
	private transient long swigCPtr;
	protected transient boolean swigCMemOwn;

	protected GnContributorIterator(long cPtr, boolean cMemoryOwn) {
		swigCMemOwn = cMemoryOwn;
		swigCPtr = cPtr;
	}

	protected static long getCPtr(GnContributorIterator obj) {
		return (obj == null) ? 0 : obj.swigCPtr;
	}

	protected void finalize() {
		delete();
	}

	/**
	 * Zeroing swigCPtr makes later calls, including the one from finalize, do nothing. Clearing
	 * swigCMemOwn before the native delete stops the object being freed twice.
	 */
	public synchronized void delete() {
		if (swigCPtr != 0) {
			if (swigCMemOwn) {
				swigCMemOwn = false;
				gnsdk_javaJNI.delete_GnContributorIterator(swigCPtr);
			}
			swigCPtr = 0;
		}
	}

	public GnContributor __ref__() throws GnException {
		return new GnContributor(gnsdk_javaJNI.GnContributorIterator___ref__(swigCPtr, this), false);
	}

	public GnContributor next() throws GnException {
		return new GnContributor(gnsdk_javaJNI.GnContributorIterator_next(swigCPtr, this), true);
	}

	public boolean hasNext() {
		return gnsdk_javaJNI.GnContributorIterator_hasNext(swigCPtr, this);
	}

	/**
	 * getCPtr turns a null rhs into pointer 0 before the native call.
	 */
	public long distance(GnContributorIterator rhs) {
		return gnsdk_javaJNI.GnContributorIterator_distance(swigCPtr, this, GnContributorIterator.getCPtr(rhs), rhs);
	}

	/**
	 * This wrapper owns the new native iterator over source, which starts at position idx.
	 */
	public GnContributorIterator(GnContributorProvider source, long idx) {
		this(gnsdk_javaJNI.new_GnContributorIterator(GnContributorProvider.getCPtr(source), source, idx), true);
	}

}
