/*
 * Drives one shared ExoPlayer across a scrolling grid, aiming it at the video cell that is most in
 * view. A caller runs maybePlayVideo with the layout manager and the ids under which cells hold
 * their player views. findMostVisibleView measures each visible position through
 * computeVisiblePercent and returns the best tagged view with its position. A new position leads
 * to startPlayback, which builds the player lazily, moves its output to that view and prepares an
 * HLS or progressive source from the view's tag; the same position only resumes, and no match
 * pauses. playingIndex and playerView hold the current target between calls, and release drops the
 * player so the next start builds a fresh one.
 */
package co.evrato.mercury.videoplayer.grid;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class GridVideoPlayer {
    private static final String LOG_TAG = GridVideoPlayer.class.getSimpleName();

    /**
     * Adapter position of the cell now targeted, or -1 when none; maybePlayVideo compares it with
     * the newest pick to choose between a fresh start and a resume.
     */
    private int playingIndex = -1;

    /**
     * One player is shared by every cell and created on demand; release sets it back to null.
     */
    private SimpleExoPlayer player;

    /**
     * The view the player currently renders into; startPlayback passes it to switchTargetView as
     * the old target.
     */
    private GridVideoPlayerView playerView;

    private SimpleExoPlayer ensurePlayer(Context context) {
        if (player == null) {
            DefaultTrackSelector trackSelector = new DefaultTrackSelector();
            player = ExoPlayerFactory.newSimpleInstance(context, trackSelector);
            // Set once at creation, so each later prepare starts playing as soon as the media is
            // ready, unless pause has cleared it.
            player.setPlayWhenReady(true);
        }
        return player;
    }

    private MediaSource createMediaSource(Context context, String url) {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DataSource.Factory dataSourceFactory =  new DefaultDataSourceFactory(context, Util.getUserAgent(context, GridVideoPlayer.class.getSimpleName()), bandwidthMeter);
        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // getPath excludes the query, so a path such as /live/index.m3u8 followed by a query
        // string still selects HLS; any other path goes to the extractor source with the default
        // extractors.
        return Uri.parse(url).getPath().endsWith(".m3u8")
                ? new HlsMediaSource(Uri.parse(url), dataSourceFactory, null, null)
                : new ExtractorMediaSource(Uri.parse(url), dataSourceFactory, extractorsFactory, null, null);
    }

    private void startPlayback(Context context, String url, GridVideoPlayerView newPlayerView) {
        Log.d(LOG_TAG, "play url=" + url);

        SimpleExoPlayer player = ensurePlayer(context);
        // Moves rendering from the previous cell to the new one before prepare, and must run while
        // playerView still holds the old cell.
        GridVideoPlayerView.switchTargetView(player, playerView, newPlayerView);

        newPlayerView.requestFocus();
        // Each new clip starts muted; false keeps this programmatic mute out of the listener's
        // onToggleMute reports.
        newPlayerView.toggleMute(true, false);
        player.prepare(createMediaSource(context, url));
        playerView = newPlayerView;
    }

    public void maybePlayVideo(Context context, GridLayoutManager layoutManager, int[] videoContainerResourcesId) {
        // find the most visible video player view and
        // start playback if it's not playing
        Pair<Integer, GridVideoPlayerView> pair = findMostVisibleView(layoutManager, videoContainerResourcesId);
        GridVideoPlayerView newPlayerView = pair.second;
        if (newPlayerView != null) {
            if (pair.first != playingIndex) {
                // index changed -> play video
                playingIndex = pair.first;
                // The cell's tag carries the URL; findMostVisibleView only returns views whose tag
                // is set.
                startPlayback(context, (String) newPlayerView.getTag(), newPlayerView);
            } else {
                // index is the same -> resume playback
                resume();
            }
        } else {
            // not found -> pause
            pause();
            // Reset so that scrolling back to the same cell later prepares its clip again instead
            // of just resuming.
            playingIndex = -1;
            if (playerView != null) {
                // Covers the last frame; this also sends an onVideoStop report for that cell.
                playerView.changeShutterVisibility(true);
            }
        }
    }

    public long getPosition() {
        return player.getCurrentPosition();
    }

    public void pause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    public void resume() {
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Unlike release, this keeps the player instance for reuse; clearing playingIndex makes the
     * next maybePlayVideo prepare again even for the same cell.
     */
    public void stop() {
        pause();
        playingIndex = -1;
        if (player != null) {
            player.stop();
        }
        if (playerView != null) {
            playerView.changeShutterVisibility(true);
        }
    }

    /**
     * Frees the player when the screen hosting the grid goes away. The next video creates a new
     * one.
     */
    public void release() {
        if (player != null) {
            // Detaching first lets the old cell report its stop while the player can still answer
            // position and duration.
            GridVideoPlayerView.switchTargetView(player, playerView, null);
            player.release();
            player = null;
        }
        playerView = null;
        playingIndex = -1;
    }

    private Pair<Integer, GridVideoPlayerView> findMostVisibleView(GridLayoutManager layoutManager, int[] videoContainerResourcesId) {

        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

        int mostVisibleIndex = -1;
        float mostVisiblePercent = 0f;
        GridVideoPlayerView mostVisibleView = null;
        // Both are -1 when the layout has no visible items, which leaves the result at (-1, null).
        if (firstVisiblePosition >= 0 && lastVisiblePosition >= 0) {
            for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
                View candidateView = layoutManager.findViewByPosition(i);
                // Only the first and last visible positions can be cut off; every position in
                // between is counted as 100 percent.
                float visiblePercent = computeVisiblePercent(((i == firstVisiblePosition) || (i == lastVisiblePosition)), candidateView);
                // Cells showing 15 percent or less are never picked. The strict comparison below
                // keeps the earliest position on ties: with cells at 60, 100 and 100 percent, the
                // second position wins.
                if (visiblePercent > 15) {
                    // A cell may hold several possible containers; each id is looked up and any
                    // visible, tagged match competes.
                    for (int resId : videoContainerResourcesId) {
                        View containerView = layoutManager.findViewByPosition(i);
                        GridVideoPlayerView candidatePlayerView = containerView.findViewById(resId);
                        if (candidatePlayerView != null) {
                            if (candidatePlayerView.getVisibility() == View.VISIBLE
                                    && candidatePlayerView.getTag() != null) {
                                if (visiblePercent > mostVisiblePercent) {
                                    mostVisiblePercent = visiblePercent;
                                    mostVisibleIndex = i;
                                    mostVisibleView = candidatePlayerView;
                                }
                            }
                        }
                    }
                }
            }
        }
        // mostVisibleIndex stays -1 whenever mostVisibleView is null, which maybePlayVideo reads
        // as nothing to play.
        return new Pair<>(mostVisibleIndex, mostVisibleView);
    }

    private float computeVisiblePercent(boolean isEdgeView, View view) {
        if (isEdgeView) {
            // The part of the cell inside the grid. For example, y = -100 and height = 400 gives 75.
            float bottom = Math.min(view.getY() + view.getHeight(), ((View) view.getParent()).getHeight());
            // At the bottom edge, y = 900 with height 400 in a parent 1000 tall gives (1000 - 900)
            // / 400 = 25.
            return 100 * (bottom - Math.max(view.getY(), 0)) / view.getHeight();
        }
        return 100f;
    }
}
