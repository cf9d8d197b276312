/*
 * Stand-in for the maker's LViS SDK (uk.co.evrato.lvis), which can't be had: a poll whose results
 * show as its reveal mode says ("always", "after_vote", "after_stop"), or when forced.
 */
package uk.co.evrato.lvis.model.elements;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import uk.co.evrato.lvis.model.elements.base.Diametric;

public class RegularPoll extends Diametric {
    private boolean forceReveal;

    public String getRevealResultsMode() {
        return getString("reveal_results_mode");
    }

    /** null when the server sent none. */
    public JsonObject getResultsPerSource() {
        JsonElement results = json.get("results_per_source");
        return results != null && results.isJsonObject() ? results.getAsJsonObject() : null;
    }

    /** Shows the results whatever the reveal mode; results held back until now reach onResults. */
    public void setForceReveal() {
        boolean hadResults = hasResults();
        forceReveal = true;
        if (!hadResults && hasResults() && callback != null) callback.onResults();
    }

    @Override
    public boolean hasResults() {
        if (!super.hasResults() || forceReveal) return super.hasResults();
        switch (String.valueOf(getRevealResultsMode())) {
            case "after_vote": return hasUserVoted();
            case "after_stop": return isStopped();
            default: return true;
        }
    }
}
