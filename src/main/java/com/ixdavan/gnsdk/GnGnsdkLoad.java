/*
 * Loads the native marshalling library. On UnsatisfiedLinkError it writes two JNI-tagged log lines
 * and returns without throwing.
 */
package com.ixdavan.gnsdk;

import android.util.Log;

public class GnGnsdkLoad {
	static void load() {
		try {
			System.loadLibrary("gnsdk_java_marshal.2.4.2");
		} catch (UnsatisfiedLinkError e) {
			Log.e("JNI", "WARNING: Could not load libgnsdk_java_marshal.2.4.2.so");
			Log.e("JNI", e.getMessage());
		}
	}
}
