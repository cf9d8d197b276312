/*
 * Starts the app to the home screen and checks the tab bar built from the settings and the cookie
 * preference saved when the cookie popup is accepted. The second test swaps in settings with only
 * two tabs, starts home again and restores the earlier settings in a finally block.
 */
package co.evrato.fancompanion.ui;

import static org.junit.Assert.assertEquals;

import co.evrato.fancompanion.AppRun;
import co.evrato.mercury.tools.PrefsTools;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startReachesHomeWithTheSettingsTabsAndTheCookiesAccepted() {
        HomeActivity home = AppRun.startHome();
        // The captions follow the settings' tab order.
        assertEquals(List.of("Latest", "Live", "Vote", "Shop", "More"), AppRun.tabCaptions(home));
        // App version and cookie version, kept when the cookie popup is accepted.
        assertEquals("3.0.1686/1.0", PrefsTools.readString("key_cookie_accepted_version"));
    }

    @Test
    public void aStartWhoseSettingsLackTheLiveAndVoteTabsShowsTheOthers() throws Exception {
        AppRun.startHome();
        // changeSettings returns the settings it replaced, which the finally block puts back so
        // later tests see all five tabs.
        String tabs = AppRun.changeSettings("{\"tabs\":["
                + "{\"caption\":\"Latest\",\"type\":\"latest\",\"uri\":\"/latest\",\"icon\":\"https://media.example/tab_latest.png\",\"selected_icon\":\"https://media.example/tab_latest_selected.png\"},"
                + "{\"caption\":\"More\",\"type\":\"more\",\"uri\":\"/more\",\"icon\":\"https://media.example/tab_more.png\",\"selected_icon\":\"https://media.example/tab_more_selected.png\"}]}");
        try {
            // A second start is needed because the tabs are built from the settings when home
            // starts.
            assertEquals(List.of("Latest", "More"), AppRun.tabCaptions(AppRun.startHome()));
        } finally {
            AppRun.changeSettings(tabs);
        }
    }
}
