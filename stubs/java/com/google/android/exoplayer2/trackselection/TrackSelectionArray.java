// Stand-in for ExoPlayer 2.4's TrackSelectionArray, named by the player listener.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
