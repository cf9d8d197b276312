/*
 * Opens a grid video, simulates the round trip to the video player with the activity controller,
 * and checks the recommended-videos page shown on return. The first round trip backs out before
 * the recommendations load. The second lets them load, then taps the replay image, a recommended
 * row and See all. Polling waits on each asynchronous fragment and view before it is read.
 */
package co.evrato.fancompanion.ui.navigation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import co.evrato.fancompanion.AppRun;
import co.evrato.fancompanion.R;
import co.evrato.fancompanion.ui.HomeActivity;
import co.evrato.fancompanion.ui.navigation.discover.seeall.DiscoverSeeAllFragment;
import co.evrato.fancompanion.ui.navigation.latest.LatestFragment;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import uk.co.evrato.lvis.core.LViS;

/** Coming back from a video of the grid: the videos recommended after it. */
@RunWith(RobolectricTestRunner.class)
public class RecommendedVideosTest {

    /**
     * Element 102's video address. Tapping its cell or the replay image starts a viewer with this
     * data.
     */
    private static final String OPENING_NUMBER = "https://media.example/video_opening_number.mp4";

    @After
    public void close() {
        LViS.getInstance().close();
    }

    @Test
    public void endedVideoIsFollowedByMoreVideosWithoutIt() {
        ActivityController<HomeActivity> controller = AppRun.startHome(new Intent());
        HomeActivity home = controller.get();
        LatestFragment latest = home.getLatestFragment();
        // The tapped cell starts an external viewer intent instead of playing in place. The
        // intent's data is the video address.
        AppRun.tapGridCell(home, 102);
        assertEquals(OPENING_NUMBER, shadowOf(home).getNextStartedActivity().getDataString());
        // The user comes back and leaves the recommended videos before they have loaded.
        controller.pause().stop().restart().start().resume();
        // Runs the child transaction that adds the recommended page on return, so the back press
        // leaves that page rather than a previous state.
        latest.getChildFragmentManager().executePendingTransactions();
        home.onBackPressed();
        latest.getChildFragmentManager().executePendingTransactions();
        // Waits one wall-clock second so any load begun for the abandoned page can finish before
        // the video is opened again.
        long loaded = System.currentTimeMillis() + 1000;
        AppRun.idleUntil(() -> System.currentTimeMillis() > loaded);

        // The same cell is opened a second time. Its intent is consumed here so later checks read
        // only newer intents.
        AppRun.tapGridCell(home, 102);
        assertEquals(OPENING_NUMBER, shadowOf(home).getNextStartedActivity().getDataString());
        // The video app plays it and the user comes back.
        controller.pause().stop().restart().start().resume();

        // One-element array so the polling lambda can keep the fragment it found. The wait lasts
        // until the fragment has a view with at least one row.
        RecommendedVideosFragment[] recommended = {null};
        AppRun.idleUntil(() -> (recommended[0] = AppRun.child(latest, RecommendedVideosFragment.class)) != null
                && recommended[0].getView() != null
                && ((ViewGroup) recommended[0].getView().findViewById(R.id.discover_row_container)).getChildCount() > 0);
        View page = recommended[0].getView();
        // The "video" tag's videos, newest first, but the one that ended.
        assertEquals(List.of("More for you", "See all", "Ava Reid's audition in full"), AppRun.texts(page));
        // The replay image starts the video that just ended again.
        page.findViewById(R.id.video_image_view).performClick();
        assertEquals(OPENING_NUMBER, shadowOf(home).getNextStartedActivity().getDataString());
        ((ViewGroup) page.findViewById(R.id.discover_row_container)).getChildAt(0).performClick();
        // The recommended row opens its video asynchronously, so this polls for the intent.
        Intent[] opened = {null};
        AppRun.idleUntil(() -> (opened[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals("https://media.example/video_ava_reid_audition.m3u8", opened[0].getDataString());

        // See all: every video of the tag.
        page.findViewById(R.id.see_all).performClick();
        // See all is ready when its grid shows two items, the tag's two videos, now including the
        // one that ended.
        DiscoverSeeAllFragment[] seeAll = {null};
        AppRun.idleUntil(() -> (seeAll[0] = AppRun.child(latest, DiscoverSeeAllFragment.class)) != null && seeAll[0].getView() != null
                && ((RecyclerView) seeAll[0].getView().findViewById(R.id.content_recycler_view)).getChildCount() == 2);
        assertEquals(List.of("The opening number", "Ava Reid's audition in full"), AppRun.texts(seeAll[0].getView()));
    }
}
