// Stand-in for Google Play services, written for this project's build; not the real library.
package com.google.android.gms.auth.api.signin;

/** The signed-in account, as far as the app reads it. */
public final class GoogleSignInAccount {

    private final String mIdToken;

    GoogleSignInAccount(String idToken) {
        mIdToken = idToken;
    }

    public String getIdToken() {
        return mIdToken;
    }
}
