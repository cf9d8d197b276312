/*
 * Stand-in for Twitter Kit's com.twitter.sdk.android.core.models.VideoInfo, which can't be had:
 * the playable variants of a tweet's video.
 */
package com.twitter.sdk.android.core.models;

import java.util.List;

public class VideoInfo {

    public List<Variant> variants;

    public static class Variant {

        public String url;
    }
}
