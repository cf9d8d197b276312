/*
 * Robolectric tests of the menus: the Explore page reached from the Latest tab's discover tabs,
 * the Explore and More pages of tab 4, and the header's profile button. Each test starts
 * HomeActivity through AppRun, clicks rows, sub-items or list items, and checks the outcome. That
 * outcome is read from started intents, the fragment in fragment_container, shadow WebViews,
 * Google Analytics hits, toasts or home.getCurrentScreen. The first test also installs a package
 * in the shadow package manager and pumps the TecService SDK's started services by hand. LViS is
 * closed after each test.
 */
package co.evrato.fancompanion.ui.navigation.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import co.evrato.fancompanion.AppRun;
import co.evrato.fancompanion.R;
import co.evrato.fancompanion.ui.HomeActivity;
import co.evrato.fancompanion.ui.navigation.latest.LatestFragment;
import co.evrato.fancompanion.ui.navigation.vote.evrato.utils.ReportProblemFragment;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.sybenor.android.sdk.TecService;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import uk.co.evrato.lvis.core.LViS;

/** The explore menu (the Latest tab's Explore page) and the "more" tab's menu, and what their items and the header's profile open. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /** The rows of the settings' explore_menu but the secret one: titles and captions. */
    private static final List<String> ROWS = List.of("Play Along", "Quizzes, polls and games from tonight's show", "Backstage",
            "Interviews, rehearsals and stories from the acts", "Show info", "How to vote, tickets and help",
            "Shop", "Official The Big Stage merchandise");

    @After
    public void close() {
        // The LViS singleton is not tied to the activity, so its connection is closed here rather
        // than with the home screen.
        LViS.getInstance().close();
    }

    @Test
    public void exploreRowsOpenTheirItemsAndSecretTapsShowHiddenOnes() {
        HomeActivity home = AppRun.startHome();
        LatestFragment latest = home.getLatestFragment();
        ViewGroup tabs = latest.getView().findViewById(R.id.discover_tabs);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(2).performClick();
        // A one-slot array lets the lambda below store the fragment it finds, since a lambda can
        // only capture effectively final locals.
        ExploreFragment[] explore = {null};
        AppRun.idleUntil(() -> (explore[0] = AppRun.child(latest, ExploreFragment.class)) != null && explore[0].getView() != null);
        ViewGroup rows = explore[0].getView().findViewById(R.id.exploreItems);

        // The rows, styled by content type.
        assertEquals(ROWS, AppRun.texts(rows));
        // Expected shadow drawables of the first four rows, in order; rows 2 and 3 share the blue
        // one. getCreatedFromResId gives the resource each drawable was inflated from.
        int[] shadows = {R.drawable.img_pink_shadow, R.drawable.img_orange_shadow, R.drawable.img_blue_shadow, R.drawable.img_blue_shadow};
        for (int i = 0; i < shadows.length; i++) {
            ImageView shadow = rows.getChildAt(i).findViewById(R.id.tintShadowImageView);
            assertEquals(shadows[i], shadowOf(shadow.getDrawable()).getCreatedFromResId());
        }

        // A row with sub-items opens them; an external one goes to the browser, a webview one to a page of the app.
        tap(rows.getChildAt(1).findViewById(R.id.clickable_layout));
        // Once row 1 is expanded, its texts are its title, its caption and three sub-items. So in
        // sub_items_container, index 0 is Meet the judges and index 2 is Show news.
        assertEquals(List.of("Backstage", "Interviews, rehearsals and stories from the acts", "Meet the judges", "The acts", "Show news"),
                AppRun.texts(rows.getChildAt(1)));
        // Show news is external: its click starts an activity whose data is the page URL.
        tap(subItem(rows, 1, 2));
        assertEquals("https://web.example/bigstage/news", shadowOf(home).getNextStartedActivity().getDataString());
        // Meet the judges is a webview item: it opens in fragment_container, and its title is sent
        // to analytics as the event category (&ec).
        tap(subItem(rows, 1, 0));
        assertEquals("https://web.example/bigstage/judges", shownUrl(home));
        assertTrue(GoogleAnalytics.getHits().stream().anyMatch(hit -> "Meet the judges".equals(hit.get("&ec"))));
        // A uri sub-item: the voting history.
        tap(subItem(rows, 2, 1));
        // The uri sub-item at row 2, index 1 puts a VotingHistoryFragment inside the menu item
        // fragment.
        assertTrue(AppRun.child(menuItem(home), VotingHistoryFragment.class).isVisible());
        // A uri row: its tab.
        tap(rows.getChildAt(3).findViewById(R.id.clickable_layout));
        // Row 3 is a uri row; its tap switches HomeActivity to screen "3".
        assertEquals("3", home.getCurrentScreen());

        // Eight taps alternating between the gap's two sides show the secret row.
        View gap = rows.getChildAt(rows.getChildCount() - 1);
        // i runs from 0 to 7: even taps hit leftButton and odd ones rightButton, so the taps go
        // left, right, left, and so on, four of each. After the eighth the toast shows and a fifth
        // row appears at index 4.
        for (int i = 0; i < 8; i++) gap.findViewById(i % 2 == 0 ? R.id.leftButton : R.id.rightButton).performClick();
        assertEquals("Secret mode enabled", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Settings", "Tectonic settings"), AppRun.texts(rows.getChildAt(4)));
        // Its tectonic item: a toast without the Tectonic settings app, else the app with the SDK's overrides.
        tap(rows.getChildAt(4).findViewById(R.id.clickable_layout));
        // Without the settings package installed, the click shows only this toast.
        assertEquals("Please install Tectonic Settings app", ShadowToast.getTextOfLatestToast());
        PackageInfo settingsApp = new PackageInfo();
        settingsApp.packageName = "com.sybenor.tectonic.settings";
        // Registers a package under that name in the shadow package manager, so the next tap finds
        // the settings app.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(settingsApp);
        tap(rows.getChildAt(4).findViewById(R.id.clickable_layout));
        // Robolectric records started services without running them: the SDK's service gets them here.
        ServiceController<TecService> service = Robolectric.buildService(TecService.class).create();
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(TecService.class.getName())) service.withIntent(started).startCommand(0, 1);
        }
        ShadowActivity.IntentForResult opened;
        // Skips earlier results until the one with request code 33. If none has it, the queue runs
        // out, opened becomes null and the test ends in a NullPointerException.
        do {
            opened = shadowOf(home).getNextStartedActivityForResult();
        } while (opened.requestCode != 33);
        assertEquals("com.sybenor.tectonic.settings", opened.intent.getPackage());
        // The test expects the json extra to be an empty JSON object.
        assertEquals("{}", opened.intent.getStringExtra("json"));
    }

    @Test
    public void moreTabListsItsItemsAndOpensEachType() {
        HomeActivity home = AppRun.startHome();
        // Tab 4 holds a MenuFragment whose tab_layout names two pages, Explore and More.
        AppRun.tapTab(home, 4);
        MenuFragment menu = (MenuFragment) home.getTabFragments().get(4);
        assertEquals(List.of("Explore", "More"), AppRun.texts(menu.getView().findViewById(R.id.tab_layout)));
        // The Explore page shows the same rows as the Latest tab's explore menu, but in a
        // container with the id items instead of exploreItems.
        assertEquals(ROWS, AppRun.texts(AppRun.child(menu, XploreMenuFragment.class).getView()));
        // A webview sub-item of the Explore page: its page view is tracked under its caption.
        ViewGroup rows = AppRun.child(menu, XploreMenuFragment.class).getView().findViewById(R.id.items);
        // Expanding row 1 and tapping its sub-item 1, The acts, must log an analytics hit under
        // that caption.
        tap(rows.getChildAt(1).findViewById(R.id.clickable_layout));
        tap(subItem(rows, 1, 1));
        assertTrue(GoogleAnalytics.getHits().stream().anyMatch(hit -> "The acts".equals(hit.get("&ec"))));
        // The More page's fragment view is itself the ListView, so its item clicks are driven with
        // performItemClick.
        ListView more = (ListView) AppRun.child(menu, MoreMenuFragment.class).getView();
        assertEquals(List.of("How to vote", "About The Big Stage", "Report a problem", "Terms & privacy", "Contact us", "Shop"), AppRun.texts(more));

        // Tabs: webview and voting-history pages.
        more.performItemClick(null, 0, 0);
        // performItemClick gets a null view, with position and id both set to the row index.
        // Running the main looper lets the fragment transaction take place.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("How to vote", "Voting rules", "My votes"), AppRun.texts(menuItem(home).getView().findViewById(R.id.tab_layout)));
        ViewPager pages = menuItem(home).getView().findViewById(R.id.pager);
        // Page 2 of the How to vote pager is a VotingHistoryFragment, while shownUrl reads the web
        // page of the first page.
        assertTrue(((MenuItemTabsAdapter) pages.getAdapter()).getItem(2) instanceof VotingHistoryFragment);
        assertEquals("https://web.example/bigstage/how-to-vote", shownUrl(home));
        more.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://web.example/bigstage/about", shownUrl(home));
        more.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        // Report a problem opens a ReportProblemFragment inside the menu item.
        assertTrue(AppRun.child(menuItem(home), ReportProblemFragment.class).isVisible());
        more.performItemClick(null, 4, 4);
        // Position 3, Terms & privacy, is not tapped. Contact us at position 4 is checked through
        // the started intent, without running the looper.
        assertEquals("https://web.example/bigstage/contact", shadowOf(home).getNextStartedActivity().getDataString());
        // A uri item: its tab.
        more.performItemClick(null, 5, 5);
        shadowOf(Looper.getMainLooper()).idle();
        // The Shop entry at position 5 is a uri item and switches to screen "3", as the uri row of
        // the explore menu does.
        assertEquals("3", home.getCurrentScreen());
    }

    @Test
    public void headerProfileButtonShowsTheProfileScreen() {
        HomeActivity home = AppRun.startHome();
        ViewGroup header = home.findViewById(R.id.header_layout_phone);
        // The profile button is the header's last child.
        header.getChildAt(header.getChildCount() - 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment opened in fragment_container must show only the text Profile.
        assertEquals(List.of("Profile"), AppRun.texts(menuItem(home).getView()));
    }

    private static View subItem(ViewGroup rows, int row, int index) {
        // index counts from 0 within the row's sub_items_container, in the order the sub-items are
        // laid out.
        return ((ViewGroup) rows.getChildAt(row).findViewById(R.id.sub_items_container)).getChildAt(index);
    }

    /** A user's tap, with the main looper run for the second its animations take. */
    private static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static Fragment menuItem(HomeActivity home) {
        // This is the fragment a menu entry opened through the activity's own fragment manager; it
        // is null until one opens.
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The URL the open menu item's (first) web page loaded. */
    private static String shownUrl(HomeActivity home) {
        // Throws a NullPointerException if no menu item fragment is open or it has no
        // advanced_webview_web_view.
        return shadowOf((WebView) menuItem(home).getView().findViewById(R.id.advanced_webview_web_view)).getLastLoadedUrl();
    }
}
