/*
 * Checks GridVideoPlayer.maybePlayVideo on a one-column RecyclerView of five 200 px cells in a 450
 * px high window. Each cell holds a GridVideoPlayerView under an image shutter, and all players
 * share one id. Players and shutters are kept in arrays by position, and stops collects each title
 * a player reports stopping. After each scroll or hide, the test calls maybePlayVideo and uses
 * cellShowingVideo to find the single cell whose shutter is gone.
 */
package co.evrato.mercury.videoplayer.grid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GridVideoPlayerTest {

    /**
     * Every player gets this id, so the one id passed to maybePlayVideo matches the player in each
     * cell.
     */
    private static final int PLAYER_ID = View.generateViewId();

    private final GridVideoPlayerView[] players = new GridVideoPlayerView[5];
    private final View[] shutters = new View[5];
    private final List<String> stops = new ArrayList<>();

    @Test
    public void theVideoPlaysInTheMostVisibleTaggedCell() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        RecyclerView grid = new RecyclerView(activity);
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 1);
        grid.setLayoutManager(layoutManager);
        // Cells 200 px high in a 450 px grid; cell 0 has no video URL yet, the others have.
        grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public int getItemViewType(int position) {
                // With a view type per position, onCreateViewHolder gets the position as its
                // viewType and holders are never shared between positions, so the arrays hold one
                // player and one shutter per cell.
                return position;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
                RelativeLayout cell = new RelativeLayout(activity);
                cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
                shutters[position] = new ImageView(activity);
                players[position] = new GridVideoPlayerView(activity);
                players[position].setId(PLAYER_ID);
                players[position].setShutterView(shutters[position]);
                players[position].setTag(position == 0 ? null : "https://video.example/clip" + position + ".m3u8");
                players[position].setVideoTitle("clip" + position);
                players[position].setVideoListener(new GridVideoPlayerView.VideoListener() {
                    @Override
                    public void onVideoStop(String videoTitle, long duration, float playbackPercent) {
                        stops.add(videoTitle);
                    }

                    @Override
                    public void onToggleMute(String videoTitle, boolean isMute) {
                    }
                });
                cell.addView(players[position]);
                // Added after the player, so the shutter is drawn on top of it.
                cell.addView(shutters[position]);
                return new RecyclerView.ViewHolder(cell) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 5;
            }
        });
        activity.setContentView(grid, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 450));
        shadowOf(Looper.getMainLooper()).idle();
        // One instance serves every call; the clip1 stop on the second call shows it keeps track
        // of the cell it played.
        GridVideoPlayer gridVideoPlayer = new GridVideoPlayer();
        int[] ids = {PLAYER_ID};

        // Cells 0 and 1 are whole, cell 2 is cut off at the bottom; cell 0 has no URL.
        gridVideoPlayer.maybePlayVideo(activity, layoutManager, ids);
        // Cell 2 shows only 50 of its 200 px (25%).
        assertEquals(1, cellShowingVideo());
        assertEquals(List.of(), stops);

        // Cell 1 is 75% visible at the top, cell 2 whole in the middle.
        grid.scrollBy(0, 250);
        gridVideoPlayer.maybePlayVideo(activity, layoutManager, ids);
        // Cell 3 spans 350 to 550 and is 50% visible, so the whole cell 2 wins.
        assertEquals(2, cellShowingVideo());
        // The stop is the clip that the player left, under its own cell's title.
        assertEquals(List.of("clip1"), stops);

        players[2].setVisibility(View.GONE);
        gridVideoPlayer.maybePlayVideo(activity, layoutManager, ids);
        // With cell 2 hidden, cell 1 at 75% beats cell 3 at 50%.
        assertEquals(1, cellShowingVideo());

        // Cell 1 is 10% visible, too little; cells 2 and 3 are hidden.
        grid.scrollBy(0, 130);
        players[3].setVisibility(View.GONE);
        gridVideoPlayer.maybePlayVideo(activity, layoutManager, ids);
        // At 380 px scrolled, cell 4 shows only 30 px (15%), which is also too little; the shutter
        // of cell 1, which played before, must be back.
        assertEquals(-1, cellShowingVideo());

        // Cell 4 is 65% visible at the bottom.
        grid.scrollBy(0, 100);
        gridVideoPlayer.maybePlayVideo(activity, layoutManager, ids);
        // At 480 px scrolled, cell 4 spans 320 to 520, so 130 of its 200 px are in view.
        assertEquals(4, cellShowingVideo());
    }

    /** The one cell whose shutter the first frame took away, or -1 when no cell shows video. */
    private int cellShowingVideo() {
        // Runs anything posted to the main thread before the shutters are read.
        shadowOf(Looper.getMainLooper()).idle();
        int shown = -1;
        for (int i = 0; i < shutters.length; i++) {
            if (shutters[i] != null && shutters[i].getVisibility() == View.GONE) {
                // A second hidden shutter fails the test, so at most one cell may show video at a
                // time.
                assertEquals(-1, shown);
                shown = i;
            }
        }
        return shown;
    }
}
