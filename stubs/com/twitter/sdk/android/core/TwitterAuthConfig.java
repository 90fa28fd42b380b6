// Stand-in for Twitter Kit, written for this project's build; not the real library.
package com.twitter.sdk.android.core;

/**
 * The app's Twitter consumer key and secret. Only the key leaves the app: it tells the Twitter
 * app who asks to sign in.
 */
public class TwitterAuthConfig {

    private final String mConsumerKey;

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        // The secret is dropped, while Twitter Kit keeps it and returns it from getConsumerSecret.
        mConsumerKey = consumerKey;
    }

    public String getConsumerKey() {
        return mConsumerKey;
    }
}
