/*
 * Stand-in for the app's Auth0 sign-in backend (the "auth0" LViS asset's data URL,
 * https://signer.example/auth0), for the stand-in server, which hands it /auth0/user. It checks the access token with the
 * Auth0 stand-in (StandInAuth0.claims) and gives the vote signature of StandInServer.sign:
 * - POST /auth0/user?projectId= {"accessToken"}: registers the token's subject (or finds it
 *   registered): 201 {"userId", "timestamp", "signature"}.
 * - GET /auth0/user?projectId=&userId=&accessToken=: 200 {"timestamp", "signature"}; 404 when no
 *   subject has that user id, 400 when it is another subject's.
 * Both answer 401 for a token that does not verify (bad signature, expired) and 403 when the
 * token's email-verified claim is false.
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

final class Auth0Backend {
    private final StandInAuth0 auth0;
    /** Subject to user id. */
    private final Map<String, String> users = new HashMap<>();

    Auth0Backend(StandInAuth0 auth0) {
        this.auth0 = auth0;
    }

    synchronized void call(HttpExchange exchange, String body) throws IOException {
        Map<String, String> query = StandInAuth0.query(exchange.getRequestURI().getRawQuery());
        boolean post = exchange.getRequestMethod().equals("POST");
        JsonObject claims = auth0.claims(post ? new JsonParser().parse(body).getAsJsonObject().get("accessToken").getAsString() : query.get("accessToken"));
        int status = 200;
        if (claims == null) {
            status = 401;
        } else {
            JsonElement verified = claims.get("https://auth.tv2.dk/email_verified");
            String sub = claims.get("sub").getAsString();
            if (verified == null || !verified.getAsBoolean()) {
                status = 403;
            } else if (post) {
                users.putIfAbsent(sub, "a0-" + (users.size() + 1));
                status = 201;
            } else if (!users.containsValue(query.get("userId"))) {
                status = 404;
            } else if (!query.get("userId").equals(users.get(sub))) {
                status = 400;
            }
        }
        JsonObject out = new JsonObject();
        if (status < 300) {
            String userId = users.get(claims.get("sub").getAsString());
            long timestamp = System.currentTimeMillis() / 1000;
            if (post) out.addProperty("userId", userId);
            out.addProperty("timestamp", timestamp);
            try {
                out.addProperty("signature", StandInServer.sign(userId, timestamp));
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        } else {
            out.addProperty("error", "status " + status);
        }
        StandInSns.send(exchange, status, "application/json", out.toString());
    }
}
