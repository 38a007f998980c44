// Stand-in for Google Play services (not available here): thrown when Play services needs repair.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
