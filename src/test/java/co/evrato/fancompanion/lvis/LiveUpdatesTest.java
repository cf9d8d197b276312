package co.evrato.fancompanion.lvis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StandInServer;
import uk.co.evrato.enmasse.model.Message;
import uk.co.evrato.lvis.LViSObserver;
import uk.co.evrato.lvis.core.LViS;
import uk.co.evrato.lvis.core.User;
import uk.co.evrato.lvis.model.Event;
import uk.co.evrato.lvis.model.elements.FlexiPoll;
import uk.co.evrato.lvis.model.elements.base.Diametric;
import uk.co.evrato.lvis.model.elements.base.Element;
import uk.co.evrato.lvis.util.ResultCallback;

/** The live connection against the stand-in server: published elements and votes. */
@RunWith(RobolectricTestRunner.class)
public class LiveUpdatesTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @After
    public void close() {
        LViS.getInstance().close();
    }

    @Test
    public void publishedElementReachesEventCallback() throws Exception {
        Event event = openAndSubscribe("e1");
        List<Element> published = new ArrayList<>();
        event.registerCallback(new Event.Callback() {
            public void onUpdated() {}
            public void onStateChanged(Event.State state) {}
            public void onElementPublished(Element element) { published.add(element); }
            public void onElementUpdated(Element element) {}
            public void onElementRevoked(Element element) {}
        });

        long id = System.nanoTime();
        StandInServer.admin("POST", "/admin/elements?event=e1",
                "{\"id\":" + id + ",\"type\":\"data\",\"content_type\":\"article\",\"custom_fields\":{\"title_text\":\"News\"}}");
        idleUntil(() -> !published.isEmpty());

        assertEquals(id, published.get(0).getId());
        assertTrue(event.getHistory().contains(published.get(0)));
    }

    @Test
    public void signedVoteIsRecordedAndResultsComeBack() throws Exception {
        Event event = openAndSubscribe("e2");
        // The open vote is the last one published.
        FlexiPoll poll = (FlexiPoll) event.getHistory().get(event.getHistory().size() - 1);
        List<String> calls = new ArrayList<>();
        poll.registerCallback(new Diametric.Callback() {
            public void onVote() { calls.add("vote"); }
            public void onResults() { calls.add("results"); }
            public void onStateChanged(Diametric.State state) {}
        });

        String userId = "user-" + System.nanoTime();
        User.signIn(userId, 1700000000L, StandInServer.sign(userId, 1700000000L));
        poll.vote(new int[] {2}, new int[] {3});
        idleUntil(() -> calls.size() == 2);

        assertEquals(List.of("vote", "results"), calls);
        assertArrayEquals(new int[] {2, 3}, poll.getUserVote());
        assertTrue(poll.getResults().get(1).getAsInt() >= 3);
        boolean recorded = false;
        for (JsonElement vote : StandInServer.admin("GET", "/admin/votes", null).getAsJsonArray("votes")) {
            recorded |= vote.getAsJsonObject().has("user_id") && vote.getAsJsonObject().get("user_id").getAsString().equals(userId);
        }
        assertTrue(recorded);
    }

    private static Event openAndSubscribe(String eventId) throws Exception {
        LViS lvis = LViS.getInstance();
        lvis.setProject("https://lvis.example", "test");
        boolean[] done = {false};
        lvis.open(new LViSObserver() {
            public void onInit(boolean reinit) { done[0] = true; }
            public void onScheduleReinit(long backoffMillis) {}
            public void onEventPublished(Event event) {}
            public void onMessageReceived(Message message) {}
            public void onSettingsChanged() {}
        });
        idleUntil(() -> done[0]);
        Event event = null;
        for (Event e : lvis.getAllEvents()) {
            if (e.getId().equals(eventId)) event = e;
        }
        done[0] = false;
        lvis.subscribe(event, new ResultCallback() {
            public void onSuccess(Object result) { done[0] = true; }
            public void onFailed(String reason) { throw new AssertionError(reason); }
        });
        idleUntil(() -> done[0]);
        return event;
    }

    /** Runs the main looper until done, for at most 10 s. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
