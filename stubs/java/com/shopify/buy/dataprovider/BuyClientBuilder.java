// Stand-in for the Shopify Mobile Buy SDK 2.x BuyClientBuilder.
package com.shopify.buy.dataprovider;

public class BuyClientBuilder {

    private String shopDomain;
    private String apiKey;
    private int maxRetries;
    private long retryDelayMillis;
    private float backoffMultiplier = 1;

    public BuyClientBuilder shopDomain(String shopDomain) {
        this.shopDomain = shopDomain;
        return this;
    }

    public BuyClientBuilder apiKey(String apiKey) {
        this.apiKey = apiKey;
        return this;
    }

    /** The storefront request names no app, so the id is not kept. */
    public BuyClientBuilder appId(String appId) {
        return this;
    }

    /** The storefront request names no app, so the name is not kept. */
    public BuyClientBuilder applicationName(String applicationName) {
        return this;
    }

    /** A failed request is tried again up to maxRetries times, the wait growing by the multiplier each time. */
    public BuyClientBuilder networkRequestRetryPolicy(int maxRetries, long retryDelayMillis, float backoffMultiplier) {
        this.maxRetries = maxRetries;
        this.retryDelayMillis = retryDelayMillis;
        this.backoffMultiplier = backoffMultiplier;
        return this;
    }

    public BuyClient build() {
        return new BuyClient(shopDomain, apiKey, maxRetries, retryDelayMillis, backoffMultiplier);
    }
}
