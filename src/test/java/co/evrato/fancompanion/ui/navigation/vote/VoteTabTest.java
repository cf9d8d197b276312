/*
 * Runs the vote tab on event e2 through the reCAPTCHA registration screen, with the test making
 * JavaScript's bridge calls. After signing in, it votes on poll 204 and checks that the third
 * tab's caption alternates while a poll is open. It then publishes three composite-vote elements
 * to StandInServer and votes on them twice, reading the server's counted votes through votes().
 * Finally it finishes e2 and checks for the closed screen and a steady caption. StandInServer's
 * state lasts as long as the JVM, so close() restores e2 and uses id and published to revoke each
 * element the test published.
 */
package co.evrato.fancompanion.ui.navigation.vote;

import static co.evrato.fancompanion.AppRun.emitted;
import static co.evrato.fancompanion.AppRun.js;
import static co.evrato.fancompanion.AppRun.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import co.evrato.fancompanion.AppRun;
import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.ui.HomeActivity;
import co.evrato.mercury.tools.SecurePrefsTools;

import com.facebook.react.ReactRootView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;
import uk.co.evrato.lvis.core.LViS;

/** The vote tab on vote event e2, signed in through the settings' flow (reCAPTCHA), with JavaScript's calls played by the test. */
@RunWith(RobolectricTestRunner.class)
public class VoteTabTest {

    /**
     * Base for the ids of the published composite elements: id, id + 1 and id + 2, unique per run.
     */
    private final long id = System.nanoTime();
    /**
     * Counts only the elements actually published, so close() revokes just those even if the test
     * fails part-way.
     */
    private int published;

    /** Puts e2 back as it was for the other tests (the server's state is the JVM's). */
    @After
    public void close() throws Exception {
        LViS.getInstance().close();
        StandInServer.admin("POST", "/admin/events", "{\"id\":\"e2\",\"state\":\"active\"}");
        // Walks from id to id + published - 1; with published at 3 that is id, id + 1 and id + 2.
        for (long element = id; element < id + published; element++) {
            StandInServer.admin("POST", "/admin/elements/" + element + "/revoke", null);
        }
    }

    @Test
    public void openPollsAreVotedOnWhileTheTabBlinksAndAFinishedEventIsClosed() throws Exception {
        HomeActivity home = AppRun.startHome();
        AppRun.voteScreen(home, "VoteRegistrationCaptcha");
        // Clicking registration signs the user in, and the next screen must be Vote.
        RMApplication.reactBridge.onVoteRegistrationClick(js("{\"is_vote\":true,\"payload\":[]}"));

        // Poll 204, open and last in e2's history.
        JsonObject payload = json(AppRun.voteScreen(home, "Vote").getAppProperties().getString("payload"));
        assertEquals("Who should win the semi-final?", payload.get("question").getAsString());
        assertEquals(6, payload.getAsJsonArray("options").size());
        assertEquals(6, payload.get("max_options_per_vote").getAsInt());
        assertTrue(payload.get("is_vote").getAsBoolean());
        String open = home.getString(R.string.open);
        // Waiting first for the "open" caption and then for "Vote" proves the caption alternates,
        // not merely that it holds one of the two.
        AppRun.idleUntil(() -> AppRun.tabCaptions(home).get(2).equals(open));
        AppRun.idleUntil(() -> AppRun.tabCaptions(home).get(2).equals("Vote"));

        RMApplication.reactBridge.onJsRendered(js("{\"is_live\":false,\"is_vote\":true,\"payload\":[]}"));
        // Options 3 and 2 are sent; the server counts [3] for poll 204 under the stored ticket as
        // the user id.
        RMApplication.reactBridge.onVote(js("{\"is_live\":false,\"is_vote\":true,\"payload\":[3,2]}"));
        AppRun.idleUntil(() -> !emitted(home, "results").isEmpty());
        assertEquals(List.of("[3, 2]"), emitted(home, "voted"));
        // Results arrive as a bare JSON array, so they are wrapped in an object for json() to
        // parse. The check is "at least 2" rather than "exactly 2" because earlier tests on the
        // same server leave their counts.
        assertTrue(json("{\"r\":" + emitted(home, "results").get(0) + "}").getAsJsonArray("r").get(2).getAsInt() >= 2);
        assertTrue(votes().contains("204 [3] " + SecurePrefsTools.readString("key_registration_ticket")));

        // A composite vote: two groups under a master, published after poll 204.
        for (int i = 0; i < 3; i++) {
            // The first two elements are groups with index 1 and 2; the third, which has no
            // options, is the master. A group_by built from id ties the three together.
            String fields = i < 2 ? "{\"group_by\":\"g" + id + "\",\"index\":\"" + (i + 1) + "\"}" : "{\"group_by\":\"g" + id + "\",\"is_master\":\"true\"}";
            StandInServer.admin("POST", "/admin/elements?event=e2", "{\"id\":" + (id + i) + ",\"type\":\"flexi_poll\",\"content_type\":\"composite-vote\","
                    + "\"question\":\"Group " + i + "\",\"options\":" + (i < 2 ? "[{\"id\":1,\"text\":\"A\"},{\"id\":2,\"text\":\"B\"}]" : "[]")
                    + ",\"duration\":1800,\"state\":\"active\",\"reveal_results_mode\":\"after_stop\",\"custom_fields\":" + fields + "}");
            published++;
        }
        // Publishing alone must switch the screen to CompositeVote.
        payload = json(AppRun.voteScreen(home, "CompositeVote").getAppProperties().getString("payload"));
        // The elements object is keyed by element id, in publish order.
        assertEquals(List.of(String.valueOf(id), String.valueOf(id + 1), String.valueOf(id + 2)), List.copyOf(payload.getAsJsonObject("elements").keySet()));
        RMApplication.reactBridge.onJsRendered(js("{\"is_live\":false,\"is_vote\":true,\"payload\":[]}"));
        // Each element maps to two arrays. The "composite-voted" event joins them into one, so
        // [[2],[1]] comes out as [2,1] and the master's [[],[]] as []. The server counts only the
        // first array.
        RMApplication.reactBridge.onCompositeVote(js("{\"is_live\":false,\"is_vote\":true,\"payload\":[{\"" + id + "\":[[2],[1]],\""
                + (id + 1) + "\":[[1],[1]],\"" + (id + 2) + "\":[[],[]]}]}"));
        // The stored ticket is the user id under which the server counts these votes.
        String user = SecurePrefsTools.readString("key_registration_ticket");
        AppRun.idleUntil(() -> !emitted(home, "composite-voted").isEmpty());
        assertEquals("{\"" + id + "\":[2,1],\"" + (id + 1) + "\":[1,1],\"" + (id + 2) + "\":[]}", emitted(home, "composite-voted").get(0));
        assertTrue(votes().containsAll(List.of(id + " [2] " + user, (id + 1) + " [1] " + user, (id + 2) + " [] " + user)));
        // A change of the groups alone, without the screen's own poll.
        RMApplication.reactBridge.onCompositeVote(js("{\"is_live\":false,\"is_vote\":true,\"payload\":[{\"" + id + "\":[[1],[1]],\""
                + (id + 1) + "\":[[2],[1]]}]}"));
        // Only the two groups change; the master is absent from this payload and keeps its earlier
        // vote.
        AppRun.idleUntil(() -> votes().containsAll(List.of(id + " [1] " + user, (id + 1) + " [2] " + user)));

        // Finishing e2 on the server must bring up the VoteClosed screen.
        StandInServer.admin("POST", "/admin/events", "{\"id\":\"e2\",\"state\":\"finished\"}");
        AppRun.voteScreen(home, "VoteClosed");
        AppRun.idleUntil(() -> AppRun.tabCaptions(home).get(2).equals("Vote"));
        // Advancing the main looper by three seconds and still seeing "Vote" shows the caption has
        // stopped alternating.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("Vote", AppRun.tabCaptions(home).get(2));
    }

    /** The votes the server counted, as "element [options] user". */
    private static List<String> votes() {
        List<String> votes = new ArrayList<>();
        try {
            for (JsonElement vote : StandInServer.admin("GET", "/admin/votes", null).getAsJsonArray("votes")) {
                JsonObject v = vote.getAsJsonObject();
                // element_id prints as its JSON number and options as a JSON array such as [3];
                // getAsString gives user_id without quotes.
                votes.add(v.get("element_id") + " " + v.get("options") + " " + v.get("user_id").getAsString());
            }
        } catch (IOException e) {
            // Rethrown unchecked so votes() needs no throws clause and can sit inside idleUntil
            // conditions.
            throw new UncheckedIOException(e);
        }
        return votes;
    }
}
