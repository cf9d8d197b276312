/*
 * Stand-in for Twitter's API (api.twitter.com) and Instagram's post pages (instagram.example), part
 * of the stand-in server (not app code):
 * - GET /1.1/statuses/show.json?id=N: the tweet of that id from stubs/data/tweets.json, in Twitter's
 *   JSON (id, full_text, user {name, screen_name, profile_image_url_https}, extended_entities
 *   {media [{media_url_https, video_info {variants [{url}]}}]}); else 404 with Twitter's error 144.
 * - GET /p/{id}/: the post's HTML page, whose og:image and og:video meta tags give its picture and
 *   video, from stubs/data/instagram.json ({id: {"caption", "image", "video"}}); else 404.
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

final class Social {
    private final JsonElement tweets;
    private final JsonObject posts;

    Social(JsonElement tweets, JsonObject posts) {
        this.tweets = tweets;
        this.posts = posts;
    }

    /** Answers a request to api.twitter.com or instagram.example. */
    void call(HttpExchange exchange, String host) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (host.equals("api.twitter.com")) {
            String id = path.equals("/1.1/statuses/show.json") ? String.valueOf(exchange.getRequestURI().getQuery()).replaceFirst("^(.*&)?id=(\\d+).*$", "$2") : null;
            for (JsonElement tweet : tweets.getAsJsonArray()) {
                if (tweet.getAsJsonObject().get("id").getAsString().equals(id)) {
                    send(exchange, 200, "application/json", tweet.toString());
                    return;
                }
            }
            send(exchange, 404, "application/json", "{\"errors\":[{\"code\":144,\"message\":\"No status found with that ID.\"}]}");
            return;
        }
        JsonObject post = path.matches("/p/[^/]+/") ? posts.getAsJsonObject(path.split("/")[2]) : null;
        if (post == null) {
            send(exchange, 404, "text/html", "<html><body>Page not found</body></html>");
            return;
        }
        send(exchange, 200, "text/html", "<html><head>"
                + "<meta property=\"og:image\" content=\"" + post.get("image").getAsString() + "\" />"
                + (post.has("video") ? "<meta property=\"og:video\" content=\"" + post.get("video").getAsString() + "\" />" : "")
                + "<meta property=\"og:description\" content=\"" + post.get("caption").getAsString() + "\" />"
                + "</head><body></body></html>");
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }
}
