/*
 * Holds either a JSON result or an error for one method ID. Each constructor sets only one of json
 * and error and leaves the other null, so callers check isError before using getJson or getError.
 */
package com.sybenor.android.sdk.event;

import com.sybenor.android.sdk.TectonicException;

import org.json.JSONObject;

/**
 * The result of one service call, matched to its callback by method ID.
 */
public class JsonResultEvent {

    private final String methodID;
    private final JSONObject json;
    private final TectonicException error;

    public JsonResultEvent(String methodID, JSONObject json) {
        this.methodID = methodID;
        this.json = json;
        this.error = null;
    }

    public JsonResultEvent(String methodID, TectonicException error) {
        this.methodID = methodID;
        this.json = null;
        this.error = error;
    }

    public String getMethodID() {
        return methodID;
    }

    public boolean isError() {
        return error != null;
    }

    public TectonicException getError() {
        return error;
    }

    public JSONObject getJson() {
        return json;
    }

    @Override
    public String toString() {
        // For a failed call it shows the error message where the JSON would be.
        return "JsonResultEvent{" + methodID + ", " + (isError() ? error.getMessage() : json) + "}";
    }
}
