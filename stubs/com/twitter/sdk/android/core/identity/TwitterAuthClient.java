// Stand-in for Twitter Kit, written for this project's build; not the real library.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import io.fabric.sdk.android.Fabric;

/**
 * Sign-in through the Twitter app: {@link #authorize} starts it for a result with the app's
 * consumer key, and the host hands that result to {@link #onActivityResult}. An OK answer carries
 * the user's token and secret ({@link #EXTRA_TOKEN}, {@link #EXTRA_SECRET}) and is a success, as
 * given; any other answer is a failure.
 */
public class TwitterAuthClient {

    public static final String TWITTER_PACKAGE = "com.twitter.android";
    public static final String ACTION_AUTHORIZE = "com.twitter.android.AUTHORIZE";
    public static final String EXTRA_CONSUMER_KEY = "consumer_key";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_SECRET = "secret";

    private static final int REQUEST_CODE = 140;

    private Callback<TwitterSession> mCallback;

    public TwitterAuthClient() {
    }

    /** The Twitter kit must have been started with {@link Fabric#with}. */
    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        Twitter twitter = Fabric.getKit(Twitter.class);
        if (twitter == null) {
            throw new IllegalStateException("Start the Twitter kit with Fabric.with first");
        }
        mCallback = callback;
        Intent intent = new Intent(ACTION_AUTHORIZE)
                .setPackage(TWITTER_PACKAGE)
                .putExtra(EXTRA_CONSUMER_KEY, twitter.getAuthConfig().getConsumerKey());
        // Only the Twitter app is asked, so without it this throws ActivityNotFoundException,
        // while Twitter Kit falls back to a web sign-in.
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public int getRequestCode() {
        return REQUEST_CODE;
    }

    /** Answers the pending authorize call once; results for other requests are ignored. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || mCallback == null) {
            return;
        }
        Callback<TwitterSession> callback = mCallback;
        mCallback = null;
        if (resultCode == Activity.RESULT_OK && data != null) {
            TwitterAuthToken token = new TwitterAuthToken(data.getStringExtra(EXTRA_TOKEN),
                    data.getStringExtra(EXTRA_SECRET));
            callback.success(new Result<>(new TwitterSession(token)));
        } else {
            callback.failure(new TwitterException("Twitter sign-in failed or was cancelled"));
        }
    }
}
