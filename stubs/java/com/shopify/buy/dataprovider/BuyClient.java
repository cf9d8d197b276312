// Stand-in for the Shopify Mobile Buy SDK 2.x BuyClient. Off the main thread, sending the API key as
// X-Shopify-Storefront-Access-Token, it gets the shop's products from https://<shopDomain>/products.json
// ({"products": [...]}), creates checkouts (POST /api/checkouts.json, {"checkout": {...}} both ways)
// and asks whether one was paid (GET /api/checkouts/<token>.json, complete once it has
// "completed_at"); it answers on the main thread.
package com.shopify.buy.dataprovider;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.shopify.buy.model.Checkout;
import com.shopify.buy.model.Product;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;

public class BuyClient {

    private final String shopDomain;
    private final String apiKey;
    private final int maxRetries;
    private final long retryDelayMillis;
    private final float backoffMultiplier;

    BuyClient(String shopDomain, String apiKey, int maxRetries, long retryDelayMillis, float backoffMultiplier) {
        this.shopDomain = shopDomain;
        this.apiKey = apiKey;
        this.maxRetries = maxRetries;
        this.retryDelayMillis = retryDelayMillis;
        this.backoffMultiplier = backoffMultiplier;
    }

    private static final Gson GSON = new Gson();

    private static class Products {
        List<Product> products;
    }

    /** The checkout API's body, both ways. */
    private static class CheckoutWrapper {
        Checkout checkout;
    }

    public void getProducts(final Callback<List<Product>> callback) {
        call(() -> {
            Products page = GSON.fromJson(request("GET", "/products.json", null), Products.class);
            if (page == null || page.products == null) {
                throw new IOException("products.json: no products");
            }
            return page.products;
        }, callback);
    }

    /** Creates the checkout on the shop; answers it as the shop made it, with its token and web URL. */
    public void createCheckout(Checkout checkout, final Callback<Checkout> callback) {
        CheckoutWrapper body = new CheckoutWrapper();
        body.checkout = checkout;
        call(() -> {
            CheckoutWrapper answer = GSON.fromJson(request("POST", "/api/checkouts.json", GSON.toJson(body)), CheckoutWrapper.class);
            if (answer == null || answer.checkout == null || answer.checkout.getWebUrl() == null) {
                throw new IOException("checkouts.json: no checkout");
            }
            return answer.checkout;
        }, callback);
    }

    /** Answers true once the customer has completed the checkout on its web page. */
    public void getCheckoutCompletionStatus(Checkout checkout, final Callback<Boolean> callback) {
        call(() -> {
            JsonObject answer = GSON.fromJson(request("GET", "/api/checkouts/" + checkout.getToken() + ".json", null), JsonObject.class);
            JsonObject shopCheckout = answer == null ? null : answer.getAsJsonObject("checkout");
            if (shopCheckout == null) {
                throw new IOException("checkout " + checkout.getToken() + ": no checkout");
            }
            return shopCheckout.has("completed_at") && !shopCheckout.get("completed_at").isJsonNull();
        }, callback);
    }

    /** Runs the request off the main thread with the retry policy and answers on the main thread. */
    private <T> void call(final Callable<T> request, final Callback<T> callback) {
        new Thread(() -> {
            Handler main = new Handler(Looper.getMainLooper());
            long delay = retryDelayMillis;
            for (int attempt = 0; ; attempt++) {
                try {
                    T result = request.call();
                    main.post(() -> callback.success(result));
                    return;
                } catch (Exception e) {
                    if (attempt >= maxRetries) {
                        main.post(() -> callback.failure(e));
                        return;
                    }
                }
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    return;
                }
                delay = (long) (delay * backoffMultiplier);
            }
        }).start();
    }

    /** The body of the shop's 2xx answer to the request, else an IOException. */
    private String request(String method, String path, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("https://" + shopDomain + path).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setRequestProperty("X-Shopify-Storefront-Access-Token", apiKey);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException(path + ": HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }
}
