// Stand-in for Google Play services, written for this project's build; not the real library.
package com.google.android.gms.auth.api.signin;

/** The outcome of a sign-in: successful when it carries an account. */
public final class GoogleSignInResult {

    private final GoogleSignInAccount mAccount;

    GoogleSignInResult(GoogleSignInAccount account) {
        mAccount = account;
    }

    public boolean isSuccess() {
        // Success here means only a non-null account, where Play services judges success by the
        // result's Status.
        return mAccount != null;
    }

    /** Null when the sign-in did not succeed. */
    public GoogleSignInAccount getSignInAccount() {
        return mAccount;
    }
}
