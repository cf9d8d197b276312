package co.evrato.fancompanion.react;

import static co.evrato.fancompanion.AppRun.emitted;
import static co.evrato.fancompanion.AppRun.js;
import static co.evrato.fancompanion.AppRun.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import co.evrato.fancompanion.AppRun;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.ui.HomeActivity;

import com.facebook.react.ReactRootView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;
import uk.co.evrato.lvis.core.LViS;

/** Element screens on React, opened from the latest grid, with JavaScript's calls played by the test. */
@RunWith(RobolectricTestRunner.class)
public class ReactScreenTest {

    /**
     * The poll's element id, taken from the clock so this test's element is not mixed up with
     * elements that earlier tests published to the same server.
     */
    private final long id = System.nanoTime();

    @After
    public void close() {
        // LViS is reached through a static instance, and Robolectric keeps static state between
        // tests, so it is closed before the next test's start opens it again.
        LViS.getInstance().close();
    }

    @Test
    public void pollScreenStartsWithItsElement() throws Exception {
        HomeActivity home = AppRun.startHome();
        JsonObject poll = publishPoll("poll", "{\"question_short_title\":\"Best song?\"}", "");
        ReactRootView view = (ReactRootView) AppRun.tapLatestCell(home, id).getView();

        // The module that React resolves by name must be the same object as the static bridge, or
        // the bridge calls in these tests would not reach the shown screen.
        assertSame(RMApplication.reactBridge, home.getReactInstanceManager().getNativeModule("ReactBridge"));
        assertEquals("Poll", view.getJSModuleName());
        // The screen gets the element as one JSON string property, so it is parsed before fields
        // are compared.
        JsonObject payload = json(view.getAppProperties().getString("payload"));
        assertEquals(poll.get("question"), payload.get("question"));
        assertEquals(poll.get("options"), payload.get("options"));
        // The poll's "custom_fields" reach JavaScript under the name "fields".
        assertEquals(poll.get("custom_fields"), payload.get("fields"));
        // "votes" is JSON text holding an empty array, not an array, so it is read as a string.
        assertEquals("[]", payload.get("votes").getAsString());
        assertFalse(payload.get("is_voted").getAsBoolean());
        assertFalse(payload.get("stopped").getAsBoolean());
        assertFalse(payload.get("is_live").getAsBoolean());
        assertFalse(payload.get("is_vote").getAsBoolean());
        assertEquals(LViS.getInstance().getProjectUuid(), payload.get("project_id").getAsString());
    }

    @Test
    public void voteFromJsIsCountedAndItsResultsComeBack() throws Exception {
        HomeActivity home = AppRun.startHome();
        // The extra "results" are spliced after custom_fields, giving the two options' counts as 3
        // and 4.
        publishPoll("poll", "{}", ",\"results\":[3,4]");
        AppRun.tapLatestCell(home, id);

        RMApplication.reactBridge.onJsRendered(js("{\"is_live\":false,\"payload\":[]}"));
        RMApplication.reactBridge.onVote(js("{\"is_live\":false,\"payload\":[2]}"));
        // Two "results" events are expected, one after rendering and one after the vote, and they
        // arrive asynchronously.
        AppRun.idleUntil(() -> emitted(home, "results").size() == 2);

        // Voting for option 2 raises its count from 4 to 5, so [3,4] becomes [3,5].
        assertEquals(List.of("[3,4]", "[3,5]"), emitted(home, "results"));
        assertEquals(List.of("[2, 1]"), emitted(home, "voted"));
        boolean counted = false;
        // The server keeps votes from other tests too, so a match needs this element's id and
        // exactly the options [2].
        for (JsonElement vote : StandInServer.admin("GET", "/admin/votes", null).getAsJsonArray("votes")) {
            counted |= vote.getAsJsonObject().get("element_id").getAsLong() == id
                    && vote.getAsJsonObject().get("options").toString().equals("[2]");
        }
        assertTrue(counted);
    }

    @Test
    public void jsKeepsDataByKeyAndOpensShareAndLinks() throws Exception {
        HomeActivity home = AppRun.startHome();
        publishPoll("multi-quiz", "{\"title_text\":\"Quiz night\",\"deep_link\":\"https://show.example/q\"}", "");
        AppRun.tapLatestCell(home, id);

        RMApplication.reactBridge.saveByKey(js("{\"is_live\":false,\"payload\":[{\"key\":\"answers\",\"json\":\"[1,2]\"}]}"));
        RMApplication.reactBridge.getByKey(js("{\"is_live\":false,\"payload\":[\"answers\"]}"));
        // The stored JSON text comes back under "json" in a "get-by-key" event, checked with no
        // idling in between.
        assertEquals("[1,2]", json(emitted(home, "get-by-key").get(0)).get("json").getAsString());

        RMApplication.reactBridge.onShare(js("{\"is_live\":false,\"payload\":[]}"));
        // Sharing starts a chooser, and the share intent itself sits inside its EXTRA_INTENT
        // extra.
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text is the poll's title_text and deep_link joined by one space.
        assertEquals("Quiz night https://show.example/q", share.getStringExtra(Intent.EXTRA_TEXT));

        RMApplication.reactBridge.onOpenUrl(js("{\"is_live\":false,\"payload\":[{\"type\":\"external\",\"url\":\"https://show.example/t\"}]}"));
        // An "external" URL is opened as an activity whose data is that URL.
        assertEquals("https://show.example/t", shadowOf(home).getNextStartedActivity().getDataString());
    }

    /** Publishes a poll of that content type into the latest event e1. */
    private JsonObject publishPoll(String contentType, String fields, String more) throws Exception {
        // fields must be JSON object text, and more is either empty or begins with a comma,
        // because both are spliced in just before the closing brace.
        String poll = "{\"id\":" + id + ",\"type\":\"regular_poll\",\"content_type\":\"" + contentType + "\","
                + "\"question\":\"Best song?\",\"options\":[{\"id\":1,\"text\":\"Alpha\"},{\"id\":2,\"text\":\"Beta\"}],"
                + "\"duration\":3600,\"state\":\"active\",\"reveal_results_mode\":\"always\",\"custom_fields\":" + fields + more + "}";
        StandInServer.admin("POST", "/admin/elements?event=e1", poll);
        // The parsed poll is returned so a test can compare what the screen received with what was
        // published.
        return json(poll);
    }
}
