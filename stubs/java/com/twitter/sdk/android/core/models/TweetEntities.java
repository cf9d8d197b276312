/*
 * Stand-in for Twitter Kit's com.twitter.sdk.android.core.models.TweetEntities, which can't be
 * had: a tweet's media list.
 */
package com.twitter.sdk.android.core.models;

import java.util.List;

public class TweetEntities {

    public List<MediaEntity> media;
}
