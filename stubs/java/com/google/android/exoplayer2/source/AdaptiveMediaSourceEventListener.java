// Stand-in for ExoPlayer 2.4's AdaptiveMediaSourceEventListener, named by HlsMediaSource.
package com.google.android.exoplayer2.source;

public interface AdaptiveMediaSourceEventListener {
}
