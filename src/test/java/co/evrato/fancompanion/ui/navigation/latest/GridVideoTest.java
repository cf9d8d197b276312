/*
 * Checks that the latest grid's single autoplay player attaches to video cell 102 on start and
 * leaves it when paging brings an Instagram cell with its own video. The mute button of cell 102
 * is read before and after to see which cell holds the player.
 */
package co.evrato.fancompanion.ui.navigation.latest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import co.evrato.fancompanion.AppRun;
import co.evrato.fancompanion.R;
import co.evrato.fancompanion.ui.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uk.co.evrato.lvis.core.LViS;

/** The latest grid's shared autoplay video, from the start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GridVideoTest {

    @After
    public void close() {
        LViS.getInstance().close();
    }

    @Test
    public void theVideoFollowsTheScrolledGrid() {
        HomeActivity home = AppRun.startHome();
        // The view holder for element 102, the video cell.
        View video = AppRun.latestCell(home, 102).itemView;
        ImageView mute = video.findViewById(R.id.mute_view);
        // The first frame takes the cell's image away and shows the mute button.
        AppRun.idleUntil(() -> video.findViewById(R.id.image).getVisibility() == View.GONE && mute.getVisibility() == View.VISIBLE);
        // getCreatedFromResId tells which drawable resource the mute icon was inflated from.
        assertEquals(R.drawable.ic_volume_off, shadowOf(mute.getDrawable()).getCreatedFromResId());
        mute.performClick();
        assertEquals(R.drawable.ic_volume_on, shadowOf(mute.getDrawable()).getCreatedFromResId());

        // Scrolls and loads older pages until element 508 is in the grid.
        AppRun.pageInLatest(home, 508);
        View post = AppRun.latestCell(home, 508).itemView;
        // The Instagram post's image hides once its own video starts.
        AppRun.idleUntil(() -> post.findViewById(R.id.instagram_image).getVisibility() == View.GONE);
        // The player has moved, so cell 102 shows its image again.
        assertEquals(View.VISIBLE, video.findViewById(R.id.image).getVisibility());
        mute.performClick(); // the player has left this cell
        // The icon did not toggle, which shows the button no longer controls a player.
        assertEquals(R.drawable.ic_volume_on, shadowOf(mute.getDrawable()).getCreatedFromResId());
    }
}
