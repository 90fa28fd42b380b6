// Stand-in for Google Play services, written for this project's build; not the real library.
package com.google.android.gms.auth.api.signin;

/**
 * What a sign-in asks for. The id token comes from whatever answers the sign-in Intent (see
 * {@link GoogleSignInApi}), so the options are taken and not kept.
 */
public final class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    private GoogleSignInOptions() {
    }

    public static final class Builder {

        public Builder(GoogleSignInOptions options) {
        }

        public Builder requestIdToken(String serverClientId) {
            // Dropped here; Play services issues the id token for this client id.
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
