// Stand-in for ExoPlayer 2.4's Cue, a caption cue.
package com.google.android.exoplayer2.text;

public class Cue {
}
