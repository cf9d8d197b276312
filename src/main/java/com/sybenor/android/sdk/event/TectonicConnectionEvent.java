package com.sybenor.android.sdk.event;

import com.sybenor.android.sdk.TectonicException;

import org.json.JSONObject;

/**
 * Posted sticky on every change of the connection: with the vars when connected, with the error
 * when not.
 */
public class TectonicConnectionEvent {

    private final JSONObject vars;
    private final TectonicException error;

    public TectonicConnectionEvent(JSONObject vars) {
        this.vars = vars;
        this.error = null;
    }

    public TectonicConnectionEvent(TectonicException error) {
        this.vars = null;
        this.error = error;
    }

    public boolean isConnected() {
        return error == null;
    }

    public JSONObject getVars() {
        return vars;
    }

    public TectonicException getError() {
        return error;
    }
}
