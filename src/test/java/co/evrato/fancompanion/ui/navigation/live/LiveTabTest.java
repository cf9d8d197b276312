package co.evrato.fancompanion.ui.navigation.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import co.evrato.fancompanion.AppRun;
import co.evrato.fancompanion.R;
import co.evrato.fancompanion.ui.HomeActivity;

import com.facebook.react.ReactRootView;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;
import uk.co.evrato.lvis.core.LViS;

/** The Live tab following the live event e6 as the server changes its state. */
@RunWith(RobolectricTestRunner.class)
public class LiveTabTest {

    @After
    public void close() throws Exception {
        StandInServer.admin("POST", "/admin/events", "{\"id\":\"e6\",\"state\":\"active\",\"start_at\":1729364400}");
        LViS.getInstance().close();
    }

    @Test
    public void liveTabShowsTheLiveElementTheCountdownAndTheInfoScreens() throws Exception {
        HomeActivity home = AppRun.startHome();
        LiveFragment live = (LiveFragment) home.getTabFragments().get(1);
        View indicator = AppRun.tab(home, 1).findViewById(R.id.indicator);
        AppRun.tapTab(home, 1);

        // Active: its last updated element, a live play, on React, and the tab's live indicator.
        AppRun.idleUntil(() -> live.getDetailFragment() != null && live.getDetailFragment().getView() != null);
        assertEquals(605, live.getDetailFragment().getElement().getId());
        assertEquals("LiveGame", ((ReactRootView) live.getDetailFragment().getView()).getJSModuleName());
        assertEquals(View.VISIBLE, indicator.getVisibility());

        // An element of a type the tab can't show: the info screen, without the live play behind it.
        StandInServer.admin("POST", "/admin/elements?event=e6", "{\"id\":606,\"type\":\"data\",\"content_type\":\"backstage-photo\",\"custom_fields\":{}}");
        AppRun.idleUntil(() -> live.getView().findViewById(R.id.info_screen).isShown());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(live.getChildFragmentManager().findFragmentById(R.id.live_fragment_container));
        StandInServer.admin("POST", "/admin/elements/606/revoke", null);

        // Upcoming in an hour by the server's clock: the countdown; at zero, the wait for the first element.
        long startAt = LViS.getInstance().getServerTime() / 1000 + 3600;
        StandInServer.admin("POST", "/admin/events", "{\"id\":\"e6\",\"state\":\"upcoming\",\"start_at\":" + startAt + "}");
        AppRun.idleUntil(() -> live.getView().findViewById(R.id.countdown_screen).isShown());
        List<String> countdown = AppRun.texts(live.getView());
        assertEquals("The Big Stage is back in", countdown.get(0));
        assertTrue(countdown.get(1), countdown.get(1).matches("0:59:\\d\\d"));
        assertNull(live.getDetailFragment());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        assertEquals(List.of("We're live!", "The show is starting, stay with us"), AppRun.texts(live.getView()));

        // Finished: no event to show, and no indicator.
        StandInServer.admin("POST", "/admin/events", "{\"id\":\"e6\",\"state\":\"finished\"}");
        AppRun.idleUntil(() -> AppRun.texts(live.getView()).contains("No show tonight"));
        assertEquals(List.of("No show tonight", "The Big Stage is back on Saturday at 8pm"), AppRun.texts(live.getView()));
        assertEquals(View.GONE, indicator.getVisibility());
    }
}
