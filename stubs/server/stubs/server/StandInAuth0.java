/*
 * Stand-in for Auth0's endpoints (auth0.example), for the stand-in server: what the Auth0 Android
 * library's web login with PKCE calls.
 * - GET /authorize: the library's query plus "email", the address the user logs in with on the
 *   login page (the run plays the browser). An address not seen before signs up, unconfirmed.
 *   Answers 302 to redirect_uri with a one-time code and the state.
 * - POST /oauth/token (JSON): exchanges the code, checking client_id, redirect_uri and that the
 *   SHA-256 of code_verifier is the code_challenge (else 403 invalid_grant). Answers an access token
 *   for the audience and scope asked, with sub and the tenant rule's claim
 *   "https://auth.tv2.dk/email_verified", and an ID token with sub, email and email_verified:
 *   JWTs signed HS256 with the tenant's key (the library checks no signature; the sign-in backend,
 *   Auth0Backend, does through claims()).
 * Admin calls: POST /admin/auth0/confirm?email= (the user follows the link in the confirmation
 * email; an unknown address signs up confirmed), POST /admin/auth0/rotate (the tenant's signing key
 * changes: tokens signed before no longer verify).
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

final class StandInAuth0 implements HttpHandler {
    private static final String ISSUER = "https://auth0.example/";
    private static final String VERIFIED_CLAIM = "https://auth.tv2.dk/email_verified";

    /** Email to [sub, "true" once confirmed]. */
    private final Map<String, String[]> users = new HashMap<>();
    /** Code to the authorize query it was given for, with the email. */
    private final Map<String, Map<String, String>> codes = new HashMap<>();
    private byte[] key = newKey();

    /** The admin calls. */
    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().endsWith("/rotate")) {
            key = newKey();
        } else {
            user(query(exchange.getRequestURI().getRawQuery()).get("email"))[1] = "true";
        }
        StandInSns.send(exchange, 200, "application/json", "{}");
    }

    synchronized void call(HttpExchange exchange, String body) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/authorize")) {
            Map<String, String> grant = query(exchange.getRequestURI().getRawQuery());
            user(grant.get("email"));
            String code = UUID.randomUUID().toString();
            codes.put(code, grant);
            exchange.getResponseHeaders().set("Location", grant.get("redirect_uri") + "?code=" + code + "&state=" + grant.get("state"));
            StandInSns.send(exchange, 302, "text/plain", "");
        } else if (path.equals("/oauth/token")) {
            JsonObject in = new JsonParser().parse(body).getAsJsonObject();
            Map<String, String> grant = codes.remove(in.get("code").getAsString());
            if (grant == null || !grant.get("client_id").equals(in.get("client_id").getAsString())
                    || !grant.get("redirect_uri").equals(in.get("redirect_uri").getAsString())
                    || !grant.get("code_challenge").equals(s256(in.get("code_verifier").getAsString()))) {
                StandInSns.send(exchange, 403, "application/json", "{\"error\":\"invalid_grant\",\"error_description\":\"Invalid authorization code\"}");
                return;
            }
            String[] user = users.get(grant.get("email"));
            long now = System.currentTimeMillis() / 1000;
            JsonObject access = claims(user[0], now);
            JsonArray audience = new JsonArray();
            audience.add(grant.get("audience"));
            audience.add(ISSUER + "userinfo");
            access.add("aud", audience);
            access.addProperty("scope", grant.get("scope"));
            access.addProperty(VERIFIED_CLAIM, Boolean.parseBoolean(user[1]));
            JsonObject id = claims(user[0], now);
            id.addProperty("aud", grant.get("client_id"));
            id.addProperty("email", grant.get("email"));
            id.addProperty("email_verified", Boolean.parseBoolean(user[1]));
            JsonObject out = new JsonObject();
            out.addProperty("access_token", jwt(access));
            out.addProperty("id_token", jwt(id));
            out.addProperty("scope", grant.get("scope"));
            out.addProperty("expires_in", 86400);
            out.addProperty("token_type", "Bearer");
            StandInSns.send(exchange, 200, "application/json", out.toString());
        } else {
            StandInSns.send(exchange, 404, "application/json", "{\"error\":\"not_found\"}");
        }
    }

    /** The claims of a token this tenant signed with its current key and that has not expired; else null. */
    synchronized JsonObject claims(String token) {
        String[] parts = token.split("\\.");
        if (parts.length != 3 || !Arrays.equals(Base64.getUrlDecoder().decode(parts[2]), mac(parts[0] + "." + parts[1]))) return null;
        JsonObject claims = new JsonParser().parse(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
        return claims.get("exp").getAsLong() > System.currentTimeMillis() / 1000 ? claims : null;
    }

    private String[] user(String email) {
        return users.computeIfAbsent(email, e -> new String[] {"auth0|" + UUID.randomUUID().toString().replace("-", ""), "false"});
    }

    private static JsonObject claims(String sub, long now) {
        JsonObject claims = new JsonObject();
        claims.addProperty("iss", ISSUER);
        claims.addProperty("sub", sub);
        claims.addProperty("iat", now);
        claims.addProperty("exp", now + 86400);
        return claims;
    }

    private String jwt(JsonObject claims) {
        Base64.Encoder base64 = Base64.getUrlEncoder().withoutPadding();
        String signed = base64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + base64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8));
        return signed + "." + base64.encodeToString(mac(signed));
    }

    private byte[] mac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String s256(String verifier) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] newKey() {
        byte[] key = new byte[32];
        new SecureRandom().nextBytes(key);
        return key;
    }

    static Map<String, String> query(String query) {
        Map<String, String> params = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }
}
