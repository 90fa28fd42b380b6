// Stand-in for Google Play services, written for this project's build; not the real library.
package com.google.android.gms.common;

/**
 * Why a client could not connect. The stand-in client never fails (sign-in goes through an
 * Activity result), so none is ever made.
 */
public final class ConnectionResult {

    private ConnectionResult() {
    }
}
