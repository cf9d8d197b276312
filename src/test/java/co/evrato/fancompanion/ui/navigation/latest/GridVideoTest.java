package co.evrato.fancompanion.ui.navigation.latest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import co.evrato.fancompanion.AppRun;
import co.evrato.fancompanion.R;
import co.evrato.fancompanion.ui.HomeActivity;
import co.evrato.fancompanion.ui.navigation.RecommendedVideosFragment;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import uk.co.evrato.lvis.core.LViS;

/** The latest grid's shared autoplay video, from the start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GridVideoTest {

    @After
    public void close() {
        LViS.getInstance().close();
    }

    @Test
    public void theVideoFollowsTheScrolledGridAndItsEndBringsRecommendedVideos() {
        ActivityController<HomeActivity> shown = AppRun.startHome(new Intent());
        HomeActivity home = shown.get();
        View video = AppRun.latestCell(home, 102).itemView;
        ImageView mute = video.findViewById(R.id.mute_view);
        // The first frame takes the cell's image away and shows the mute button.
        AppRun.idleUntil(() -> video.findViewById(R.id.image).getVisibility() == View.GONE && mute.getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.ic_volume_off, shadowOf(mute.getDrawable()).getCreatedFromResId());
        mute.performClick();
        assertEquals(R.drawable.ic_volume_on, shadowOf(mute.getDrawable()).getCreatedFromResId());

        AppRun.pageInLatest(home, 508);
        View post = AppRun.latestCell(home, 508).itemView;
        AppRun.idleUntil(() -> post.findViewById(R.id.instagram_image).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, video.findViewById(R.id.image).getVisibility());

        // The video plays on in the outside player; coming back from it counts as its end.
        AppRun.latestCell(home, 102).itemView.performClick();
        assertEquals("https://media.example/video_opening_number.mp4", shadowOf(home).getNextStartedActivity().getDataString());
        shown.pause().stop().restart().start().resume();
        Fragment[] shownOver = {null};
        AppRun.idleUntil(() -> (shownOver[0] = home.getLatestFragment().getChildFragmentManager().findFragmentById(R.id.grid_root_layout)) != null
                && AppRun.texts(shownOver[0].getView()).contains("More for you"));
        assertEquals(RecommendedVideosFragment.class, shownOver[0].getClass());
        // The other video of the "video" tag, without the one that ended.
        assertEquals(List.of("More for you", "See all", "Ava Reid's audition in full"), AppRun.texts(shownOver[0].getView()));
    }
}
