/*
 * Stand-in for AWS SNS (sns.<region>.amazonaws.com), for the stand-in server: the Query API
 * (POST form parameters, XML answers) of the calls the push registration makes. Signatures are
 * not checked. Endpoints and subscriptions are kept; GET /admin/sns lists them as JSON
 * ({"endpoints": [{"EndpointArn", "PlatformApplicationArn", "Token", "Enabled", ...}],
 * "subscriptions": [{"SubscriptionArn", "TopicArn", "Protocol", "Endpoint"}]}), DELETE /admin/sns
 * forgets them.
 *
 * CreatePlatformEndpoint gives a new endpoint, or the one of the application with the same token
 * and the same attributes; the same token with other attributes is the InvalidParameter error
 * "Endpoint <arn> already exists with the same token, but different attributes.".
 * SetEndpointAttributes merges the attributes; Subscribe to a topic gives one subscription per
 * protocol and endpoint.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Answers CreatePlatformEndpoint, SetEndpointAttributes and Subscribe from in-memory lists, and
 * takes any PlatformApplicationArn or TopicArn as given, while SNS answers NotFound for an
 * application or topic that does not exist.
 */
final class StandInSns implements HttpHandler {
    private final List<Map<String, String>> endpoints = new ArrayList<>();
    private final List<Map<String, String>> subscriptions = new ArrayList<>();

    /** The admin calls. */
    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        if (exchange.getRequestMethod().equals("DELETE")) {
            endpoints.clear();
            subscriptions.clear();
        }
        JsonObject state = new JsonObject();
        Gson gson = new Gson();
        state.add("endpoints", gson.toJsonTree(endpoints));
        state.add("subscriptions", gson.toJsonTree(subscriptions));
        send(exchange, 200, "application/json", state.toString());
    }

    /** An SNS call, its form parameters in body. */
    synchronized void call(HttpExchange exchange, String body) throws IOException {
        Map<String, String> in = new TreeMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            in.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String action = in.get("Action");
        String result;
        switch (action) {
            case "CreatePlatformEndpoint": {
                // A CustomUserData request parameter is ignored here, while SNS stores it as the
                // endpoint's CustomUserData attribute; only the Attributes.entry pairs, plus
                // Enabled, Token and PlatformApplicationArn, make up what a repeated registration
                // is compared against.
                Map<String, String> wanted = attributes(in);
                wanted.putIfAbsent("Enabled", "true");
                wanted.put("Token", in.get("Token"));
                wanted.put("PlatformApplicationArn", in.get("PlatformApplicationArn"));
                Map<String, String> endpoint = null;
                for (Map<String, String> known : endpoints) {
                    if (known.get("PlatformApplicationArn").equals(in.get("PlatformApplicationArn")) && known.get("Token").equals(in.get("Token"))) endpoint = known;
                }
                if (endpoint == null) {
                    endpoint = new LinkedHashMap<>();
                    endpoint.put("EndpointArn", in.get("PlatformApplicationArn").replace(":app/", ":endpoint/") + "/" + UUID.randomUUID());
                    endpoint.putAll(wanted);
                    endpoints.add(endpoint);
                } else {
                    Map<String, String> known = new LinkedHashMap<>(endpoint);
                    known.remove("EndpointArn");
                    if (!known.equals(wanted)) {
                        error(exchange, 400, "InvalidParameter", "Invalid parameter: Token Reason: Endpoint " + endpoint.get("EndpointArn")
                                + " already exists with the same token, but different attributes.");
                        return;
                    }
                }
                result = "<EndpointArn>" + endpoint.get("EndpointArn") + "</EndpointArn>";
                break;
            }
            case "SetEndpointAttributes": {
                Map<String, String> endpoint = endpoint(in.get("EndpointArn"));
                if (endpoint == null) {
                    error(exchange, 404, "NotFound", "Endpoint does not exist");
                    return;
                }
                endpoint.putAll(attributes(in));
                result = "";
                break;
            }
            case "Subscribe": {
                Map<String, String> subscription = null;
                for (Map<String, String> known : subscriptions) {
                    if (known.get("TopicArn").equals(in.get("TopicArn")) && known.get("Protocol").equals(in.get("Protocol"))
                            && known.get("Endpoint").equals(in.get("Endpoint"))) subscription = known;
                }
                if (subscription == null) {
                    subscription = new LinkedHashMap<>();
                    subscription.put("SubscriptionArn", in.get("TopicArn") + ":" + UUID.randomUUID());
                    subscription.put("TopicArn", in.get("TopicArn"));
                    subscription.put("Protocol", in.get("Protocol"));
                    subscription.put("Endpoint", in.get("Endpoint"));
                    subscriptions.add(subscription);
                }
                result = "<SubscriptionArn>" + subscription.get("SubscriptionArn") + "</SubscriptionArn>";
                break;
            }
            default:
                error(exchange, 400, "InvalidAction", "no action " + action);
                return;
        }
        send(exchange, 200, "text/xml", "<" + action + "Response xmlns=\"http://sns.amazonaws.com/doc/2010-03-31/\"><" + action + "Result>"
                + result + "</" + action + "Result><ResponseMetadata><RequestId>" + UUID.randomUUID() + "</RequestId></ResponseMetadata></"
                + action + "Response>");
    }

    /** The Attributes.entry.<n>.key/value parameters as a map. */
    private static Map<String, String> attributes(Map<String, String> in) {
        Map<String, String> attributes = new LinkedHashMap<>();
        for (int n = 1; in.containsKey("Attributes.entry." + n + ".key"); n++) {
            attributes.put(in.get("Attributes.entry." + n + ".key"), in.get("Attributes.entry." + n + ".value"));
        }
        return attributes;
    }

    private Map<String, String> endpoint(String arn) {
        for (Map<String, String> endpoint : endpoints) {
            if (endpoint.get("EndpointArn").equals(arn)) return endpoint;
        }
        return null;
    }

    private static void error(HttpExchange exchange, int status, String code, String message) throws IOException {
        send(exchange, status, "text/xml", "<ErrorResponse><Error><Type>Sender</Type><Code>" + code + "</Code><Message>" + message
                + "</Message></Error><RequestId>" + UUID.randomUUID() + "</RequestId></ErrorResponse>");
    }

    static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }
}
