/*
 * Stand-in for the maker's LViS SDK (uk.co.evrato.lvis), which can't be had: a live event. It keeps
 * the event's JSON as the server sent it; LViS makes one object per id, updates it in place, fills
 * its history on subscribe and tells its callback what changes.
 */
package uk.co.evrato.lvis.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import uk.co.evrato.lvis.model.elements.base.Element;

public class Event {
    public enum State { UPCOMING, ACTIVE, FINISHED }

    public interface Callback {
        void onUpdated();
        void onStateChanged(State state);
        void onElementPublished(Element element);
        void onElementUpdated(Element element);
        void onElementRevoked(Element element);
    }

    private final List<Element> history = new ArrayList<>();
    private JsonObject json;
    private boolean subscribed;
    private Callback callback;

    /** Not in the SDK's API: LViS makes the event from the server's JSON. */
    public Event(JsonObject json) {
        this.json = json;
    }

    public String getId() {
        return json.get("id").getAsString();
    }

    public String getName() {
        JsonElement name = json.get("name");
        return name == null ? null : name.getAsString();
    }

    /** Seconds. */
    public long getStartAt() {
        JsonElement start = json.get("start_at");
        return start == null ? 0 : start.getAsLong();
    }

    /** Seconds; 0 while open-ended. */
    public long getEndAt() {
        JsonElement end = json.get("end_at");
        return end == null ? 0 : end.getAsLong();
    }

    public State getState() {
        return State.valueOf(json.get("state").getAsString().toUpperCase(Locale.ROOT));
    }

    public boolean isProlonged() {
        JsonElement prolonged = json.get("prolonged");
        return prolonged != null && prolonged.getAsBoolean();
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public JsonObject getCustomFields() {
        JsonElement fields = json.get("custom_fields");
        return fields != null && fields.isJsonObject() ? fields.getAsJsonObject() : new JsonObject();
    }

    /** The subscribed history; one list for the event's life, which callers may change. */
    public List<Element> getHistory() {
        return history;
    }

    public void registerCallback(Callback callback) {
        this.callback = callback;
    }

    /** Not in the SDK's API: the callback LViS tells of element changes. */
    public Callback getCallback() {
        return callback;
    }

    /** Not in the SDK's API: the event's newest fields; a change reaches the callback. */
    public void update(JsonObject json) {
        if (json.equals(this.json)) return;
        State state = getState();
        this.json = json;
        if (callback == null) return;
        callback.onUpdated();
        if (getState() != state) callback.onStateChanged(getState());
    }

    /**
     * Not in the SDK's API: the history subscribe loaded. The callback then hears the event's
     * state, so a screen that listens before subscribing can show it.
     */
    public void subscribed(List<Element> elements) {
        history.clear();
        history.addAll(elements);
        subscribed = true;
        if (callback != null) callback.onStateChanged(getState());
    }
}
