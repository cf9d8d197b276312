/*
 * Stand-in for Twitter Kit's com.twitter.sdk.android.core.TwitterException, which can't be had:
 * the error of a failed call.
 */
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {

    public TwitterException(String message, Throwable cause) {
        super(message, cause);
    }
}
