/*
 * The stand-in server's shop.example (StandInServer.handle sends its requests here), for the native
 * shop's Buy SDK stand-in and the web shop:
 * - GET /products.json: the Shopify storefront's products, read from stubs/data/shop-products.json.
 *   A product's "published_hours_ago" becomes its published_at, that many hours before the
 *   request, so its countdown runs whatever the day.
 * - POST /api/checkouts.json ({"checkout": {"line_items": [{"variant_id", "quantity",
 *   "properties"}]}}): a checkout of those lines, kept under a new token; each line gets its
 *   product's title and its variant's price. A variant that isn't there or isn't available is a
 *   422. The answer is {"checkout": {"token", "web_url", "line_items", "completed_at": null}}.
 * - GET /api/checkouts/<token>.json: that checkout, with "completed_at" once paid.
 * - GET /checkouts/<token>: its web checkout page, the lines with their prices and a Pay button, which
 *   sends POST /checkouts/<token>/pay: the customer pays and the checkout completes.
 * - GET /admin/checkouts: {"checkouts": [...]}, every checkout kept, in order.
 * - POST /admin/shop/fail: every other request answers 503, as if the shop were down, until
 *   POST /admin/shop.
 * - Any other path: a plain HTML page naming the path and query (the web shop's collections,
 *   search, cart and info pages).
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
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
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

final class ShopStandIn {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");

    private final Map<String, JsonObject> checkouts = new LinkedHashMap<>();
    private boolean fails;

    void handle(HttpExchange exchange, URI uri, String body) throws IOException {
        String route = exchange.getRequestMethod() + " " + uri.getPath().replaceFirst("^/(api/)?checkouts/[^/.]+", "/$1checkouts/*");
        String[] parts = uri.getPath().split("[/.]");
        String page;
        int status = 200;
        String type = "application/json";
        if (route.startsWith("GET /admin/checkouts")) {
            JsonObject answer = new JsonObject();
            JsonArray list = new JsonArray();
            checkouts.values().forEach(list::add);
            answer.add("checkouts", list);
            page = answer.toString();
        } else if (route.startsWith("POST /admin/shop")) {
            fails = route.endsWith("/fail");
            page = "{}";
        } else if (fails) {
            status = 503;
            page = "{\"errors\": \"shop unavailable\"}";
        } else if (route.equals("GET /products.json")) {
            page = products().toString();
        } else if (route.equals("POST /api/checkouts.json")) {
            JsonObject checkout = new JsonParser().parse(body).getAsJsonObject().getAsJsonObject("checkout");
            page = price(checkout);
            if (page == null) {
                String token = UUID.randomUUID().toString().replace("-", "");
                checkout.addProperty("token", token);
                checkout.addProperty("web_url", "https://shop.example/checkouts/" + token);
                checkout.add("completed_at", JsonNull.INSTANCE);
                checkouts.put(token, checkout);
                page = wrap(checkout);
                status = 201;
            } else {
                status = 422;
            }
        } else if (route.equals("GET /api/checkouts/*.json") && checkouts.containsKey(parts[3])) {
            page = wrap(checkouts.get(parts[3]));
        } else if (route.equals("GET /checkouts/*") && checkouts.containsKey(parts[2])) {
            type = "text/html; charset=utf-8";
            page = checkoutPage(checkouts.get(parts[2]));
        } else if (route.equals("POST /checkouts/*/pay") && checkouts.containsKey(parts[2])) {
            type = "text/html; charset=utf-8";
            JsonObject checkout = checkouts.get(parts[2]);
            if (checkout.get("completed_at").isJsonNull()) {
                checkout.addProperty("completed_at", TIME.format(OffsetDateTime.now(ZoneOffset.UTC)));
            }
            page = "<html><body><h1>Thank you for your order</h1></body></html>";
        } else {
            String title = uri.getPath() + (uri.getQuery() == null ? "" : "?" + uri.getQuery());
            page = "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>";
            type = "text/html; charset=utf-8";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        byte[] out = page.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private static JsonObject products() throws IOException {
        JsonObject products = new JsonParser().parse(Files.readString(Paths.get("stubs/data/shop-products.json"))).getAsJsonObject();
        for (JsonElement element : products.getAsJsonArray("products")) {
            JsonObject product = element.getAsJsonObject();
            if (product.has("published_hours_ago")) {
                long minutes = (long) (60 * product.remove("published_hours_ago").getAsDouble());
                product.addProperty("published_at", TIME.format(OffsetDateTime.now(ZoneOffset.UTC).minusMinutes(minutes)));
            }
        }
        return products;
    }

    /** Prices the checkout's lines from the products; returns null, or the 422 answer when a line can't be sold. */
    private static String price(JsonObject checkout) throws IOException {
        for (JsonElement element : checkout.getAsJsonArray("line_items")) {
            JsonObject line = element.getAsJsonObject();
            JsonObject variant = null;
            for (JsonElement product : products().getAsJsonArray("products")) {
                for (JsonElement candidate : product.getAsJsonObject().getAsJsonArray("variants")) {
                    if (candidate.getAsJsonObject().get("id").getAsLong() == line.get("variant_id").getAsLong()) {
                        variant = candidate.getAsJsonObject();
                        line.add("title", product.getAsJsonObject().get("title"));
                    }
                }
            }
            if (variant == null || !variant.get("available").getAsBoolean()) {
                return "{\"errors\": {\"line_items\": \"variant " + line.get("variant_id") + " is not available\"}}";
            }
            line.add("price", variant.get("price"));
        }
        return null;
    }

    private static String wrap(JsonObject checkout) {
        JsonObject answer = new JsonObject();
        answer.add("checkout", checkout);
        return answer.toString();
    }

    private static String checkoutPage(JsonObject checkout) {
        StringBuilder page = new StringBuilder("<html><head><title>Checkout</title></head><body><h1>Checkout</h1><ul>");
        for (JsonElement element : checkout.getAsJsonArray("line_items")) {
            JsonObject line = element.getAsJsonObject();
            page.append("<li>").append(line.get("quantity").getAsLong()).append(" x ").append(line.get("title").getAsString())
                    .append(' ').append(line.has("properties") ? line.get("properties") : "").append(" £").append(line.get("price").getAsString()).append("</li>");
        }
        return page.append("</ul><form method=\"post\" action=\"/checkouts/")
                .append(checkout.get("token").getAsString()).append("/pay\"><button>Pay now</button></form></body></html>").toString();
    }
}
