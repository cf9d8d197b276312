/*
 * Stand-in for the app's outside servers, for the tests and the start class (not app code). One
 * HttpsServer on 127.0.0.1:443 answers every host of stubs/hosts (the test JVM resolves them here
 * through -Djdk.net.hosts.file) with one certificate: the store javax.net.ssl.trustStore names,
 * target/stubs.p12, which scripts/stubs-cert.sh makes and the JVM trusts.
 *
 * Hosts:
 * - config.example: /showapp/static/config-prod.json, the app's config.
 * - lvis.example: the LViS protocol of the LViS stand-in client (stubs/java/uk/co/evrato/lvis), under
 *   /projects/{uuid} (any uuid; one project's state): GET settings, POST sessions, GET events,
 *   GET events/{id}/history, GET updates?since={seq}, POST events/{id}/elements/{id}/votes. Every
 *   answer carries server_time (ms); errors are {"error": "..."}.
 * - media.example: the files under stubs/data/media, and plain placeholder images (Media).
 * - tracker.example: the content tracker's GraphQL over the elements (Tracker).
 * - sns.<region>.amazonaws.com: AWS SNS, in StandInSns (its header), with GET and DELETE /admin/sns.
 * - shop.example: the Shopify storefront's products and checkouts, with their web checkout pages,
 *   and the web shop's pages (ShopStandIn, its header), with GET /admin/checkouts and POST /admin/shop/fail.
 * - api.twitter.com (tweets by id) and instagram.example (post pages), in Social (its header).
 * - signer.example: the vote sign-in backends, in Signer (its header), with /admin/signer.
 * - <bucket>.s3.<region>.amazonaws.com: AWS S3, in StandInS3.
 * - auth0.example: Auth0's endpoints, in StandInAuth0, with POST /admin/auth0/...;
 *   signer.example/auth0/user: the Auth0 sign-in backend, in Auth0Backend.
 * - /admin/... on any host: the control calls of runs and tests (admin() sends them):
 *   POST /admin/events (an Event: published, or a known id updated),
 *   POST /admin/elements?event={id} (an Element: published, or merged into a known id),
 *   POST /admin/elements/{id}/stop, /reveal, /revoke, POST /admin/settings ({"all": {...}} merged
 *   per locale), POST /admin/messages (a Message), GET /admin/votes (the votes recorded),
 *   POST /admin/config (a config to serve; an empty body: the file's again),
 *   POST /admin/config/fail (the config answers 500 until the next /admin/config),
 *   POST /admin/assets (the LViS assets to serve, e.g. with "auth0" for the Auth0 vote flow; an
 *   empty body: the file's again),
 *   POST /admin/lvis/fail (the LViS protocol answers 503, as if down, until POST /admin/lvis).
 *   Each change goes to the clients as an update of the feed.
 *
 * Data, read from stubs/data at start: config.json; settings.json ({"all": {...}, <locale>: {...}});
 * assets.json (the project's LViS assets); events.json (the events, in order); elements.json (each
 * event's elements in publishing order, keyed by event id); vote-key.txt (the key of sign());
 * media/ (static files; none are needed); shop-products.json (the shop's products, read at each
 * request); tweets.json and instagram.json (Social).
 *
 * A vote on a poll of a vote event (custom_fields.type "vote") needs signature = sign(user_id,
 * timestamp), else 403. Votes are kept and summed into the element's "results" (one count per
 * entry of "options", found by option id); the voter gets "user_vote": its options followed by its
 * values. A quiz's correct_option goes out only once the quiz is revealed.
 *
 * Robolectric loads this class once per sandbox; the first start() in the JVM serves, and the
 * others find it running (the system property "stubs.server").
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
    private static final Path DATA = Paths.get("stubs/data");
    private static final String RUNNING = "stubs.server";
    private static StandInServer instance;

    private final HttpsServer server;
    private final JsonObject settings = read("settings.json").getAsJsonObject();
    private JsonObject assets = read("assets.json").getAsJsonObject();
    private final JsonArray events = read("events.json").getAsJsonArray();
    private final JsonObject elements = read("elements.json").getAsJsonObject();
    private final Tracker tracker = new Tracker(elements);
    private final JsonArray updates = new JsonArray();
    private final JsonArray votes = new JsonArray();
    private final StandInSns sns = new StandInSns();
    private final Social social = new Social(read("tweets.json"), read("instagram.json").getAsJsonObject());
    private final StandInAuth0 auth0 = new StandInAuth0();
    private final Auth0Backend auth0Backend = new Auth0Backend(auth0);
    private final StandInS3 s3 = new StandInS3();
    private final ShopStandIn shop = new ShopStandIn();
    private JsonElement config = read("config.json");
    private boolean configFails;
    private boolean lvisFails;
    private int sessions;

    /** Serves, unless this JVM already does. */
    public static synchronized void start() throws IOException, GeneralSecurityException {
        if (System.getProperty(RUNNING) == null) {
            instance = new StandInServer();
            System.setProperty(RUNNING, "true");
        }
    }

    /** Stops serving, if this class's start() served. */
    public static synchronized void stop() {
        if (instance != null) {
            instance.server.stop(0);
            instance = null;
            System.clearProperty(RUNNING);
        }
    }

    /**
     * Sends one control call, e.g. admin("POST", "/admin/elements?event=e1", element), and returns
     * the answer; a path of another host is given whole, e.g. "https://shop.example/admin/checkouts".
     */
    public static JsonObject admin(String method, String path, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(path.startsWith("https:") ? path : "https://lvis.example" + path).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        try (InputStream in = status < 300 ? connection.getInputStream() : connection.getErrorStream()) {
            JsonObject answer = new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            if (status >= 300) throw new IOException(status + ": " + answer.get("error").getAsString());
            return answer;
        }
    }

    /** The signature a sign-in backend gives a user: hex(HMAC-SHA256(key, userId + ":" + timestamp)). */
    public static String sign(String userId, long timestamp) throws IOException, GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(Files.readString(DATA.resolve("vote-key.txt")).trim().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] hash = mac.doFinal((userId + ":" + timestamp).getBytes(StandardCharsets.UTF_8));
        return String.format("%064x", new BigInteger(1, hash));
    }

    private StandInServer() throws IOException, GeneralSecurityException {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("javax.net.ssl.trustStore")))) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.createContext("/admin/sns", sns);
        Signer.serve(server);
        server.createContext("/admin/auth0", auth0);
        server.start();
    }

    private static JsonElement read(String name) {
        try {
            return new JsonParser().parse(Files.readString(DATA.resolve(name)));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An answer other than 200. */
    private static class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        URI uri = exchange.getRequestURI();
        if (host.contains(".s3.")) {
            s3.call(exchange);
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (host.startsWith("sns.")) {
            sns.call(exchange, body);
            return;
        }
        if (host.equals("shop.example")) {
            shop.handle(exchange, uri, body);
            return;
        }
        if (host.equals("api.twitter.com") || host.equals("instagram.example")) {
            social.call(exchange, host);
            return;
        }
        if (host.equals("auth0.example")) {
            auth0.call(exchange, body);
            return;
        }
        if (host.equals("signer.example") && uri.getPath().equals("/auth0/user")) {
            auth0Backend.call(exchange, body);
            return;
        }
        int status = 200;
        String type = "application/json";
        byte[] out;
        try {
            if (host.equals("media.example")) {
                Media media = Media.find(DATA.resolve("media"), uri.getPath().substring(1));
                if (media == null) throw new Failure(404, "no file " + uri.getPath());
                out = media.bytes();
                type = media.type();
            } else {
                out = answer(host, exchange.getRequestMethod(), uri, body).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            status = e instanceof Failure ? ((Failure) e).status : 500;
            JsonObject error = new JsonObject();
            error.addProperty("error", String.valueOf(e.getMessage()));
            error.addProperty("server_time", System.currentTimeMillis());
            out = error.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    /** Requests come one at a time, on the server's one thread. */
    private JsonElement answer(String host, String method, URI uri, String body) {
        String path = uri.getPath();
        JsonObject json = body.isEmpty() ? null : new JsonParser().parse(body).getAsJsonObject();
        if (path.startsWith("/admin/")) return admin(method, path, uri.getQuery(), json);
        if (host.equals("config.example") && path.equals("/showapp/static/config-prod.json")) {
            if (configFails) throw new Failure(500, "config unavailable");
            return config;
        }
        if (host.equals("tracker.example") && path.equals("/graphql")) return tracker.answer(uri.getQuery(), json);
        if (!path.startsWith("/projects/")) throw new Failure(404, "no " + path);
        if (lvisFails) throw new Failure(503, "LViS unavailable");
        String[] parts = path.split("/");
        JsonObject answer = lvis(method + " " + path.replaceFirst("^/projects/[^/]+", "").replaceAll("/(events|elements)/[^/]+", "/$1/*"),
                parts, uri.getQuery(), json);
        answer.addProperty("server_time", System.currentTimeMillis());
        return answer;
    }

    /** route: the method and the path after /projects/{uuid}, ids as *; parts: the path's parts. */
    private JsonObject lvis(String route, String[] parts, String query, JsonObject body) {
        JsonObject answer = new JsonObject();
        switch (route) {
            case "GET /settings":
                answer.add("settings", settings);
                answer.add("assets", assets);
                return answer;
            case "POST /sessions":
                answer.addProperty("session_id", "session-" + ++sessions);
                return answer;
            case "GET /events":
                answer.add("events", events);
                answer.addProperty("seq", updates.size());
                return answer;
            case "GET /events/*/history":
                JsonArray history = new JsonArray();
                for (JsonElement element : elements(parts[4])) history.add(wire(element.getAsJsonObject()));
                answer.add("elements", history);
                return answer;
            case "GET /updates":
                JsonArray since = new JsonArray();
                for (int i = Integer.parseInt(param(query, "since")); i < updates.size(); i++) since.add(updates.get(i));
                answer.add("updates", since);
                answer.addProperty("seq", updates.size());
                return answer;
            case "POST /events/*/elements/*/votes":
                answer.add("user_vote", vote(parts[4], Long.parseLong(parts[6]), body));
                return answer;
            default:
                throw new Failure(404, "no " + route);
        }
    }

    private JsonArray vote(String eventId, long id, JsonObject vote) {
        JsonObject element = find(elements(eventId), id);
        if (element == null) throw new Failure(404, "no element " + id);
        if ("vote".equals(string(event(eventId).getAsJsonObject("custom_fields"), "type")) && !signed(vote)) {
            throw new Failure(403, "not signed in");
        }
        JsonArray options = element.getAsJsonArray("options");
        JsonArray results = element.getAsJsonArray("results");
        if (results == null) {
            results = new JsonArray();
            for (int i = 0; i < options.size(); i++) results.add(0);
            element.add("results", results);
        }
        JsonArray chosen = vote.getAsJsonArray("options");
        JsonArray values = vote.getAsJsonArray("values");
        for (int i = 0; i < chosen.size(); i++) {
            int index = 0;
            while (index < options.size() && options.get(index).getAsJsonObject().get("id").getAsInt() != chosen.get(i).getAsInt()) index++;
            if (index == options.size()) throw new Failure(400, "no option " + chosen.get(i));
            results.set(index, new JsonPrimitive(results.get(index).getAsInt() + values.get(i).getAsInt()));
        }
        element.addProperty("updated_at", System.currentTimeMillis() / 1000);
        vote.addProperty("event_id", eventId);
        vote.addProperty("element_id", id);
        votes.add(vote);
        publish("element_updated", eventId, element);
        JsonArray userVote = chosen.deepCopy();
        userVote.addAll(values);
        return userVote;
    }

    private static boolean signed(JsonObject vote) {
        try {
            return sign(string(vote, "user_id"), vote.get("timestamp").getAsLong()).equals(string(vote, "signature"));
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private JsonObject admin(String method, String path, String query, JsonObject body) {
        String[] parts = path.split("/");
        switch (method + " " + path.replaceAll("/\\d+", "/*")) {
            case "POST /admin/events": {
                JsonObject event = event(body.get("id").getAsString());
                if (event == null) {
                    events.add(body);
                    update("event_published").add("event", body.deepCopy());
                } else {
                    merge(event, body);
                    update("event_updated").add("event", event.deepCopy());
                }
                break;
            }
            case "POST /admin/elements": {
                String eventId = param(query, "event");
                JsonArray list = elements(eventId);
                JsonObject element = find(list, body.get("id").getAsLong());
                long now = System.currentTimeMillis() / 1000;
                if (element == null) {
                    if (!body.has("published_at")) body.addProperty("published_at", now);
                    if (!body.has("updated_at")) body.addProperty("updated_at", now);
                    list.add(body);
                    publish("element_published", eventId, body);
                } else {
                    element.addProperty("updated_at", now);
                    merge(element, body);
                    publish("element_updated", eventId, element);
                }
                break;
            }
            case "POST /admin/elements/*/stop":
            case "POST /admin/elements/*/reveal": {
                String eventId = eventOf(Long.parseLong(parts[3]));
                JsonObject element = find(elements(eventId), Long.parseLong(parts[3]));
                element.addProperty("state", parts[4].equals("stop") ? "stopped" : "revealed");
                element.addProperty("updated_at", System.currentTimeMillis() / 1000);
                publish("element_updated", eventId, element);
                break;
            }
            case "POST /admin/elements/*/revoke": {
                String eventId = eventOf(Long.parseLong(parts[3]));
                elements(eventId).remove(find(elements(eventId), Long.parseLong(parts[3])));
                JsonObject update = update("element_revoked");
                update.addProperty("event_id", eventId);
                update.addProperty("element_id", Long.parseLong(parts[3]));
                break;
            }
            case "POST /admin/settings":
                for (Map.Entry<String, JsonElement> locale : body.entrySet()) {
                    if (!settings.has(locale.getKey())) settings.add(locale.getKey(), new JsonObject());
                    merge(settings.getAsJsonObject(locale.getKey()), locale.getValue().getAsJsonObject());
                }
                update("settings_changed");
                break;
            case "POST /admin/messages":
                update("message").add("message", body);
                break;
            case "GET /admin/votes": {
                JsonObject answer = new JsonObject();
                answer.add("votes", votes);
                return answer;
            }
            case "POST /admin/config":
                config = body == null ? read("config.json") : body;
                configFails = false;
                break;
            case "POST /admin/assets":
                assets = body == null ? read("assets.json").getAsJsonObject() : body;
                break;
            case "POST /admin/config/fail":
                configFails = true;
                break;
            case "POST /admin/lvis/fail":
            case "POST /admin/lvis":
                lvisFails = path.endsWith("/fail");
                break;
            default:
                throw new Failure(404, "no " + method + " " + path);
        }
        return new JsonObject();
    }

    /** Adds an update of that kind to the feed; returns it for its fields. */
    private JsonObject update(String kind) {
        JsonObject update = new JsonObject();
        update.addProperty("kind", kind);
        updates.add(update);
        return update;
    }

    /** An element update for the feed, with the element as it is now. */
    private void publish(String kind, String eventId, JsonObject element) {
        JsonObject update = update(kind);
        update.addProperty("event_id", eventId);
        update.add("element", wire(element).deepCopy());
    }

    /** The element as clients see it: a quiz's correct option only once revealed. */
    private static JsonObject wire(JsonObject element) {
        if (!element.has("correct_option") || "revealed".equals(string(element, "state"))) return element;
        JsonObject copy = element.deepCopy();
        copy.remove("correct_option");
        return copy;
    }

    private JsonArray elements(String eventId) {
        if (!elements.has(eventId)) elements.add(eventId, new JsonArray());
        return elements.getAsJsonArray(eventId);
    }

    private String eventOf(long elementId) {
        for (String eventId : elements.keySet()) {
            if (find(elements(eventId), elementId) != null) return eventId;
        }
        throw new Failure(404, "no element " + elementId);
    }

    private JsonObject event(String id) {
        for (JsonElement event : events) {
            if (event.getAsJsonObject().get("id").getAsString().equals(id)) return event.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject find(JsonArray list, long id) {
        for (JsonElement element : list) {
            if (element.getAsJsonObject().get("id").getAsLong() == id) return element.getAsJsonObject();
        }
        return null;
    }

    private static void merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> entry : from.entrySet()) into.add(entry.getKey(), entry.getValue());
    }

    private static String string(JsonObject json, String key) {
        JsonElement value = json == null ? null : json.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static String param(String query, String name) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) return pair.substring(name.length() + 1);
        }
        return null;
    }
}
