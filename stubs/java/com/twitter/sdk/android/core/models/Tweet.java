/*
 * Stand-in for Twitter Kit's com.twitter.sdk.android.core.models.Tweet, which can't be had: the
 * fields of a tweet that the app reads, parsed by Gson from Twitter's JSON.
 */
package com.twitter.sdk.android.core.models;

import com.google.gson.annotations.SerializedName;

public class Tweet {

    public long id;

    /** full_text with tweet_mode=extended, text otherwise. */
    @SerializedName(value = "full_text", alternate = "text")
    public String text;

    public User user;

    @SerializedName("extended_entities")
    public TweetEntities extendedEntities;
}
