// Stand-in for ExoPlayer 2.4's DefaultTrackSelector. The stand-in player renders one picture and
// selects no tracks.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {
}
