// Stand-in for Twitter Kit, written for this project's build; not the real library.
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.TwitterAuthConfig;

import io.fabric.sdk.android.Kit;

/** The Twitter kit: it holds the app's keys for sign-in. */
public class Twitter extends Kit {

    private final TwitterAuthConfig mAuthConfig;

    public Twitter(TwitterAuthConfig authConfig) {
        mAuthConfig = authConfig;
    }

    public TwitterAuthConfig getAuthConfig() {
        return mAuthConfig;
    }
}
