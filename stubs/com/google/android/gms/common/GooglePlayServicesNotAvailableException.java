// Stand-in for Google Play services, written for this project's build; not the real library.
package com.google.android.gms.common;

/** Play services is missing on this device. */
public final class GooglePlayServicesNotAvailableException extends Exception {

    /**
     * Takes no error code, unlike the Play services exception, which is built with one and exposes
     * it as errorCode.
     */
    public GooglePlayServicesNotAvailableException() {
        super("Google Play services is not available on this device");
    }
}
