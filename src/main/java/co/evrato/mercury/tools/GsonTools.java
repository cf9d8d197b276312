/*
 * Holds one Gson and one JsonParser for the whole process, created when the class loads, so
 * callers share them instead of building their own.
 */
package co.evrato.mercury.tools;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

/**
 * Shared Gson instances; both are thread-safe.
 */
public class GsonTools {

    private static final Gson gson = new Gson();
    private static final JsonParser jsonParser = new JsonParser();

    public static Gson getGson() {
        return gson;
    }

    public static JsonParser getJsonParser() {
        return jsonParser;
    }
}
