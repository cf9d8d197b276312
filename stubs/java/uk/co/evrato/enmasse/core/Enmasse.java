/*
 * Stand-in for the maker's Enmasse transport (uk.co.evrato.enmasse), which can't be had: the shared
 * Gson, the session the live server gave, and the JSON-over-HTTP requests of the LViS stand-in.
 */
package uk.co.evrato.enmasse.core;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class Enmasse {
    private static final Enmasse INSTANCE = new Enmasse();
    private static final Gson GSON = new Gson();

    private volatile String sessionId;

    public static Enmasse getInstance() {
        return INSTANCE;
    }

    public static Gson getGson() {
        return GSON;
    }

    /** The session id the server gave (LViS.open asks for one); null before. */
    public String getSessionId() {
        return sessionId;
    }

    /**
     * Not in the SDK's API: one blocking JSON request for LViS, off the main thread. A non-2xx
     * answer throws with the server's "error" text; a "session_id" in an answer is kept.
     */
    public JsonObject request(String method, String url, JsonObject body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (Writer out = new OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8)) {
                GSON.toJson(body, out);
            }
        }
        int status = connection.getResponseCode();
        InputStream stream = status < 300 ? connection.getInputStream() : connection.getErrorStream();
        JsonObject answer = null;
        if (stream != null) {
            try (Reader in = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                answer = GSON.fromJson(in, JsonObject.class);
            }
        }
        if (status >= 300 || answer == null) {
            throw new IOException(answer != null && answer.has("error") ? answer.get("error").getAsString() : "HTTP " + status);
        }
        if (answer.has("session_id")) {
            sessionId = answer.get("session_id").getAsString();
        }
        return answer;
    }
}
