// Stand-in for Twitter Kit, written for this project's build; not the real library.
package com.twitter.sdk.android.core;

/** The user's OAuth token and secret. */
public class TwitterAuthToken {

    public final String token;
    public final String secret;

    public TwitterAuthToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }
}
