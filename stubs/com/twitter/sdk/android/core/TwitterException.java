// Stand-in for Twitter Kit, written for this project's build; not the real library.
package com.twitter.sdk.android.core;

/** A Twitter request failed or was cancelled. */
public class TwitterException extends RuntimeException {

    public TwitterException(String message) {
        super(message);
    }
}
