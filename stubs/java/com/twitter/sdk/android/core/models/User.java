/*
 * Stand-in for Twitter Kit's com.twitter.sdk.android.core.models.User, which can't be had: the
 * author fields that the app reads.
 */
package com.twitter.sdk.android.core.models;

import com.google.gson.annotations.SerializedName;

public class User {

    @SerializedName("profile_image_url_https")
    public String profileImageUrl;

    public String name;

    @SerializedName("screen_name")
    public String screenName;
}
