// Stand-in for ExoPlayer 2.4's MediaSource: what the player is prepared with.
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
