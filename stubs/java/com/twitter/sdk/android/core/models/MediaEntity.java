/*
 * Stand-in for Twitter Kit's com.twitter.sdk.android.core.models.MediaEntity, which can't be had:
 * one photo or video of a tweet.
 */
package com.twitter.sdk.android.core.models;

import com.google.gson.annotations.SerializedName;

public class MediaEntity {

    @SerializedName("media_url_https")
    public String mediaUrl;

    /** Null for a photo. */
    @SerializedName("video_info")
    public VideoInfo videoInfo;
}
