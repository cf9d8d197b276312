// Stand-in for the Shopify Mobile Buy SDK 2.x BuyClient: gets the shop's products from
// https://<shopDomain>/products.json ({"products": [...]}) off the main thread, sending the API key
// as X-Shopify-Storefront-Access-Token, and answers on the main thread.
package com.shopify.buy.dataprovider;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.shopify.buy.model.Product;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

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

    private static class Products {
        List<Product> products;
    }

    public void getProducts(final Callback<List<Product>> callback) {
        new Thread(() -> {
            Handler main = new Handler(Looper.getMainLooper());
            long delay = retryDelayMillis;
            for (int attempt = 0; ; attempt++) {
                try {
                    List<Product> products = fetchProducts();
                    main.post(() -> callback.success(products));
                    return;
                } catch (IOException | JsonParseException e) {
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

    private List<Product> fetchProducts() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("https://" + shopDomain + "/products.json").openConnection();
        try {
            connection.setRequestProperty("X-Shopify-Storefront-Access-Token", apiKey);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("products.json: HTTP " + connection.getResponseCode());
            }
            try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                Products page = new Gson().fromJson(reader, Products.class);
                if (page == null || page.products == null) {
                    throw new IOException("products.json: no products");
                }
                return page.products;
            }
        } finally {
            connection.disconnect();
        }
    }
}
