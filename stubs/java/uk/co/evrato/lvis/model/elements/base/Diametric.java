/*
 * Stand-in for the maker's LViS SDK (uk.co.evrato.lvis), which can't be had: a poll, active until
 * the server stops it.
 */
package uk.co.evrato.lvis.model.elements.base;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Diametric extends Votable {
    public enum State { Active, Stopped }

    public interface Callback {
        void onVote();
        void onResults();
        void onStateChanged(State state);
    }

    protected Callback callback;

    public State getState() {
        return "stopped".equals(getString("state")) ? State.Stopped : State.Active;
    }

    public boolean isStopped() {
        return getState() == State.Stopped;
    }

    public void registerCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    void voted() {
        if (callback != null) callback.onVote();
    }

    /** New or newly shown results come before a changed state, as a live poll moves. */
    @Override
    public void update(JsonObject json) {
        State state = getState();
        boolean hadResults = hasResults();
        JsonElement results = this.json.get("results");
        super.update(json);
        if (callback == null) return;
        if (hasResults() && (!hadResults || !getResults().equals(results))) callback.onResults();
        if (getState() != state) callback.onStateChanged(getState());
    }
}
