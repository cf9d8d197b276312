// Stand-in for ExoPlayer 2.4's SimpleExoPlayer: a plain renderer that decodes nothing. It keeps
// its state, volume, texture view and listeners, and after prepare() goes through buffering to
// ready on the main looper, where it reports a 1280x720 picture and its first frame to the video
// listener once a texture view is set, as a real player does when its first frame is drawn.
// Playback never ends: with nothing decoded the duration is unknown, and the position is a clock
// that runs while ready and playing.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.TextureView;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.text.TextRenderer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements ExoPlayer {

    /** C.TIME_UNSET: the duration is not known. */
    private static final long TIME_UNSET = Long.MIN_VALUE + 1;
    private static final int VIDEO_WIDTH = 1280;
    private static final int VIDEO_HEIGHT = 720;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private VideoListener videoListener;
    private TextureView textureView;
    private float volume = 1f;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private long positionMs;
    /** Uptime at which the position clock last started, or -1 while it stands. */
    private long clockStartMs = -1;

    SimpleExoPlayer() {
    }

    public interface VideoListener {
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onRenderedFirstFrame();
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    public void clearVideoListener(VideoListener listener) {
        if (videoListener == listener) {
            videoListener = null;
        }
    }

    /** Nothing is decoded, so there are never captions for the output. */
    public void setTextOutput(TextRenderer.Output output) {
    }

    public void clearTextOutput(TextRenderer.Output output) {
    }

    public void setVideoTextureView(TextureView textureView) {
        this.textureView = textureView;
    }

    public void clearVideoTextureView(TextureView textureView) {
        if (this.textureView == textureView) {
            this.textureView = null;
        }
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            restartClock();
            notifyStateChanged();
        }
    }

    public void prepare(MediaSource mediaSource) {
        handler.removeCallbacksAndMessages(null);
        seekToDefaultPosition();
        setPlaybackState(STATE_BUFFERING);
        handler.post(() -> {
            setPlaybackState(STATE_READY);
            if (textureView != null && videoListener != null) {
                videoListener.onVideoSizeChanged(VIDEO_WIDTH, VIDEO_HEIGHT, 0, 1f);
                videoListener.onRenderedFirstFrame();
            }
        });
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
        setPlaybackState(STATE_IDLE);
    }

    /** Drops everything the player holds; a released player is not used again. */
    public void release() {
        stop();
        listeners.clear();
        videoListener = null;
        textureView = null;
    }

    public void seekToDefaultPosition() {
        clockStartMs = -1;
        positionMs = 0;
        restartClock();
    }

    public long getDuration() {
        return TIME_UNSET;
    }

    public long getCurrentPosition() {
        return clockStartMs < 0 ? positionMs : positionMs + SystemClock.uptimeMillis() - clockStartMs;
    }

    private void setPlaybackState(int playbackState) {
        this.playbackState = playbackState;
        restartClock();
        notifyStateChanged();
    }

    /** Banks the time played so far and runs the clock on only while ready and playing. */
    private void restartClock() {
        positionMs = getCurrentPosition();
        clockStartMs = playbackState == STATE_READY && playWhenReady ? SystemClock.uptimeMillis() : -1;
    }

    /** Listeners hear of each change on the main looper, as with a real player. */
    private void notifyStateChanged() {
        boolean playWhenReady = this.playWhenReady;
        int playbackState = this.playbackState;
        handler.post(() -> {
            for (EventListener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, playbackState);
            }
        });
    }
}
