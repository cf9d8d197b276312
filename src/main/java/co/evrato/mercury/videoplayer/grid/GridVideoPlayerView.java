/*
 * Grid cell view that renders whatever SimpleExoPlayer is handed to it, with a mute button and
 * optional shutter and gradient overlays that cover the surface until a first frame arrives.
 * Players move between cells through the static switchTargetView, which detaches the old cell
 * before attaching the new one, while setPlayer rewires the texture surface and a single
 * PlayerListener. The inner listener sizes the surface, hides the overlays on the first frame and
 * loops the clip on end. Stops, including each loop, detaches and shutter reveals, and user mute
 * taps are reported with the clip title to an optional VideoListener.
 */
package co.evrato.mercury.videoplayer.grid;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import co.evrato.itv.videoplayer.R;
import co.evrato.mercury.views.AspectRatioTextureView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextRenderer;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.util.List;

public class GridVideoPlayerView extends FrameLayout {

    /**
     * When null, the video's own height-to-width ratio sizes the surface; setAspectRatio fixes it
     * instead.
     */
    @Nullable
    private Float aspectRatio = null;

    private final ImageView muteView;
    private final AspectRatioTextureView surfaceView;
    /**
     * One listener object serves as event, video and text listener, so detaching removes the same
     * instance from all three roles.
     */
    private final PlayerListener playerListener;

    private VideoListener videoListener;

    /**
     * Shutter and gradient are supplied by the owner through setters and may stay null; every use
     * checks for that.
     */
    private View shutterView;
    private View bottomGradientView;

    private String videoTitle;

    /**
     * Non-null only while this view is the player's target; switchTargetView sets and clears it.
     */
    private SimpleExoPlayer player;

    public GridVideoPlayerView(Context context) {
        this(context, null);
    }

    public GridVideoPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GridVideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is inflated into this frame first, so surface_view and mute_view must exist
        // in it before the lookups below.
        LayoutInflater.from(context).inflate(R.layout.grid_video_player_view, this);

        playerListener = new PlayerListener();
        // The frame takes focus only when none of its children do.
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        surfaceView = findViewById(R.id.surface_view);

        muteView = findViewById(R.id.mute_view);
        muteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is true while audible (volume not 0), so a click mutes; when muted, a click
                // unmutes. A click on a cell that the player has left does nothing.
                if (player == null) {
                    return;
                }
                boolean mute = player.getVolume() != 0;
                toggleMute(mute, true);
            }
        });
    }

    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    /**
     * Expects a player to be attached, as startPlayback makes sure before calling it. Volume is
     * set to exactly 0 or 1, which the click handler relies on to read the state back.
     */
    public void toggleMute(boolean isMute, boolean interaction) {
        muteView.setImageResource(isMute ? R.drawable.ic_volume_off : R.drawable.ic_volume_on);
        player.setVolume(isMute ? 0f : 1f);
        // Only user taps (interaction true) are reported, so the automatic mute at playback start
        // stays silent.
        if (videoListener != null && interaction) {
            videoListener.onToggleMute(videoTitle, isMute);
        }
    }

    public static void switchTargetView(@NonNull SimpleExoPlayer player, @Nullable GridVideoPlayerView oldPlayerView, @Nullable GridVideoPlayerView newPlayerView) {
        // The same view, including null to null, is a no-op, so re-targeting the playing cell
        // sends no stop report.
        if (oldPlayerView == newPlayerView) {
            return;
        }
        if (oldPlayerView != null) {
            // The old view is detached first, so its stop report still reads the shared player.
            oldPlayerView.setPlayer(null);
        }
        if (newPlayerView != null) {
            newPlayerView.setPlayer(player);
        }
    }

    public void setAspectRatio(float ratio) {
        // Stored so onVideoSizeChanged keeps this ratio instead of switching to the video's.
        this.aspectRatio = ratio;
        surfaceView.setAspectRatio(ratio);
    }

    private void setPlayer(SimpleExoPlayer player) {
        // Guards against detaching and reattaching the same player.
        if (this.player == player) {
            return;
        }
        if (this.player != null) {
            if (videoListener != null) {
                // This fires on detach and reports this cell's clip, before the player moves on.
                videoListener.onVideoStop(videoTitle, this.player.getDuration(), getPlaybackPercent());
            }
            // Removal covers every role added in the attach block below, so the old player stops
            // driving this view.
            this.player.removeListener(playerListener);
            this.player.clearTextOutput(playerListener);
            this.player.clearVideoListener(playerListener);
            this.player.clearVideoTextureView(surfaceView);
        }
        this.player = player;

        // Overlays are raised on every change, attach or detach, and stay until
        // onRenderedFirstFrame hides them.
        if (shutterView != null) {
            shutterView.setVisibility(VISIBLE);
        }

        if (bottomGradientView != null) {
            bottomGradientView.setVisibility(VISIBLE);
        }

        if (player != null) {
            // The texture view and all three listener roles are attached, mirroring the removals
            // above.
            player.setVideoTextureView(surfaceView);
            player.setVideoListener(playerListener);
            player.setTextOutput(playerListener);
            player.addListener(playerListener);
        }
    }

    public AspectRatioTextureView getVideoSurfaceView() {
        return surfaceView;
    }

    private float getPlaybackPercent() {
        if (player != null) {
            // Position over duration, scaled: 15000 ms of a 60000 ms clip gives 25. Returns 0 when
            // no player is attached.
            return player.getCurrentPosition() * 100f / player.getDuration();
        }
        return 0;
    }

    public void setShutterView(View shutterView) {
        this.shutterView = shutterView;
    }

    public void setBottomGradientView(View bottomGradientView) {
        this.bottomGradientView = bottomGradientView;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public void changeShutterVisibility(boolean isVisible) {
        if (shutterView != null) {
            // Hiding removes the shutter from layout (GONE) but only hides the gradient
            // (INVISIBLE), so the gradient keeps its space.
            shutterView.setVisibility(isVisible ? VISIBLE : GONE);
        }
        if (bottomGradientView != null) {
            bottomGradientView.setVisibility(isVisible ? VISIBLE : INVISIBLE);
        }
        // Showing the shutter counts as a stop and is reported with the held player's duration and
        // position; hiding reports nothing.
        if (isVisible && videoListener != null) {
            videoListener.onVideoStop(videoTitle, player.getDuration(), getPlaybackPercent());
        }
    }

    public interface VideoListener {
        void onVideoStop(String videoTitle, long duration, float playbackPercent);

        void onToggleMute(String videoTitle, boolean isMute);
    }

    /**
     * Attached only to the player this view currently holds; most callbacks are left empty.
     */
    final class PlayerListener implements ExoPlayer.EventListener, SimpleExoPlayer.VideoListener, TextRenderer.Output {

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest) {
        }

        @Override
        public void onTracksChanged(TrackGroupArray tracks, TrackSelectionArray selections) {
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }

        @Override
        public void onPositionDiscontinuity() {
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            // A fixed ratio wraps the content; otherwise the frame fills its parent. Both branches
            // replace the layout params with RelativeLayout ones.
            if (aspectRatio != null) {
                surfaceView.setAspectRatio(aspectRatio);
                setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            } else {
                // Height over width, so a 1920 x 1080 video gives 0.5625.
                float videoAspectRatio = (height / (float) width);
                surfaceView.setAspectRatio(videoAspectRatio);
                setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }

        @Override
        public void onRenderedFirstFrame() {
            // The first frame reveals the video by dropping the overlays that setPlayer raised,
            // and brings up the mute button.
            if (shutterView != null) {
                shutterView.setVisibility(GONE);
            }
            if (bottomGradientView != null) {
                bottomGradientView.setVisibility(INVISIBLE);
            }
            muteView.setVisibility(VISIBLE);
        }

        @Override
        public void onCues(List<Cue> cues) {
            // ignore
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Buffering, idle and paused-while-ready states fall through with no action.
            if (playbackState == ExoPlayer.STATE_READY && playWhenReady) {
                // playing, nothing to do
            } else if (playbackState == ExoPlayer.STATE_ENDED) {
                // The percent watched is read before the seek, so a whole loop counts as 100.
                float playbackPercent = getPlaybackPercent();
                // loop the video from the start
                player.seekToDefaultPosition();
                // After the seek, playback is started again so the clip loops. Each loop is
                // reported as a stop.
                player.setPlayWhenReady(true);
                // The report pairs the percent read before the seek with the clip's duration.
                if (videoListener != null) {
                    videoListener.onVideoStop(videoTitle, player.getDuration(), playbackPercent);
                }
            }
        }

    }
}
