/*
 * Builds a web-intent or status URL from the tweet's id, plus the author's screen name for
 * openTweet, and passes it to open, which starts an ACTION_VIEW intent.
 */
package co.evrato.mercury.tools;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.twitter.sdk.android.core.models.Tweet;

/**
 * Tweet actions, done through Twitter's web intents, which the Twitter app or the browser opens.
 */
public class TweetTools {

    /**
     * Each action adds its own path and query after this prefix, for example like?tweet_id=
     * followed by the id.
     */
    private static final String INTENT_URL = "https://twitter.com/intent/";

    public static void replyTweet(Activity activity, Tweet tweet) {
        open(activity, INTENT_URL + "tweet?in_reply_to=" + tweet.id);
    }

    public static void retweetTweet(Activity activity, Tweet tweet) {
        open(activity, INTENT_URL + "retweet?tweet_id=" + tweet.id);
    }

    public static void likeTweet(Activity activity, Tweet tweet) {
        open(activity, INTENT_URL + "like?tweet_id=" + tweet.id);
    }

    public static void openTweet(Activity activity, Tweet tweet) {
        open(activity, "https://twitter.com/" + tweet.user.screenName + "/status/" + tweet.id);
    }

    /**
     * startActivity throws ActivityNotFoundException if no app can handle the URL.
     */
    private static void open(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
