/*
 * Stand-in for the vote sign-in backends (signer.example), part of the stand-in server (not app
 * code). They sign a user with StandInServer.sign, so that LViS takes the user's votes:
 * - POST /twilio/{uuid}/sign {"ticket": "..."}: a ticket stands for one user (the same ticket, the
 *   same user); the answer is {"user_id", "timestamp" (s), "signature"}, or for a revoked ticket
 *   403 {"code": "16", "message": "..."}.
 * - POST /recaptcha/{token} {}: a reCAPTCHA token makes a new user, whose id the answer gives; that
 *   id in place of a token signs the same user again. The answer is {"success": true, "id",
 *   "timecode" (s), "signature"}.
 * - GET /admin/signer: what they received, {"requests": [{"path", "body"}, ...]} in order.
 * - POST /admin/signer/revoke {"ticket": "..."}: the ticket is refused from then on.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

final class Signer {
    private final JsonArray requests = new JsonArray();
    private final Set<String> revoked = new HashSet<>();
    private final Set<String> ids = new HashSet<>();

    static void serve(HttpServer server) {
        Signer signer = new Signer();
        for (String path : new String[] {"/twilio/", "/recaptcha/", "/admin/signer"}) server.createContext(path, signer::handle);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject json = body.isEmpty() ? new JsonObject() : new JsonParser().parse(body).getAsJsonObject();
        String ticket = json.has("ticket") ? json.get("ticket").getAsString() : null;
        JsonObject answer = new JsonObject();
        int status = 200;
        long now = System.currentTimeMillis() / 1000;
        if (path.equals("/admin/signer")) {
            answer.add("requests", requests);
        } else if (path.equals("/admin/signer/revoke")) {
            revoked.add(ticket);
        } else {
            JsonObject request = new JsonObject();
            request.addProperty("path", path);
            request.addProperty("body", body);
            requests.add(request);
        }
        if (path.startsWith("/twilio/")) {
            if (revoked.contains(ticket)) {
                status = 403;
                answer.addProperty("code", "16");
                answer.addProperty("message", "This registration is no longer valid. Please register again.");
            } else {
                String userId = UUID.nameUUIDFromBytes(ticket.getBytes(StandardCharsets.UTF_8)).toString();
                answer.addProperty("user_id", userId);
                answer.addProperty("timestamp", now);
                answer.addProperty("signature", sign(userId, now));
            }
        } else if (path.startsWith("/recaptcha/")) {
            String token = path.substring("/recaptcha/".length());
            String id = ids.contains(token) ? token : UUID.randomUUID().toString();
            ids.add(id);
            answer.addProperty("success", true);
            answer.addProperty("id", id);
            answer.addProperty("timecode", now);
            answer.addProperty("signature", sign(id, now));
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private static String sign(String userId, long timestamp) {
        try {
            return StandInServer.sign(userId, timestamp);
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
