// Stand-in for Twitter Kit, written for this project's build; not the real library.
package com.twitter.sdk.android.core;

/** A successful outcome and what it produced. */
public class Result<T> {

    public final T data;

    /**
     * Takes only the data, where Twitter Kit's Result also carries the HTTP response.
     */
    public Result(T data) {
        this.data = data;
    }
}
