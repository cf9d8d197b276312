/*
 * Stand-in for Twitter Kit's com.twitter.sdk.android.core.Callback, which can't be had: the
 * receiver of an asynchronous result, called on the main thread.
 */
package com.twitter.sdk.android.core;

public abstract class Callback<T> {

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
