/*
 * Opens the Latest tab's Discover page and checks the carousel, the two tiles and the category
 * rows, then follows a row's See all into a grid. It also rebuilds that grid fragment from its
 * arguments, as Android would. CarouselActivity builds the featured carousel alone so a system
 * recreation can be tested without the app. Each fragment is found with AppRun.child and polled
 * until its view has loaded.
 */
package co.evrato.fancompanion.ui.navigation.discover;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import co.evrato.fancompanion.AppRun;
import co.evrato.fancompanion.R;
import co.evrato.fancompanion.model.DiscoverElement;
import co.evrato.fancompanion.ui.HomeActivity;
import co.evrato.fancompanion.ui.navigation.discover.featured.DiscoverFeaturedCategoryAdapter;
import co.evrato.fancompanion.ui.navigation.discover.featured.DiscoverFeaturedElementPageFragment;
import co.evrato.fancompanion.ui.navigation.discover.seeall.DiscoverSeeAllFragment;
import co.evrato.fancompanion.ui.navigation.latest.LatestFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import uk.co.evrato.lvis.core.LViS;

/** The Latest tab's Discover page, built from the settings and the content tracker's element lists. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

    @After
    public void close() {
        LViS.getInstance().close();
    }

    @Test
    public void discoverShowsCarouselTilesAndCategoryRowsAndOpensElements() {
        HomeActivity home = AppRun.startHome();
        LatestFragment latest = home.getLatestFragment();
        // The discover tabs' first child holds the tab views, so its child 1 is Discover.
        ViewGroup tabs = latest.getView().findViewById(R.id.discover_tabs);
        assertEquals(List.of("Latest", "Discover", "Explore"), AppRun.texts(tabs));
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(1).performClick();
        DiscoverFragment[] discover = {null};
        // Discover is ready once its progress view is GONE, meaning the element lists have loaded.
        AppRun.idleUntil(() -> (discover[0] = AppRun.child(latest, DiscoverFragment.class)) != null && discover[0].getView() != null
                && discover[0].getView().findViewById(R.id.progress).getVisibility() == View.GONE);
        View page = discover[0].getView();

        // The carousel: the "featured" elements in their custom order, at most max_carousel_items.
        ViewPager carousel = page.findViewById(R.id.featured_carousel_view_pager);
        // The adapter's page count and the page texts are checked separately.
        assertEquals(5, carousel.getAdapter().getCount());
        assertEquals(List.of("Rehearsal diary: getting ready for the semi-final", "Best moments of auditions week 1",
                "The Big Stage is back: meet the judges", "Welcome to the semi-final"), AppRun.texts(carousel));
        // One row per other category, in the settings' order, each sorted as its category says.
        assertEquals(List.of("Auditions", "See all", "Rank the acts", "Audition game: Leo Martins",
                "Priya Shah: from bedroom routines to The Big Stage", "Best moments of auditions week 1", "Audition of the night",
                "Performances", "See all", "Performance of the night", "The sing-off swingometer", "Hit or miss?",
                "The opening number", "Welcome to the semi-final",
                "Behind the scenes", "See all", "The Big Stage podcast: auditions week 1", "Rehearsal diary: getting ready for the semi-final",
                "Quizzes", "See all", "Big Stage acts quiz", "Golden buzzer quiz", "Predict the winner", "Which Big Stage act are you?"),
                AppRun.texts(page.findViewById(R.id.discover_container)));

        // A carousel page opens its element.
        AppRun.child(discover[0], DiscoverFeaturedElementPageFragment.class).getView().performClick();
        // The carousel page opens its element in the Latest fragment's detail view asynchronously.
        AppRun.idleUntil(() -> latest.getDetailFragment() != null);
        assertEquals(402, latest.getDetailFragment().getElement().getId());

        // The tiles: the first opens its app uri (the vote tab), the second, with none, its web page.
        page.findViewById(R.id.featured_tile_second_image).performClick();
        assertEquals("https://web.example/bigstage/tickets", shadowOf(home).getNextStartedActivity().getDataString());
        page.findViewById(R.id.featured_tile_first_image).performClick();
        // The first tile's tab switch is posted to the main looper, so the looper is run before
        // the current screen is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The screen is reported as a tab index in text form. Index 2 is Vote in the tab order
        // StartTest checks.
        assertEquals("2", home.getCurrentScreen());

        // "See all" of a row: all of its category's elements in a grid; a tap opens one.
        ((ViewGroup) page.findViewById(R.id.discover_container)).getChildAt(0).findViewById(R.id.see_all).performClick();
        DiscoverSeeAllFragment[] seeAll = {null};
        AppRun.idleUntil(() -> (seeAll[0] = AppRun.child(latest, DiscoverSeeAllFragment.class)) != null && seeAll[0].getView() != null
                && seeAll[0].getView().findViewById(R.id.progress).getVisibility() == View.GONE);
        RecyclerView grid = seeAll[0].getView().findViewById(R.id.content_recycler_view);
        // Waits for more than one grid child, so that child 1 exists before it is tapped.
        AppRun.idleUntil(() -> grid.getChildCount() > 1);
        assertEquals("Auditions", AppRun.texts(seeAll[0].getView()).get(0));
        // The Auditions category has seven elements. The adapter count is checked rather than the
        // children, which cover only laid-out items.
        assertEquals(7, grid.getAdapter().getItemCount());
        grid.getChildAt(1).performClick();
        // Child 1 opens element 503 in the detail view.
        AppRun.idleUntil(() -> latest.getDetailFragment().getElement().getId() == 503);

        // Android makes the page again from its arguments, as after a rotation: it loads them again.
        Fragment again = Fragment.instantiate(home, DiscoverSeeAllFragment.class.getName(), seeAll[0].getArguments());
        latest.getChildFragmentManager().beginTransaction().add(R.id.grid_root_layout, again).commitNow();
        // The recreated page must reload its category's seven elements from those arguments.
        AppRun.idleUntil(() -> ((RecyclerView) again.getView().findViewById(R.id.content_recycler_view)).getAdapter().getItemCount() == 7);
    }

    @Test
    public void aCarouselPageRecreatedByTheSystemStillOpensItsElement() {
        // setup runs the activity to resumed. recreate then destroys and rebuilds it, restoring
        // the pager's page fragment from saved state.
        ActivityController<CarouselActivity> shown = Robolectric.buildActivity(CarouselActivity.class).setup();
        shown.recreate(); // a rotation
        shadowOf(Looper.getMainLooper()).idle();
        // The adapter has one element, so the first fragment is that page. Its click must reach
        // the listener of the rebuilt adapter.
        shown.get().getSupportFragmentManager().getFragments().get(0).getView().performClick();
        assertEquals(List.of("Welcome to the semi-final"), CarouselActivity.opened);
    }

    /** The featured carousel alone, built in onCreate as DiscoverFragment builds it. */
    public static class CarouselActivity extends FragmentActivity {
        /**
         * Static so that clicks made after the activity is recreated land in the same list the
         * test reads.
         */
        static final List<String> opened = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            DiscoverElement element = new DiscoverElement();
            element.title = "Welcome to the semi-final";
            ViewPager pager = new ViewPager(this);
            pager.setId(R.id.featured_carousel_view_pager);
            setContentView(pager);
            // The listener records each opened element's title.
            pager.setAdapter(new DiscoverFeaturedCategoryAdapter(getSupportFragmentManager(), List.of(element), e -> opened.add(e.title)));
        }
    }
}
