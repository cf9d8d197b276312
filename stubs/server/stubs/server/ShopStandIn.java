/*
 * The stand-in server's shop.example (StandInServer.handle sends its requests here): the Shopify
 * storefront's /products.json, read from stubs/data/shop-products.json, and a plain HTML page
 * naming the path and query for any other path (the web shop's collections, search, cart and info
 * pages). A product's "published_hours_ago" becomes its published_at, that many hours before the
 * request, so its countdown runs whatever the day.
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

final class ShopStandIn {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");

    private ShopStandIn() {
    }

    static void handle(HttpExchange exchange, URI uri) throws IOException {
        String page;
        if (uri.getPath().equals("/products.json")) {
            JsonObject products = new JsonParser().parse(Files.readString(Paths.get("stubs/data/shop-products.json"))).getAsJsonObject();
            for (JsonElement element : products.getAsJsonArray("products")) {
                JsonObject product = element.getAsJsonObject();
                if (product.has("published_hours_ago")) {
                    long minutes = (long) (60 * product.remove("published_hours_ago").getAsDouble());
                    product.addProperty("published_at", TIME.format(OffsetDateTime.now(ZoneOffset.UTC).minusMinutes(minutes)));
                }
            }
            page = products.toString();
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        } else {
            String title = uri.getPath() + (uri.getQuery() == null ? "" : "?" + uri.getQuery());
            page = "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>";
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        }
        byte[] out = page.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }
}
