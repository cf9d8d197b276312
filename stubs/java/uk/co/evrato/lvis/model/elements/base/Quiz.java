/*
 * Stand-in for the maker's LViS SDK (uk.co.evrato.lvis), which can't be had: a question with a
 * correct option, which the server sends once the quiz is revealed.
 */
package uk.co.evrato.lvis.model.elements.base;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Quiz extends Votable {
    public enum State { Active, Stopped, Revealed }

    public interface Callback {
        void onVote();
        void onResults();
        void onStateChanged(State state);
    }

    private Callback callback;

    public State getState() {
        String state = getString("state");
        return "revealed".equals(state) ? State.Revealed : "stopped".equals(state) ? State.Stopped : State.Active;
    }

    /** A revealed quiz is stopped too. */
    public boolean isStopped() {
        return getState() != State.Active;
    }

    public boolean isRevealed() {
        return getState() == State.Revealed;
    }

    public int getCorrectOption() {
        return (int) getLong("correct_option");
    }

    public void registerCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    void voted() {
        if (callback != null) callback.onVote();
    }

    @Override
    public void update(JsonObject json) {
        State state = getState();
        JsonElement results = this.json.get("results");
        super.update(json);
        if (callback == null) return;
        if (hasResults() && !getResults().equals(results)) callback.onResults();
        if (getState() != state) callback.onStateChanged(getState());
    }
}
