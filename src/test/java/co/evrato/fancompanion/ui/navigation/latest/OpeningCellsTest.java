/*
 * Robolectric tests that start HomeActivity through AppRun, post elements through the
 * StandInServer admin API and check what cells of the latest grid open. The phone test taps
 * several kinds of cell and checks each result: a web overlay's shadow WebView, a React detail
 * fragment's props, or an intent started for another app. The tablet test checks the detail pane
 * beside the grid, both when it opens by itself and after a tap. LViS is closed after each test.
 */
package co.evrato.fancompanion.ui.navigation.latest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;

import co.evrato.fancompanion.AppRun;
import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.react.ui.BaseReactFragment;
import co.evrato.fancompanion.ui.HomeActivity;
import co.evrato.fancompanion.ui.views.AdvancedWebviewFragment;

import com.facebook.react.ReactRootView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.StandInServer;
import uk.co.evrato.lvis.core.LViS;

/** Tapping the latest grid's cells: outside players, web overlays and element screens. */
@RunWith(RobolectricTestRunner.class)
public class OpeningCellsTest {

    /**
     * JUnit builds a new instance for each test method, so each test reads its own nanoTime value
     * as the id of the element it posts.
     */
    private final long id = System.nanoTime();

    @After
    public void close() {
        // The LViS singleton is not tied to the activity, so its connection is closed here rather
        // than with the home screen.
        LViS.getInstance().close();
    }

    @Test
    public void eachKindOfCellOpensItsScreenOnAPhone() throws Exception {
        HomeActivity home = AppRun.startHome();
        // Posted after startHome, so the grid takes it in as an update. It is an ssto data
        // element, and the click below expects its ssto_url to open in the web overlay rather than
        // a native screen.
        StandInServer.admin("POST", "/admin/elements?event=e1", "{\"id\":" + id + ",\"type\":\"data\",\"content_type\":\"ssto\","
                + "\"custom_fields\":{\"ssto_name\":\"Ad break\",\"ssto_url\":\"https://web.example/ad-break\",\"ssto_image_url\":\"https://media.example/ad_break.png\"}}");
        AppRun.latestCell(home, id).itemView.performClick();
        awaitOverlay(home, "https://web.example/ad-break");

        // The fragment tapLatestCell returns is ignored here and read back from getDetailFragment.
        // On a phone its React view sits directly inside grid_root_layout, not in a separate
        // detail pane.
        AppRun.tapLatestCell(home, 101);
        BaseReactFragment article = home.getLatestFragment().getDetailFragment();
        assertEquals(R.id.grid_root_layout, ((View) article.getView().getParent()).getId());
        ReactRootView screen = (ReactRootView) article.getView();
        assertEquals("Article", screen.getJSModuleName());
        // The payload prop is a JSON string; its fields object carries the element's custom
        // fields, such as title_text.
        JsonObject payload = new JsonParser().parse(screen.getAppProperties().getString("payload")).getAsJsonObject();
        assertEquals("Welcome to the semi-final", payload.getAsJsonObject("fields").get("title_text").getAsString());

        AppRun.latestCell(home, 102).itemView.performClick();
        // getNextStartedActivity takes the oldest recorded intent off the shadow's queue, so this
        // is the one the video cell's click started.
        Intent video = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("video/*", video.getType());
        assertEquals("https://media.example/video_opening_number.mp4", video.getDataString());

        // pageInLatest is called first so that the grid holds cell 306 before its view holder is
        // looked up.
        AppRun.pageInLatest(home, 306);
        AppRun.latestCell(home, 306).itemView.performClick();
        Intent podcast = shadowOf(home).getNextStartedActivity();
        assertEquals("audio/*", podcast.getType());
        assertEquals("https://media.example/podcast_week_1.mp3", podcast.getDataString());

        // Cell 403 also opens in the web overlay, so awaitOverlay waits until the overlay has
        // loaded this second URL.
        AppRun.latestCell(home, 403).itemView.performClick();
        awaitOverlay(home, "https://web.example/bigstage/gtl/semi-final-predictor");
    }

    @Test
    @Config(qualifiers = "sw720dp-land")
    public void aTabletShowsTheFirstContentCellBesideTheGrid() throws Exception {
        StandInServer.start();
        // The element is posted before startHome here, so it is already in the first data the home
        // screen loads.
        StandInServer.admin("POST", "/admin/elements?event=e1", "{\"id\":" + id + ",\"type\":\"data\",\"content_type\":\"article\","
                + "\"custom_fields\":{\"title_text\":\"Tablet news\"}}");
        HomeActivity home = AppRun.startHome();
        // The sw720dp-land qualifier on this test is what should make the app set this tablet
        // flag.
        assertTrue(RMApplication.isTablet);
        LatestFragment latest = home.getLatestFragment();
        // On a tablet the first content cell opens by itself in the detail pane, so the test waits
        // for both the fragment and its view.
        AppRun.idleUntil(() -> latest.getDetailFragment() != null && latest.getDetailFragment().getView() != null);
        // The posted article is expected to be that first content cell, and to sit in
        // detail_container rather than in the grid.
        assertEquals(id, latest.getDetailFragment().getElement().getId());
        assertEquals(R.id.detail_container, ((View) latest.getDetailFragment().getView().getParent()).getId());

        // Tapping cell 106 replaces the detail fragment in the same detail_container. Its payload
        // tells the React screen that it runs on a tablet.
        BaseReactFragment poll = AppRun.tapLatestCell(home, 106);
        assertEquals(106, poll.getElement().getId());
        assertEquals(R.id.detail_container, ((View) poll.getView().getParent()).getId());
        JsonObject payload = new JsonParser().parse(((ReactRootView) poll.getView()).getAppProperties().getString("payload")).getAsJsonObject();
        assertTrue(payload.get("is_tablet").getAsBoolean());
    }

    /** Waits for the web overlay over the latest grid to load that URL. */
    private static void awaitOverlay(HomeActivity home, String url) {
        // Polls until the fragment in ssto_fragment_container is an AdvancedWebviewFragment with a
        // view whose WebView last loaded this URL. An overlay still showing another URL does not
        // count.
        AppRun.idleUntil(() -> {
            Fragment overlay = home.getLatestFragment().getChildFragmentManager().findFragmentById(R.id.ssto_fragment_container);
            return overlay instanceof AdvancedWebviewFragment && overlay.getView() != null
                    && url.equals(shadowOf((WebView) overlay.getView().findViewById(R.id.advanced_webview_web_view)).getLastLoadedUrl());
        });
    }
}
