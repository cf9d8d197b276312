// Stand-in for ExoPlayer 2.4's PlaybackParameters, named by the player listener.
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
