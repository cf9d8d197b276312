package com.sybenor.android.sdk.event;

import org.json.JSONObject;

/**
 * Vars that changed in the service, keyed by their dotted names.
 */
public class VarUpdateEvent {

    private final JSONObject json;

    public VarUpdateEvent(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJson() {
        return json;
    }
}
