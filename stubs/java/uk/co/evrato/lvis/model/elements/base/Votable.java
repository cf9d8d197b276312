/*
 * Stand-in for the maker's LViS SDK (uk.co.evrato.lvis), which can't be had: what polls and quizzes
 * share. The question, options and results come from the server; the user's vote is what the
 * server answered to vote().
 */
package uk.co.evrato.lvis.model.elements.base;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import uk.co.evrato.lvis.core.LViS;

abstract class Votable extends Frame {
    private int[] userVote;

    public JsonElement getQuestion() {
        return json.get("question");
    }

    public JsonElement getOptions() {
        return json.get("options");
    }

    public long getDuration() {
        return getLong("duration");
    }

    public int[] getUserVote() {
        return userVote;
    }

    public boolean hasUserVoted() {
        return userVote != null;
    }

    public boolean hasResults() {
        return json.get("results") instanceof JsonArray;
    }

    public JsonArray getResults() {
        return hasResults() ? json.getAsJsonArray("results") : null;
    }

    /** Sends the vote; the answer becomes the user's vote, then voted() runs. */
    public void vote(int[] options, int[] values) {
        LViS.getInstance().vote(this, options, values, vote -> {
            userVote = vote;
            voted();
        });
    }

    abstract void voted();
}
