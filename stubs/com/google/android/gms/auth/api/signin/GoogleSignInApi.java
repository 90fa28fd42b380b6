// Stand-in for Google Play services, written for this project's build; not the real library.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Sign-in as an Activity result: the host starts {@link #getSignInIntent} for a result, and the
 * screen that answers it (Play services on a phone; a test here) hands the account back as the
 * {@link #EXTRA_ID_TOKEN} string of the result Intent. No token means no account.
 */
public final class GoogleSignInApi {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.SIGN_IN";

    /** The signed-in account's id token, in the Intent that answers the sign-in Intent. */
    public static final String EXTRA_ID_TOKEN = "id_token";

    public GoogleSignInApi() {
    }

    public Intent getSignInIntent(GoogleApiClient client) {
        // The client is ignored; Play services builds its intent from the sign-in options the
        // client was set up with.
        return new Intent(ACTION_SIGN_IN).setPackage("com.google.android.gms");
    }

    /** Unsuccessful when {@code data} is null or holds no id token. */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String idToken = data == null ? null : data.getStringExtra(EXTRA_ID_TOKEN);
        return new GoogleSignInResult(TextUtils.isEmpty(idToken) ? null : new GoogleSignInAccount(idToken));
    }
}
