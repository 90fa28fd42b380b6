// Stand-in for Google Play services, written for this project's build; not the real library.
package com.google.android.gms.common;

/** Play services needs an update or repair by the user. */
public final class GooglePlayServicesRepairableException extends Exception {
}
