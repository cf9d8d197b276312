/*
 * Stand-in for Twitter Kit's com.twitter.sdk.android.tweetui.TweetUtils, which can't be had. It
 * loads one tweet from the Twitter API (statuses/show) off the main thread, parses it with Gson and
 * answers the callback on the main thread.
 */
package com.twitter.sdk.android.tweetui;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class TweetUtils {

    private static final String SHOW_URL = "https://api.twitter.com/1.1/statuses/show.json?id=";

    private TweetUtils() {
    }

    public static void loadTweet(long tweetId, Callback<Tweet> callback) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String url = SHOW_URL + tweetId + "&tweet_mode=extended";
            try (Reader reader = new InputStreamReader(new URL(url).openStream(), StandardCharsets.UTF_8)) {
                Tweet tweet = new Gson().fromJson(reader, Tweet.class);
                main.post(() -> callback.success(new Result<>(tweet)));
            } catch (Exception e) {
                main.post(() -> callback.failure(new TwitterException("Could not load tweet " + tweetId, e)));
            }
        }).start();
    }
}
