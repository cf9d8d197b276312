/*
 * Stand-in for the maker's LViS SDK (uk.co.evrato.lvis), which can't be had: a prediction, whose
 * correct option is revealed after the event.
 */
package uk.co.evrato.lvis.model.elements;

import com.google.gson.JsonElement;

import uk.co.evrato.lvis.model.elements.base.Quiz;

public class Prediction extends Quiz {

    public boolean hasFixedDuration() {
        JsonElement fixed = json.get("fixed_duration");
        return fixed != null && fixed.getAsBoolean();
    }
}
