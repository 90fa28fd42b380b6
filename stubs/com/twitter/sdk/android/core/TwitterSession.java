// Stand-in for Twitter Kit, written for this project's build; not the real library.
package com.twitter.sdk.android.core;

/** A signed-in user's session. */
public class TwitterSession {

    private final TwitterAuthToken mAuthToken;

    /**
     * Keeps no user id or user name, which a Twitter Kit session also carries.
     */
    public TwitterSession(TwitterAuthToken authToken) {
        mAuthToken = authToken;
    }

    public TwitterAuthToken getAuthToken() {
        return mAuthToken;
    }
}
