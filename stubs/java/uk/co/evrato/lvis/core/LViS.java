/*
 * Stand-in for the maker's LViS SDK (uk.co.evrato.lvis), which can't be had: the live-event
 * client. It speaks the HTTP protocol of the stand-in server (stubs/server): settings, a session,
 * the events and their histories, and an update feed polled about every second; a failed poll
 * reconnects after a backoff doubling from 1 s to 30 s. Network work runs on one background
 * thread; the model changes and every callback happen on the main thread.
 */
package uk.co.evrato.lvis.core;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;

import uk.co.evrato.enmasse.core.Enmasse;
import uk.co.evrato.enmasse.model.Message;
import uk.co.evrato.lvis.LViSObserver;
import uk.co.evrato.lvis.model.Event;
import uk.co.evrato.lvis.model.elements.Data;
import uk.co.evrato.lvis.model.elements.FlexiPoll;
import uk.co.evrato.lvis.model.elements.Prediction;
import uk.co.evrato.lvis.model.elements.RegularPoll;
import uk.co.evrato.lvis.model.elements.SwingPoll;
import uk.co.evrato.lvis.model.elements.Trivia;
import uk.co.evrato.lvis.model.elements.base.Element;
import uk.co.evrato.lvis.util.ResultCallback;

public class LViS {
    private static final LViS INSTANCE = new LViS();
    private static final long MAX_BACKOFF = 30000;

    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "LViS");
        thread.setDaemon(true);
        return thread;
    });
    private final List<Event> events = new ArrayList<>();
    private final Map<Long, Element> elements = new HashMap<>();
    private final Map<Long, String> elementEvents = new HashMap<>();
    private Project project;
    private JsonObject assets;
    private LViSObserver observer;
    private boolean inited;
    /** Bumped by open and close; work of an older connection stops when it sees the change. */
    private volatile int connection;
    private volatile long serverTimeOffset;

    public static LViS getInstance() {
        return INSTANCE;
    }

    public void setProject(String host, String uuid) {
        project = new Project();
        project.host = host;
        project.uuid = uuid;
    }

    public Project getProject() {
        return project;
    }

    public String getProjectUuid() {
        return project == null ? null : project.uuid;
    }

    /** The project's assets, from loadSettings. */
    public JsonObject getAssets() {
        return assets;
    }

    /** The server's clock in ms, from the offset measured at the last answer. */
    public long getServerTime() {
        return System.currentTimeMillis() + serverTimeOffset;
    }

    /** Result: the settings JsonObject, keyed by locale code. */
    public void loadSettings(ResultCallback callback) {
        async("GET", "/settings", null, callback, answer -> {
            assets = answer.getAsJsonObject("assets");
            return answer.getAsJsonObject("settings");
        });
    }

    /** Every event of the project, in the server's order; empty before open. */
    public List<Event> getAllEvents() {
        return new ArrayList<>(events);
    }

    /** Loads the event's history and marks it subscribed. Result: none (null; callers type it Void). */
    public void subscribe(Event event, ResultCallback callback) {
        async("GET", "/events/" + event.getId() + "/history", null, callback, answer -> {
            List<Element> history = new ArrayList<>();
            for (JsonElement element : answer.getAsJsonArray("elements")) {
                history.add(element(event.getId(), element.getAsJsonObject()));
            }
            event.subscribed(history);
            return null;
        });
    }

    /** A session (once), the events, then onInit and the update feed. A new connection starts with no events, so none subscribed. */
    public void open(LViSObserver observer) {
        this.observer = observer;
        events.clear();
        elements.clear();
        elementEvents.clear();
        inited = false;
        int connection = ++this.connection;
        worker.execute(() -> connect(connection, 1000));
    }

    public void close() {
        connection++;
    }

    /**
     * Not in the SDK's API: sends a vote of the signed-in user (User.signIn) on an element of a
     * subscribed event; onVoted gets the user's vote as the server recorded it.
     */
    public void vote(Element element, int[] options, int[] values, Consumer<int[]> onVoted) {
        JsonObject body = new JsonObject();
        body.add("options", Enmasse.getGson().toJsonTree(options));
        body.add("values", Enmasse.getGson().toJsonTree(values));
        body.addProperty("session_id", Enmasse.getInstance().getSessionId());
        body.addProperty("user_id", User.userId);
        body.addProperty("timestamp", User.timestamp);
        body.addProperty("signature", User.signature);
        String path = "/events/" + elementEvents.get(element.getId()) + "/elements/" + element.getId() + "/votes";
        async("POST", path, body, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                onVoted.accept((int[]) result);
            }

            @Override
            public void onFailed(String reason) {
                Log.w("LViS", "vote on " + element.getId() + " failed: " + reason);
            }
        }, answer -> Enmasse.getGson().fromJson(answer.get("user_vote"), int[].class));
    }

    /** Runs the request on the worker; the answer becomes the callback's result on the main thread. */
    private void async(String method, String path, JsonObject body, ResultCallback callback,
                       Function<JsonObject, Object> result) {
        worker.execute(() -> {
            try {
                JsonObject answer = request(method, path, body);
                post(() -> callback.onSuccess(result.apply(answer)));
            } catch (IOException e) {
                post(() -> callback.onFailed(e.getMessage()));
            }
        });
    }

    private JsonObject request(String method, String path, JsonObject body) throws IOException {
        JsonObject answer = Enmasse.getInstance().request(method, project.host + "/projects/" + project.uuid + path, body);
        serverTimeOffset = answer.get("server_time").getAsLong() - System.currentTimeMillis();
        return answer;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Worker thread. If this try fails, the next one comes after backoff. */
    private void connect(int connection, long backoff) {
        if (connection != this.connection) return;
        try {
            if (Enmasse.getInstance().getSessionId() == null) request("POST", "/sessions", new JsonObject());
            JsonObject answer = request("GET", "/events", null);
            post(() -> {
                if (connection != this.connection) return;
                for (JsonElement event : answer.getAsJsonArray("events")) event(event.getAsJsonObject());
                observer.onInit(inited);
                inited = true;
            });
            schedulePoll(connection, answer.get("seq").getAsLong());
        } catch (IOException e) {
            reconnect(connection, backoff);
        }
    }

    private void reconnect(int connection, long backoff) {
        post(() -> {
            if (connection == this.connection) observer.onScheduleReinit(backoff);
        });
        worker.schedule(() -> connect(connection, Math.min(backoff * 2, MAX_BACKOFF)), backoff, TimeUnit.MILLISECONDS);
    }

    private void schedulePoll(int connection, long seq) {
        worker.schedule(() -> poll(connection, seq), 1, TimeUnit.SECONDS);
    }

    private void poll(int connection, long seq) {
        if (connection != this.connection) return;
        try {
            JsonObject answer = request("GET", "/updates?since=" + seq + "&session_id=" + Enmasse.getInstance().getSessionId(), null);
            post(() -> {
                if (connection != this.connection) return;
                for (JsonElement update : answer.getAsJsonArray("updates")) apply(update.getAsJsonObject());
            });
            schedulePoll(connection, answer.get("seq").getAsLong());
        } catch (IOException e) {
            reconnect(connection, 1000);
        }
    }

    /** Main thread: the event of that JSON, made or updated in place. */
    private Event event(JsonObject json) {
        String id = json.get("id").getAsString();
        for (Event event : events) {
            if (event.getId().equals(id)) {
                event.update(json);
                return event;
            }
        }
        Event event = new Event(json);
        events.add(event);
        return event;
    }

    /** Main thread: the element of that JSON, made or updated in place. */
    private Element element(String eventId, JsonObject json) {
        long id = json.get("id").getAsLong();
        Element element = elements.get(id);
        if (element == null) {
            element = create(json.get("type").getAsString());
            elements.put(id, element);
            elementEvents.put(id, eventId);
        }
        element.update(json);
        return element;
    }

    private static Element create(String type) {
        switch (type) {
            case "regular_poll": return new RegularPoll();
            case "flexi_poll": return new FlexiPoll();
            case "swing_poll": return new SwingPoll();
            case "prediction": return new Prediction();
            case "trivia": return new Trivia();
            default: return new Data();
        }
    }

    /** Main thread: one update of the feed. Element changes count for subscribed events only. */
    private void apply(JsonObject update) {
        String kind = update.get("kind").getAsString();
        switch (kind) {
            case "event_published":
                observer.onEventPublished(event(update.getAsJsonObject("event")));
                return;
            case "event_updated":
                event(update.getAsJsonObject("event"));
                return;
            case "settings_changed":
                observer.onSettingsChanged();
                return;
            case "message":
                observer.onMessageReceived(Enmasse.getGson().fromJson(update.get("message"), Message.class));
                return;
        }
        String eventId = update.get("event_id").getAsString();
        Event event = null;
        for (Event e : events) {
            if (e.getId().equals(eventId) && e.isSubscribed()) event = e;
        }
        if (event == null) return;
        Event.Callback callback = event.getCallback();
        if (kind.equals("element_revoked")) {
            long id = update.get("element_id").getAsLong();
            Element element = elements.remove(id);
            elementEvents.remove(id);
            if (element == null) return;
            event.getHistory().remove(element);
            if (callback != null) callback.onElementRevoked(element);
            return;
        }
        Element element = element(eventId, update.getAsJsonObject("element"));
        if (kind.equals("element_published")) {
            if (!event.getHistory().contains(element)) event.getHistory().add(element);
            if (callback != null) callback.onElementPublished(element);
        } else if (callback != null) {
            callback.onElementUpdated(element);
        }
    }

    public static class Project {
        public String host;
        public String uuid;
    }
}
