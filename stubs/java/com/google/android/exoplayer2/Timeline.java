// Stand-in for ExoPlayer 2.4's Timeline, named by the player listener.
package com.google.android.exoplayer2;

public abstract class Timeline {
}
