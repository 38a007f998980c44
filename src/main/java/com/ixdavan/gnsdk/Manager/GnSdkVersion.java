/*
 * Holds the SDK version string in a public static field that code can change.
 */
package com.ixdavan.gnsdk.Manager;

public class GnSdkVersion {

    public static String version = "3.06.0";

}
