/*
 * Checks the latest grid against StandInServer's show data: the order of cells as older pages
 * load, the view holder for each kind of element, new elements held behind the new-items popup,
 * the contestant filter and reaction counting. ids lists the show data's element ids in adapter
 * order. contestant finds a filter item's clickable view by its text. Elements published during a
 * test get nanoTime ids, which ids leaves out by keeping only ids under 1000.
 */
package co.evrato.fancompanion.ui.navigation.latest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import co.evrato.fancompanion.AppRun;
import co.evrato.fancompanion.R;
import co.evrato.fancompanion.model.GridCell;
import co.evrato.fancompanion.model.Promo;
import co.evrato.fancompanion.ui.HomeActivity;
import co.evrato.fancompanion.ui.navigation.latest.grid.DefaultViewHolder;
import co.evrato.fancompanion.ui.navigation.latest.grid.InstagramViewHolder;
import co.evrato.fancompanion.ui.navigation.latest.grid.OtherViewHolder;
import co.evrato.fancompanion.ui.navigation.latest.grid.TwitterViewHolder;
import co.evrato.fancompanion.ui.navigation.latest.grid.WebViewViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;
import uk.co.evrato.lvis.core.LViS;

/** The latest feed's grid from the start, against the stand-in server's show data. */
@RunWith(RobolectricTestRunner.class)
public class LatestFeedTest {

    @After
    public void close() {
        LViS.getInstance().close();
    }

    @Test
    public void olderPagesLoadAsTheGridScrollsWithACellForEachKindAndPost() {
        HomeActivity home = AppRun.startHome();
        // The promo, then the semi-final's elements, newest first (the push notification is left out).
        assertEquals(List.of(0L, 107L, 106L, 105L, 104L, 103L, 102L, 101L), ids(home));
        // Loads older pages until element 301, the oldest in the list below, is present.
        AppRun.pageInLatest(home, 301);

        // Maps each element id to the view holder class expected for its kind: article-like,
        // Twitter, Instagram, web view and other cards.
        Map<Long, Class<?>> holders = Map.ofEntries(Map.entry(101L, DefaultViewHolder.class), Map.entry(307L, DefaultViewHolder.class),
                Map.entry(306L, DefaultViewHolder.class), Map.entry(102L, DefaultViewHolder.class), Map.entry(303L, DefaultViewHolder.class),
                Map.entry(106L, DefaultViewHolder.class), Map.entry(305L, TwitterViewHolder.class), Map.entry(508L, InstagramViewHolder.class),
                Map.entry(107L, WebViewViewHolder.class), Map.entry(401L, OtherViewHolder.class), Map.entry(509L, OtherViewHolder.class),
                Map.entry(403L, OtherViewHolder.class), Map.entry(0L, OtherViewHolder.class));
        // Map.ofEntries gives no iteration order, so the message names the id whose cell failed.
        for (Map.Entry<Long, Class<?>> holder : holders.entrySet()) {
            assertEquals("cell of " + holder.getKey(), holder.getValue(), AppRun.latestCell(home, holder.getKey()).getClass());
        }
        // Week 2 with the extras published since week 1, then week 1.
        assertEquals(List.of(0L, 107L, 106L, 105L, 104L, 103L, 102L, 101L, 404L, 403L, 402L, 401L, 509L, 508L, 507L, 506L, 505L, 504L,
                503L, 502L, 501L, 307L, 306L, 305L, 304L, 303L, 302L, 301L), ids(home));
        assertTrue(AppRun.texts(AppRun.latestCell(home, 307).itemView).contains("Week 1 in pictures"));
        WebView adScroller = AppRun.latestCell(home, 107).itemView.findViewById(R.id.web_view);
        // The web view cell loads its element's ad address.
        assertEquals("https://web.example/bigstage/ads/scroller", shadowOf(adScroller).getLastLoadedUrl());

        View tweet = AppRun.latestCell(home, 305).itemView;
        // The tweet's text arrives asynchronously, so this polls for the author's name first.
        AppRun.idleUntil(() -> AppRun.texts(tweet).contains("The Lanterns"));
        assertTrue(AppRun.texts(tweet).containsAll(List.of("@thelanternsband",
                "What a night! Thank you @TheBigStage, we're through to the next round \ud83c\udfb6")));
        View post = AppRun.latestCell(home, 508).itemView;
        AppRun.idleUntil(() -> post.findViewById(R.id.instagram_player_view).getVisibility() == View.VISIBLE);
        // The player view's tag holds the post's video address.
        assertEquals("https://media.example/instagram_lanterns_wk2.mp4", post.findViewById(R.id.instagram_player_view).getTag());
        assertTrue(AppRun.texts(post).contains("The Lanterns warming up backstage"));
    }

    @Test
    public void aPublishedElementWaitsBehindTheNewItemsPopup() throws Exception {
        HomeActivity home = AppRun.startHome();
        RecyclerView grid = home.getLatestFragment().getView().findViewById(R.id.grid);
        TextView popup = home.getLatestFragment().getView().findViewById(R.id.popup_new_items);
        // The hidden position is kept so the test can tell when the popup has slid back out.
        float hidden = popup.getTranslationY();
        // A page loading in would bring in everything at once.
        AppRun.pageInLatest(home, 301);
        // Scrolled away from the top, a new element is held behind the popup instead of being
        // inserted into the grid.
        grid.scrollToPosition(10);
        AppRun.idleUntil(() -> ((LinearLayoutManager) grid.getLayoutManager()).findFirstVisibleItemPosition() == 10);

        long id = System.nanoTime();
        StandInServer.admin("POST", "/admin/elements?event=e1", "{\"id\":" + id + ",\"type\":\"data\",\"content_type\":\"ssto\","
                + "\"custom_fields\":{\"ssto_name\":\"Ad break\",\"ssto_url\":\"https://web.example/ad-break\",\"ssto_image_url\":\"https://media.example/ad_break.png\"}}");
        // A translation of 0 means the popup is fully shown.
        AppRun.idleUntil(() -> popup.getTranslationY() == 0);
        assertEquals("New item", popup.getText().toString());
        // The element is not yet among the adapter's cells while the popup waits.
        assertFalse(home.getLatestFragment().getAdapterCells().stream().anyMatch(cell -> cell.getElement().getId() == id));

        popup.performClick();
        AppRun.idleUntil(() -> popup.getTranslationY() == hidden);
        // Tapping the popup inserts the element at index 1, right after the promo at index 0.
        assertEquals(id, home.getLatestFragment().getAdapterCells().get(1).getElement().getId());
        // An ssto element gets the other-card holder.
        assertEquals(OtherViewHolder.class, AppRun.latestCell(home, id).getClass());
    }

    @Test
    public void theContestantFilterShowsTheCellsTaggedWithTheContestant() {
        HomeActivity home = AppRun.startHome();
        View latest = home.getLatestFragment().getView();
        // The filter name row opens the contestant list.
        latest.findViewById(R.id.contestant_filter_name_layout).performClick();
        AppRun.idleUntil(() -> latest.findViewById(R.id.contestants_scroll).getVisibility() == View.VISIBLE);
        assertEquals(List.of("All acts", "Ava Reid", "The Lanterns", "Marcus Bell", "Priya Shah", "Skyline Crew", "Leo Martins", "Rosa Delgado"),
                AppRun.texts(latest.findViewById(R.id.contestant_filter_container)));

        // Tags are read from data elements. The semi-final has none of theirs, so older pages load.
        contestant(latest, "The Lanterns").performClick();
        // Filtered, the grid keeps the promo plus the two cells tagged with The Lanterns, which
        // come from older pages.
        AppRun.idleUntil(() -> ids(home).equals(List.of(0L, 508L, 305L)));
        assertEquals("The Lanterns", ((TextView) latest.findViewById(R.id.contestant_filter_name)).getText().toString());

        latest.findViewById(R.id.contestant_filter_name_layout).performClick();
        AppRun.idleUntil(() -> latest.findViewById(R.id.contestants_scroll).getVisibility() == View.VISIBLE);
        contestant(latest, "All acts").performClick();
        // All acts brings back all 28 cells of the show data's loaded pages.
        AppRun.idleUntil(() -> ids(home).size() == 28);
        assertEquals("Filter by act", ((TextView) latest.findViewById(R.id.contestant_filter_name)).getText().toString());
    }

    @Test
    public void aTappedReactionIsCountedAndSent() throws Exception {
        HomeActivity home = AppRun.startHome();
        long id = System.nanoTime();
        StandInServer.admin("POST", "/admin/elements?event=e1", "{\"id\":" + id + ",\"type\":\"data\",\"content_type\":\"article\","
                + "\"custom_fields\":{\"title_text\":\"Backstage\",\"reactions_set\":1}}");
        // The published element has reactions_set 1.
        ViewGroup reactions = AppRun.latestCell(home, id).itemView.findViewById(R.id.emojies_inner_layout);
        // Four reaction buttons appear, each with a count of 0.
        AppRun.idleUntil(() -> reactions.getChildCount() == 4);
        assertEquals(List.of("0", "0", "0", "0"), AppRun.texts(reactions));

        // Child 1 is the laugh reaction. Its count goes up at once on screen, before the server
        // confirms.
        reactions.getChildAt(1).performClick();
        assertEquals(List.of("0", "1", "0", "0"), AppRun.texts(reactions));
        // The server records the reaction as JSON keyed by its name.
        AppRun.idleUntil(() -> AppRun.tracked(id, "reactions").equals("{\"laugh\":1}"));
    }

    /** The clickable part of the filter's item with that name. */
    private static View contestant(View latest, String name) {
        // The filter container holds rows, and each row holds contestant items.
        ViewGroup rows = latest.findViewById(R.id.contestant_filter_container);
        for (int r = 0; r < rows.getChildCount(); r++) {
            for (int i = 0; i < ((ViewGroup) rows.getChildAt(r)).getChildCount(); i++) {
                View item = ((ViewGroup) rows.getChildAt(r)).getChildAt(i);
                // An item matches only when its sole text is the name.
                if (AppRun.texts(item).equals(List.of(name))) return item.findViewById(R.id.clickable_layout);
            }
        }
        // Fails the test clearly instead of returning null.
        throw new AssertionError("no contestant " + name);
    }

    /** The element ids of the grid's cells of the show data (the promo's is 0), without those tests publish or the loading cell. */
    private static List<Long> ids(HomeActivity home) {
        List<Long> ids = new ArrayList<>();
        for (GridCell cell : home.getLatestFragment().getAdapterCells()) {
            // Null cells are skipped. Ids of 1000 or more belong to elements published during
            // tests. The promo is listed as 0.
            if (cell != null && cell.getElement().getId() < 1000) ids.add(cell.getElement() instanceof Promo ? 0L : cell.getElement().getId());
        }
        return ids;
    }
}
