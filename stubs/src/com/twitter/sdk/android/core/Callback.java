/* Stand-in for the X (Twitter) kit's Callback. */
package com.twitter.sdk.android.core;

public abstract class Callback<T> {
    public abstract void success(T result);

    public abstract void failure(TwitterException exception);
}
